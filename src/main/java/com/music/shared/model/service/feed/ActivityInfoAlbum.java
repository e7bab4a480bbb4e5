/*
 * Feed activity object for an album, adding the artist's id and name to the shared object fields
 * through plain getters and setters.
 */
package com.music.shared.model.service.feed;

public class ActivityInfoAlbum extends ActivityInfoObject {
    private String ArtistId;
    private String ArtistName;

    public void setArtistId(String artistId) {
        this.ArtistId = artistId;
    }

    public String getArtistId() {
        return this.ArtistId;
    }

    public String getArtistName() {
        return ArtistName;
    }

    public void setArtistName(String artistName) {
        this.ArtistName = artistName;
    }
}
