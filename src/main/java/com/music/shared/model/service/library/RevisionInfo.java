/*
 * Holds revision strings for the user's artists, albums, tracks and playlists; only the track and
 * playlist revisions have getters.
 */
package com.music.shared.model.service.library;

public class RevisionInfo {

    private String MyArtistsRevision;

    private String MyAlbumsRevision;

    private String MyTracksRevision;

    private String MyPlaylistsRevision;

    public RevisionInfo() {

    }

    public String getMyPlaylistsRevision() {
        return MyPlaylistsRevision;
    }

    public String getMyTracksRevision() {
        return MyTracksRevision;
    }
}
