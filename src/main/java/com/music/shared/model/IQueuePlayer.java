package com.music.shared.model;

import com.music.shared.model.application.TrackModel;

import java.util.List;
import java.util.UUID;

/**
 * Positions given to playAt, playAtWithMode and removeAt are int indexes into the queue.
 */
public interface IQueuePlayer {
    public QueueDTO getQueue();
    public TrackModel selectTrack(List<TrackModel> tracks, boolean playLast);
    public void playAt(int position);
    public void playAtWithMode(int position, boolean shouldPlay);
    public void enqueue(TrackModel newTrack);
    public void setShuffleEnabled(boolean enabled);
    public void startPlayback(boolean playLast, UUID playlistId, String playlistName, int playlistDuration, UUID playlistUserId, String playlistUserName);
    public List<TrackModel> getTracks();
    public void removeAt(int position);
    public void setRepeatMode(boolean repeat);
    public TrackModel getCurrentTrack();
    public TrackModel nextTrack(boolean isExplicit);
    public TrackModel peekNextTrack();
    public TrackModel previousTrack(boolean isExplicit);
    /**
     * Returns a boxed Boolean, so a caller that unboxes it must handle null.
     */
    public Boolean isPlaying();
    public TrackModel getLastTrack();
    public void prepareQueue();
}
