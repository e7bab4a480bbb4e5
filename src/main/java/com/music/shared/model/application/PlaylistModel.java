/*
 * Pairs a playlist's descriptive record with three offline counters and an integer type code. All
 * of them change only through setters, and the no-argument constructor leaves them at zero or
 * null. The counters match the three long fields of PlaylistOfflineInfo, but nothing here copies
 * values between the two types.
 */
package com.music.shared.model.application;

import com.music.shared.model.service.library.MobilePlaylist;

public class PlaylistModel {
    /**
     * Stored exactly as given; no range check applies, so any int is accepted.
     */
    private int playlistModelType;
    private long numberOfOfflineTracks;
    private long numberOfOfflineRequestedTracks;
    private long numberOfDownloadedMp3s;
    /**
     * Null until setPlaylistInfo runs; the getter returns this same reference.
     */
    private MobilePlaylist playlistInfo;

    public PlaylistModel() {
    }

    public void setNumberOfDownloadedMp3s(long numberOfDownloadedMp3s) {
        this.numberOfDownloadedMp3s = numberOfDownloadedMp3s;
    }

    public long getNumberOfDownloadedMp3s() {
        return numberOfDownloadedMp3s;
    }

    public void setNumberOfOfflineRequestedTracks(long numberOfOfflineRequestedTracks) {
        this.numberOfOfflineRequestedTracks = numberOfOfflineRequestedTracks;
    }

    public void setPlaylistInfo(MobilePlaylist playlistInfo) {
        this.playlistInfo = playlistInfo;
    }

    public void setNumberOfOfflineTracks(long numberOfOfflineTracks) {
        this.numberOfOfflineTracks = numberOfOfflineTracks;
    }

    public long getNumberOfOfflineTracks() {
        return numberOfOfflineTracks;
    }

    public MobilePlaylist getPlaylistInfo() {
        return playlistInfo;
    }

    public int getPlaylistModelType() {
        return playlistModelType;
    }

    public void setPlaylistModelType(int playlistModelType) {
        this.playlistModelType = playlistModelType;
    }

    public long getNumberOfOfflineRequestedTracks() {
        return numberOfOfflineRequestedTracks;
    }
}
