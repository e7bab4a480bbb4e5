/*
 * Serializable autosuggest entry for an artist. Its fields are public, so the getters only mirror
 * direct field access.
 */
package com.music.shared.model.service.autosuggest;

import java.io.Serializable;

public class ArtistMobileAutosuggestDto implements Serializable {
    public int ArtistId;
    public String ArtistName;
    public String ImageUrl;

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
