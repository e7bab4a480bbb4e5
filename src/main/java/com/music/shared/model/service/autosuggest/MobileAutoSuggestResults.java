/*
 * Collects autosuggest hits in four lists: albums, artists, tracks and playlists. Albums, artists
 * and tracks can be replaced through setters, while playlists can only be read. A list that was
 * never set reads as null.
 */
package com.music.shared.model.service.autosuggest;

import java.io.Serializable;
import java.util.List;

public class MobileAutoSuggestResults implements Serializable {
    private List<AlbumMobileAutosuggestDto> Albums;
    private List<ArtistMobileAutosuggestDto> Artists;
    private List<TrackMobileAutosuggestDto> Tracks;
    private List<PlaylistMobileAutosuggestDto> Playlists;


    public List<AlbumMobileAutosuggestDto> getAlbums() {
        return Albums;
    }

    public List<ArtistMobileAutosuggestDto> getArtists() {
        return Artists;
    }

    /**
     * Keeps the caller's list reference rather than a copy, so later changes to that list show up
     * here. The albums and artists setters do the same.
     */
    public void setTracks(List<TrackMobileAutosuggestDto> tracks) {
        Tracks = tracks;
    }
    public List<TrackMobileAutosuggestDto> getTracks() {
        return Tracks;
    }

    public void setAlbums(List<AlbumMobileAutosuggestDto> albums) {
        Albums = albums;
    }
    public void setArtists(List<ArtistMobileAutosuggestDto> artists) {
        Artists = artists;
    }

    public List<PlaylistMobileAutosuggestDto> getPlaylists() {
        return Playlists;
    }
}
