/*
 * Mutable record of one pending offline change to a playlist: the playlist id, a status string and
 * when the change happened. PlaylistOfflineActionStateMachine reads the status and recognizes
 * "create", "delete", "update" and "rename".
 */
package com.music.shared.model;

import com.music.shared.Utils.TimeUtils;

import java.util.UUID;

public class PlaylistOfflineAction {

    private UUID playlistId;
    private String status;
    private TimeUtils when;

    public UUID getPlaylistId() {
        return playlistId;
    }

    public String getStatus() {
        return status;
    }

    public TimeUtils getWhen() {
        return when;
    }

    public void setPlaylistId(UUID id) {
        playlistId = id;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setWhen(TimeUtils time) {
        when = time;
    }

}
