/*
 * Serializable autosuggest entry for an album and its artist, with int ids. Unlike the other
 * fields, ImageUrl is public as well as having a getter.
 */
package com.music.shared.model.service.autosuggest;

import java.io.Serializable;

public class AlbumMobileAutosuggestDto implements Serializable {
    private int AlbumId;
    private String AlbumName;
    private int ArtistId;
    private String ArtistName;
    public String ImageUrl;


    public int getAlbumId() {
        return AlbumId;
    }

    public String getAlbumName() {
        return AlbumName;
    }

    public int getArtistId() {
        return ArtistId;
    }

    public String getArtistName() {
        return ArtistName;
    }

    public String getImageUrl() {
        return ImageUrl;
    }
}
