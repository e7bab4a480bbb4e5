/*
 * Track activity object adding album id and name, artist id and name, and a duration to the shared
 * fields, each through a plain getter and setter.
 */
package com.music.shared.model.service.feed;

public class ActivityInfoTrack extends ActivityInfoObject {
    private String AlbumId;
    private String AlbumName;
    private String ArtistId;
    private String ArtistName;
    /**
     * Primitive int, so an unset duration reads as 0 rather than null, unlike the string fields
     * beside it.
     */
    private int Duration;

    public void setDuration(int duration) {
        this.Duration = duration;
    }

    public void setAlbumId(String albumId) {
        this.AlbumId = albumId;
    }

    public String getAlbumId() {
        return this.AlbumId;
    }

    public String getAlbumName() {
        return this.AlbumName;
    }

    public String getArtistId() {
        return this.ArtistId;
    }

    public String getArtistName() {
        return this.ArtistName;
    }

    public int getDuration() {
        return this.Duration;
    }

    public void setAlbumName(String albumname) {
        this.AlbumName = albumname;
    }

    public void setArtistId(String artistId) {
        this.ArtistId = artistId;
    }

    public void setArtistName(String artistname) {
        this.ArtistName = artistname;
    }
}
