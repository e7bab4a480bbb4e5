/*
 * Pairs a track id with its queue position; the two-argument constructor takes trackId first and
 * then position, and neither can change afterwards.
 */
package com.music.shared.model.application;

public class QueueItem {
    private int Position;
    private int TrackId;

    public QueueItem() {
    }

    public int getPosition() {
        return Position;
    }

    public int getTrackId() {
        return TrackId;
    }

    public QueueItem(int trackId, int position) {
        this.TrackId = trackId;
        this.Position = position;
    }
}
