/*
 * Contract for a playback queue. Callers fill it with addTracks, pick a position, move through
 * tracks with nextTrack and previousTrack, switch shuffle and repeat, attach playlist details and
 * clear it. getQueue exposes the queue state as a QueueDTO.
 */
package com.music.shared.model;

import com.music.shared.model.application.TrackModel;

import java.util.List;
import java.util.UUID;

/**
 * Positions given to setCurrentPosition, setPositionAndRepeatMode and removeAt are int indexes
 * into the queue.
 */
public interface IQueuePlayer {
    public QueueDTO getQueue();
    public TrackModel addTracks(List<TrackModel> tracks, boolean isRadioMode);
    public void setCurrentPosition(int position);
    public void setPositionAndRepeatMode(int position, boolean repeat);
    public void setCurrentPlayedItem(TrackModel track);
    public void clearQueue(boolean keepPlaylist);
    public void setPlaylistDetails(boolean playlistMode, UUID playlistId, String playlistName, int playlistDuration, UUID playlistUserId, String playlistUserName);
    public List<TrackModel> getTracks();
    public void removeAt(int position);
    public void setShuffleMode(boolean shuffle);
    public TrackModel getCurrentTrack();
    public TrackModel nextTrack(boolean isExplicit);
    public TrackModel peekCurrentTrack();
    public TrackModel previousTrack(boolean isExplicit);
    /**
     * Returns a boxed Boolean, so an implementation may return null. A caller that unboxes the
     * result directly would then get a NullPointerException.
     */
    public Boolean isRepeatOn();
    public TrackModel getLastTrack();
    public void prepareQueue();
}
