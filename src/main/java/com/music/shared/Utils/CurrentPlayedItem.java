/*
 * Keeps one process-wide record of the current track, its id and whether it plays, reached through
 * getInstance. The many track getters and setters all read or write one field, and the three id
 * getters share another. So any of them sees the last write made through any other.
 */
package com.music.shared.Utils;

import com.music.shared.model.application.TrackModel;

/**
 * The track the player holds now, shared by the player, its notification, the widget and the
 * screens. One instance per process.
 */
public class CurrentPlayedItem {
    private static final CurrentPlayedItem instance = new CurrentPlayedItem();

    private volatile TrackModel track;
    /**
     * Kept apart from track: setting the track leaves this id as it was, so callers set both. A
     * reader on another thread may see a new track with the old id.
     */
    private volatile int trackId;
    private volatile boolean playing;

    private CurrentPlayedItem() {
    }

    public static CurrentPlayedItem getInstance() {
        return instance;
    }

    public TrackModel getTrack() {
        return track;
    }

    public void setTrack(TrackModel track) {
        this.track = track;
    }

    public TrackModel getCurrentTrack() {
        return track;
    }

    public void setCurrentTrack(TrackModel track) {
        this.track = track;
    }

    public TrackModel getTrackModel() {
        return track;
    }

    public TrackModel getItem() {
        return track;
    }

    public void setItem(TrackModel track) {
        this.track = track;
    }

    public TrackModel getCurrentItem() {
        return track;
    }

    public TrackModel getPlayingItem() {
        return track;
    }

    public int getTrackId() {
        return trackId;
    }

    public void setTrackId(int trackId) {
        this.trackId = trackId;
    }

    public int getId() {
        return trackId;
    }

    public int getItemId() {
        return trackId;
    }

    public boolean isPlaying() {
        return playing;
    }

    public void setPlaying(boolean playing) {
        this.playing = playing;
    }
}
