/*
 * Result for a genre: its description plus lists of albums, artists and full tracks. The getters
 * return the stored lists as is, so each can be null when unset.
 */
package com.music.shared.model.service.musicstore;

import java.util.List;

public class MobileGenreInfoResult {

    private List<MobileAlbum> Albums;
    private List<MobileArtist> Artists;
    private String Description;
    private List<MobileFullTrack> Tracks;

    public List<MobileAlbum> getAlbums() {
        return Albums;
    }

    public List<MobileArtist> getArtists() {
        return Artists;
    }

    public String getDescription() {
        return Description;
    }

    public List<MobileFullTrack> getTracks() {
        return Tracks;
    }
}
