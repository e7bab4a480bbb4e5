/*
 * Adapts an ExoPlayer to the PlayerControl calls the service uses and turns player events into
 * PlaybackListener callbacks. The constructor builds the player, takes the data source factory
 * from MainApplication, registers this object as the player's listener and lets the player handle
 * audio focus; prepare then loads a URI through a progressive source and starts it. Each play,
 * pause, stop and prepare call also updates the shared CurrentPlayedItem playing flag, while
 * onPlayerStateChanged keeps a local copy of playWhenReady for callers off the main thread.
 */
package com.fendavex.music.AndroidServices.audio.exoplayer;

import android.app.Application;
import android.net.Uri;
import android.os.Looper;

import com.fendavex.music.AndroidServices.audio.PlaybackListener;
import com.fendavex.music.AndroidServices.audio.PlayerControl;
import com.fendavex.music.common.MainApplication;
import com.crashlytics.android.Crashlytics;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.PlaybackException;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.audio.AudioAttributes;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.extractor.ExtractorsFactory;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.Tracks;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.music.shared.Utils.CurrentPlayedItem;

import java.lang.reflect.Method;

public class ExoPlayerWrapper implements PlayerControl, Player.Listener {

    /**
     * Obtained once from MainApplication and used by every prepare call to open media.
     */
    private DataSource.Factory dataSourceFactory;
    private ExoPlayer player;
    private PlaybackListener listener;
    private boolean playing = false;
    /**
     * Extractors factory shared by every ProgressiveMediaSource built in prepare.
     */
    private ExtractorsFactory bandwidthMeter = new DefaultExtractorsFactory();

    public ExoPlayerWrapper(final Application application) {
        // The cast requires the Application to be a MainApplication; any other class throws
        // ClassCastException here.
        dataSourceFactory = ((MainApplication) application).createDataSourceFactory();
        AudioAttributes.Builder factoryBuilder = new AudioAttributes.Builder();
        factoryBuilder.setUsage(1);
        factoryBuilder.setContentType(2);
        AudioAttributes adaptiveFactory  = factoryBuilder.build();

        com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection.Factory trackSelectionFactory = new com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection.Factory();

        player = new ExoPlayer.Builder(application.getApplicationContext()).setTrackSelector(new DefaultTrackSelector(application.getApplicationContext(), trackSelectionFactory)).build();
        // ExoPlayer 2.9 only warned when the player was used off its thread, as the service does
        // from worker threads; 2.19 keeps that behaviour behind a switch that is not public.
        try {
            Method lenient = player.getClass().getDeclaredMethod("setThrowsWhenUsingWrongThread", boolean.class);
            lenient.setAccessible(true);
            lenient.invoke(player, false);
        } catch (ReflectiveOperationException e) {
            Crashlytics.logException(e);
        }
        player.addListener(this);
        // Passing true lets the player request and give up audio focus itself around playback.
        player.setAudioAttributes(adaptiveFactory, true);
    }

    @Override
    public void seekTo(int ms)  {
        player.seekTo((long) ms);
    }

    @Override
    public long getCurrentPosition()  {
        return player.getCurrentPosition();
    }

    @Override
    public long getDuration()  {
        return player.getDuration();
    }

    @Override
    public void play()  {
        CurrentPlayedItem.getInstance().setPlaying(true);
        player.setPlayWhenReady(true);
    }

    @Override
    public boolean isPlaying() {
        // Off the main thread this returns the value last stored by onPlayerStateChanged instead
        // of querying the player; on the main thread it reads playWhenReady directly. Both report
        // the intent to play, so the result is true while buffering too.
        if(Looper.myLooper()!=Looper.getMainLooper())
            return playing;
        else
            return player.getPlayWhenReady();
    }

    @Override
    public int getCurrentWindowIndex() {
        return player.getCurrentWindowIndex();
    }

    @Override
    public void release() {
        player.release();
    }

    @Override
    public void stop()  {
        CurrentPlayedItem.getInstance().setPlaying(false);
        // Same effect as pause without the log entry; the loaded media is kept, so play resumes
        // from the current position.
        player.setPlayWhenReady(false);
    }

    @Override
    public void pause()  {
        CurrentPlayedItem.getInstance().setPlaying(false);
        player.setPlayWhenReady(false);

        Crashlytics.log("paused");
    }

    @Override
    public ExoPlayer getExoPlayer() {
        return player;
    }

    @Override
    public int getAudioSessionId() {
        return player.getAudioSessionId();
    }

    @Override
    public void prepare(Uri uri) {
        ProgressiveMediaSource.Factory builder = new ProgressiveMediaSource.Factory(dataSourceFactory, bandwidthMeter);
        ProgressiveMediaSource mediaSource = builder.createMediaSource(MediaItem.fromUri(uri));
        // The new source replaces whatever was loaded before, and playback starts once the player
        // is ready without a separate play call.
        player.prepare(mediaSource);
        player.setPlayWhenReady(true);
        CurrentPlayedItem.getInstance().setPlaying(true);
    }

    @Override
    public void setListener(final PlaybackListener listener) {
        this.listener = listener;
    }

    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        // Stored first so isPlaying on other threads sees the new value before any listener
        // callback runs.
        playing = playWhenReady;
        // Called when the value returned from either playWhenReady() or
        // getPlaybackState() changes
        if(playbackState == Player.STATE_ENDED && listener != null) {
            listener.onEnded();
        }
        else if(playbackState == Player.STATE_READY && listener != null) {
            listener.onReady();
        }

        // Runs on every state change after the ended/ready dispatch and, unlike those, uses
        // listener without a null check, so setListener must be called before the player first
        // changes state.
        if(playWhenReady)
            listener.onPlaying();
        else
            listener.onPaused();
    }

    @Override
    public void onPlayerError(PlaybackException error) {
        // Stopping first leaves the player needing a new prepare; the message falls back to the
        // cause's message and may still be null. Crash logging happens whether or not a listener
        // is set.
        player.stop();
        if (listener != null) {
            String errorMessage = error.getMessage();
            if (errorMessage == null && error.getCause() != null) {
                errorMessage = error.getCause().getMessage();
            }

            listener.onError(errorMessage);
        }
        Crashlytics.logException(error);

    }

    @Override
    public void onTimelineChanged(Timeline timeline, int reason) {
    }

    @Override
    public void onTracksChanged(Tracks tracks) {
    }

    @Override
    public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {
    }

    @Override
    public void onLoadingChanged(boolean isLoading) {
    }

    @Override
    public void onPositionDiscontinuity(int reason) {
    }

    public void onSeekProcessed() {
    }

    @Override
    public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {
    }

    @Override
    public void onRepeatModeChanged(int repeatMode) {
    }

}
