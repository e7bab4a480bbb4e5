/*
 * Suggestion entry for a single track, carrying track, album and artist identifiers and names plus
 * an image link, and reporting type code 2.
 */
package com.music.shared.model.application;

public class TrackSuggestion extends SuggestionDto {

    /**
     * These identifiers are ints, while PlaylistSuggestion keeps its playlist and owner
     * identifiers as strings.
     */
    private int trackId;

    private String imageUrl;

    private String trackName;

    private String artistName;

    private String albumName;

    private int albumId;

    private int artistId;

    public TrackSuggestion() {
    }

    public void setAlbumName(String albumName) {
        this.albumName = albumName;
    }

    public int getAlbumId() {
        return albumId;
    }

    public void setTrackId(int trackId) {
        this.trackId = trackId;
    }

    public void setTrackName(String trackName) {
        this.trackName = trackName;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getTrackName() {
        return trackName;
    }

    public void setAlbumId(int albumId) {
        this.albumId = albumId;
    }

    public void setArtistName(String artistName) {
        this.artistName = artistName;
    }

    public String getAlbumName() {
        return albumName;
    }

    public String getArtistName() {
        return artistName;
    }

    public void setArtistId(int artistId) {
        this.artistId = artistId;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    /**
     * Code 2 marks track entries, apart from header 0, separator 1 and playlist 5.
     */
    @Override
    public int getSuggestionType() {
        return 2;
    }
}
