/*
 * Serializable autosuggest entry for a track, holding its album and artist names with their int
 * ids, a large image URL, a track id and name, and a UUID ModuleId. Every field except ModuleId
 * has a getter, so ModuleId goes along with serialized instances but cannot be read through this
 * class.
 */
package com.music.shared.model.service.autosuggest;

import java.io.Serializable;
import java.util.UUID;

public class TrackMobileAutosuggestDto implements Serializable {
    private String AlbumName;
    private int AlbumId;
    private String ArtistName;
    private int ArtistId;
    private String LargeImageUrl;
    private UUID ModuleId;
    private int TrackId;
    private String TrackName;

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

    public String getLargeImageUrl() {
        return LargeImageUrl;
    }

    public int getTrackId() {
        return TrackId;
    }

    public String getTrackName() {
        return TrackName;
    }
}
