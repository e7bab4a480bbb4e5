/*
 * Callbacks a player sends as playback becomes ready, plays, pauses, ends or fails.
 */
package com.fendavex.music.AndroidServices.audio;

public interface PlaybackListener {

    void onReady();

    void onPlaying();

    void onPaused();

    void onEnded();

    void onError(String message);

}
