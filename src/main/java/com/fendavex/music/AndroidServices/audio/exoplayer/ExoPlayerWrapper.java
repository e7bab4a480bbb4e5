package com.fendavex.music.AndroidServices.audio.exoplayer;

import android.app.Application;
import android.net.Uri;
import android.os.Looper;

import com.fendavex.music.AndroidServices.audio.PlaybackListener;
import com.fendavex.music.AndroidServices.audio.PlayerControl;
import com.fendavex.music.common.MainApplication;
import com.crashlytics.android.Crashlytics;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.k0.h_2;
import com.google.android.exoplayer2.n0.e_2;
import com.google.android.exoplayer2.n0.j_2;
import com.google.android.exoplayer2.q0.k;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.source.o;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.music.shared.Utils.CurrentPlayedItem;

public class ExoPlayerWrapper implements PlayerControl, Player.EventListener {

    private k.a dataSourceFactory;
    private SimpleExoPlayer player;
    private PlaybackListener listener;
    private boolean playing = false;
    private j_2 bandwidthMeter = new e_2();

    public ExoPlayerWrapper(final Application application) {
        dataSourceFactory = ((MainApplication) application).createDataSourceFactory();
        h_2.b factoryBuilder = new h_2.b();
        factoryBuilder.b(1);
        factoryBuilder.a(2);
        h_2 adaptiveFactory  = factoryBuilder.a();

        com.google.android.exoplayer2.trackselection.a.a_2 trackSelectionFactory = new com.google.android.exoplayer2.trackselection.a.a_2();

        player = ExoPlayerFactory.a(application.getApplicationContext(), new DefaultTrackSelector(trackSelectionFactory));
        player.a(this);
        player.a(adaptiveFactory, true);
    }

    @Override
    public void seekTo(int ms)  {
        player.a((long) ms);
    }

    @Override
    public long getCurrentPosition()  {
        return player.c();
    }

    @Override
    public long getDuration()  {
        return player.e();
    }

    @Override
    public void play()  {
        CurrentPlayedItem.getInstance().setPlaying(true);
        player.c(true);
    }

    @Override
    public boolean isPlaying() {
        if(Looper.myLooper()!=Looper.getMainLooper())
            return playing;
        else
            return player.i();
    }

    @Override
    public int getCurrentWindowIndex() {
        return player.w();
    }

    @Override
    public void release() {
        player.x();
    }

    @Override
    public void stop()  {
        CurrentPlayedItem.getInstance().setPlaying(false);
        player.c(false);
    }

    @Override
    public void pause()  {
        CurrentPlayedItem.getInstance().setPlaying(false);
        player.c(false);

        Crashlytics.a("paused");
    }

    @Override
    public SimpleExoPlayer getExoPlayer() {
        return player;
    }

    @Override
    public int getAudioSessionId() {
        return player.getAudioSessionId();
    }

    @Override
    public void prepare(Uri uri) {
        o.b builder = new o.b(dataSourceFactory);
        ((o.b) builder).a(bandwidthMeter);
        o mediaSource = builder.a(uri);
        player.a(mediaSource);
        player.c(true);
        CurrentPlayedItem.getInstance().setPlaying(true);
    }

    @Override
    public void setListener(final PlaybackListener listener) {
        this.listener = listener;
    }

    @Override
    public void a(boolean playbackState, int b) {
        playing = playbackState;
        // Called when the value returned from either playWhenReady() or
        // getPlaybackState() changes
        if(b == Player.STATE_ENDED && listener != null) {
            listener.onEnded();
        }
        else if(b == Player.STATE_READY && listener != null) {
            listener.onReady();
        }

        if(playbackState)
            listener.onPlaying();
        else
            listener.onPaused();
    }

    @Override
    public void a(ExoPlaybackException error) {
        player.stop();
        if (listener != null) {
            String errorMessage = error.getMessage();
            if (errorMessage == null && error.getCause() != null) {
                errorMessage = error.getCause().getMessage();
            }

            listener.onError(errorMessage);
        }
        Crashlytics.a(error);

    }

    @Override
    public void a(Timeline timeline, Object manifest, int reason) {
    }

    @Override
    public void a(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {
    }

    @Override
    public void a(PlaybackParameters playbackParameters) {
    }

    @Override
    public void a(boolean isLoading) {
    }

    @Override
    public void e(int playChanged) {
    }

    @Override
    public void b() {
    }

    @Override
    public void b(boolean repeatChanged) {
    }

    @Override
    public void b(int seekChanged) {
    }

}
