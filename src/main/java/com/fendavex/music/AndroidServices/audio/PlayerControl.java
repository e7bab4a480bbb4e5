/*
 * Player operations the service calls; ExoPlayerWrapper implements them over an ExoPlayer and
 * reports state changes back to the PlaybackListener passed to setListener.
 */
package com.fendavex.music.AndroidServices.audio;

import android.net.Uri;

import com.google.android.exoplayer2.ExoPlayer;

public interface PlayerControl {

    void prepare(Uri uri);
    void seekTo(int ms);
    long getCurrentPosition();
    long getDuration();
    void play();
    boolean isPlaying();
    int getCurrentWindowIndex();
    void release();
    void stop();
    void pause();
    int getAudioSessionId();
    ExoPlayer getExoPlayer();

    void setListener(final PlaybackListener listener);
}
