/*
 * Suggestion entry describing a playlist: its string identifier, name, image link, owner name and
 * owner identifier, and track count, all filled through setters. It reports type code 5, unlike
 * the header (0), separator (1) and track (2) entries in this package.
 */
package com.music.shared.model.application;

public class PlaylistSuggestion extends SuggestionDto {

    private  String playlistId;

    private String imageUrl;

    private String playlistName;

    private String ownerName;

    private String ownerId;

    /**
     * Plain int that starts at zero; setTrackCount stores any value, including negative ones.
     */
    private int trackCount;

    public PlaylistSuggestion() {
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setOwnerName(String ownerName) {
        this.ownerName = ownerName;
    }

    public String getPlaylistId() {
        return playlistId;
    }

    public String getPlaylistName() {
        return playlistName;
    }

    public int getTrackCount() {
        return trackCount;
    }

    public void setTrackCount(int trackCount) {
        this.trackCount = trackCount;
    }

    public void setOwnerId(String ownerId) {
        this.ownerId = ownerId;
    }

    public String getOwnerId() {
        return ownerId;
    }

    public void setPlaylistId(String playlistId) {
        this.playlistId = playlistId;
    }

    public void setPlaylistName(String playlistName) {
        this.playlistName = playlistName;
    }

    /**
     * A constant that holds for every instance, whatever its fields contain.
     */
    @Override
    public int getSuggestionType() {
        return 5;
    }
}
