/*
 * Mutable record of one playlist entry: its own identifier, the track it points to, its position
 * and its duration, each set and read through a plain setter and getter.
 */
package com.music.shared.model.application;

public class PlaylistItem {

    /**
     * Kept as a long while TrackId is an int, and TrackModel.setPlaylistItemId takes this same
     * long type.
     */
    private long PlaylistItemId;

    private int TrackId;

    private int Position;

    private int Duration;

    public PlaylistItem() {
    }

    public void setPlaylistItemId(long playlistItemId) {
        this.PlaylistItemId = playlistItemId;
    }

    public long getPlaylistItemId() {
        return this.PlaylistItemId;
    }

    public void setTrackId(int trackId) {
        this.TrackId = trackId;
    }

    public int getTrackId() {
        return this.TrackId;
    }

    public int getDuration() {
        return Duration;
    }

    public void setPosition(int position) {
        this.Position = position;
    }

    public int getPosition() {
        return this.Position;
    }

    public void setDuration(int duration) {
        this.Duration = duration;
    }
}
