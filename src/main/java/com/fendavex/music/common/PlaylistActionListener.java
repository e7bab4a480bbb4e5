/*
 * Callbacks for creating a playlist and for deleting one by its UUID.
 */
package com.fendavex.music.common;

import java.util.UUID;

public interface PlaylistActionListener {
    void onCreateNewPlaylist();
    void onDeletePlaylist(UUID playlistId);
}
