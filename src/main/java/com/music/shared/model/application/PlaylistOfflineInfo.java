/*
 * Carries three offline counters for a playlist. The no-argument constructor leaves all three at
 * zero, and the two-argument one fills only the offline and requested counts.
 */
package com.music.shared.model.application;

public class PlaylistOfflineInfo {

    private long numberOfOfflineTracks;
    private long numberOfOfflineRequestedTracks;
    private long numberOfDownloadedMp3s;

    public PlaylistOfflineInfo() {
    }

    public long getNumberOfDownloadedMp3s() {
        return numberOfDownloadedMp3s;
    }

    public long getNumberOfOfflineRequestedTracks() {
        return numberOfOfflineRequestedTracks;
    }

    public long getNumberOfOfflineTracks() {
        return numberOfOfflineTracks;
    }

    /**
     * The downloaded-MP3 count is not a parameter and stays zero; for example new
     * PlaylistOfflineInfo(12, 3) gives 12 offline, 3 requested and 0 downloaded until
     * setNumberOfDownloadedMp3s is called.
     */
    public PlaylistOfflineInfo(long numberOfOfflineTracks, long numberOfOfflineRequestedTracks) {
        this.numberOfOfflineTracks = numberOfOfflineTracks;
        this.numberOfOfflineRequestedTracks = numberOfOfflineRequestedTracks;

    }

    public void setNumberOfDownloadedMp3s(long numberOfDownloadedMp3s) {
        this.numberOfDownloadedMp3s = numberOfDownloadedMp3s;
    }

    public void setNumberOfOfflineRequestedTracks(long numberOfOfflineRequestedTracks) {
        this.numberOfOfflineRequestedTracks = numberOfOfflineRequestedTracks;
    }

    public void setNumberOfOfflineTracks(long numberOfOfflineTracks) {
        this.numberOfOfflineTracks = numberOfOfflineTracks;
    }
}
