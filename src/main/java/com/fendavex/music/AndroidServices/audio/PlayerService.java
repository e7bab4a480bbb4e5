/*
 * Runs music playback as a bound Android service that owns an ExoPlayer-backed PlayerControl, a
 * QueuePlayer holding the track queue, an equalizer and bass boost on the player's audio session,
 * a media session and a foreground notification. playTrack finds where a track comes from on a
 * background task: a local download, which is decrypted first if needed, or a stream URL. It
 * fetches a fresh URL through fetchDownloadInfo when the stored one has expired, and playFromUri
 * then prepares the player on the main thread and builds the notification. Player callbacks move
 * the queue forward and take the service in and out of the foreground. Listening time is counted
 * in whole seconds through lastReachedPosition and playedTime, and recordPlayHistory turns it into
 * analytics events and server play reports on worker threads. Media buttons, audio-becoming-noisy
 * broadcasts and a local command broadcast all lead into the same pause, next and previous
 * methods.
 */
package com.fendavex.music.AndroidServices.audio;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.app.TaskStackBuilder;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.audiofx.AudioEffect;
import android.media.audiofx.BassBoost;
import android.media.audiofx.Equalizer;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.PowerManager;
import android.support.v4.media.MediaDescriptionCompat;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.util.Log;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.media.session.MediaButtonReceiver;

import com.fendavex.music.R;
import com.fendavex.music.AndroidServices.audio.events.PlaybackProgressEvent;
import com.fendavex.music.AndroidServices.audio.events.TrackUpdatedEvent;
import com.fendavex.music.AndroidServices.audio.events.StringPair;
import com.fendavex.music.AndroidServices.audio.exoplayer.EncryptedFileDataSource;
import com.fendavex.music.AndroidServices.audio.exoplayer.ExoPlayerWrapper;
import com.fendavex.music.activities.home_section.HomeActivity;
import com.fendavex.music.activities.player.PlayerActivity;
import com.fendavex.music.common.BusProvider;
import com.fendavex.music.common.CustomToastFactory;
import com.fendavex.music.common.ComponentLookup;
import com.fendavex.music.common.NavigationHelper;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.crashlytics.android.Crashlytics;
import com.facebook.appevents.AppEventsLogger;
import app.analytics.EventTracker;
import app.background.work.TaskQueue;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.ext.mediasession.MediaSessionConnector;
import com.google.android.exoplayer2.ext.mediasession.TimelineQueueNavigator;
import com.google.android.exoplayer2.ui.PlayerNotificationManager;
import com.music.shared.Utils.CurrentPlayedItem;
import com.music.shared.Utils.TimeUtils;
import com.music.shared.auxilliary.EmptyUUID;
import com.music.shared.auxilliary.Utils;
import com.music.shared.dal.IMusicDataDal;
import com.music.shared.ioc.Factory;
import com.music.shared.logging.ILogger;
import com.music.shared.logging.ILoggerFactory;
import com.music.shared.model.DownloadDTO;
import com.music.shared.model.DownloadStatus;
import com.music.shared.model.IQueuePlayer;
import com.music.shared.model.application.EqPresetInfo;
import com.music.shared.model.application.TrackModel;
import com.music.shared.model.application.radio.RadioUpdateReason;
import com.music.shared.model.push.PushStatusInfo;
import com.music.shared.model.service.authentication.SecureSession;
import com.music.shared.model.service.common.AjaxResult;
import com.music.shared.model.service.library.MobilePlaylist;
import com.music.shared.model.service.musicstore.MobileFullTrack;
import com.music.shared.model.service.queue.MobileDownloadInfoTrack;
import com.music.shared.model.service.queue.PlayHistoryType;
import com.music.shared.model.service.queue.PlaylistItemType;
import com.music.shared.services.AuthenticationService;
import com.music.shared.services.EncryptDecryptStreaming.EncryptDecryptHelper;
import com.music.shared.services.QueuePlayer;
import com.music.shared.services.QueueService;
import com.music.shared.services.RadioService;
import com.music.shared.settings.IUserSettings;

import java.io.File;
import java.util.AbstractMap;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Implements PlaybackListener so the player wrapper can report ended, error, paused, playing and
 * ready back to this service; onCreate registers this instance with setListener before anything
 * else uses the player.
 */
public class PlayerService extends Service implements PlaybackListener {
    private MediaSessionConnector mediaSessionConnector;
    /**
     * Built on the background thread in playTrack from CurrentPlayedItem. playFromUri later pushes
     * it to the media session, and the queue navigator returns its description for every window.
     */
    private MediaMetadataCompat currentMetadata;
    /**
     * Null until startNotification builds one for a queue track, and null again after clearQueue;
     * onPaused, onDestroy and clearQueue check it before using it.
     */
    PlayerNotificationManager notificationManager;
    /**
     * Taken from the first posted notification, together with notificationId, so that onReady can
     * bring the service back to the foreground with the same id and content after a pause.
     */
    private Notification notification;
    private int notificationId;

    /**
     * Created once by startHeartbeatTimer on the first onPlaying and cancelled only in onDestroy.
     * Because onPlaying checks it for null, the tick task is scheduled a single time for the life
     * of the service.
     */
    private Timer timer;
    /**
     * Taken in startNotification when the user is online on Wi-Fi, so streaming keeps full Wi-Fi
     * performance with the screen off; released in onDestroy.
     */
    private WifiManager.WifiLock wifiLock;
    private WifiManager wifiManager;
    private static ILogger logger = Factory.get(ILoggerFactory.class).createLogger(PlayerService.class);
    private static IMusicDataDal musicDataDal = Factory.get(IMusicDataDal.class);
    private static IUserSettings userSettings = Factory.get(IUserSettings.class);
    /**
     * Both counters are in whole seconds. lastReachedPosition is where the current stretch of
     * listening began, and playedTime sums the stretches already closed. Example: play starts at
     * 0, the user seeks at 40 s to 100 s, and the track ends at 130 s. seekTo adds 40 and moves
     * the mark to 100, then the End record adds 130 - 100 = 30, which gives 70 s heard.
     */
    private int lastReachedPosition;
    private int playedTime;

    private MediaSessionCompat mediaSession;
    private IQueuePlayer queuePlayer = new QueuePlayer();
    /**
     * Seconds gathered across the tracks of one playlist. It is reset when a different playlist is
     * set and again after each playlist event is sent.
     */
    private int playlistPlayedTime;

    /**
     * Both effects are bound to the player's audio session id; applyEqualizerSettings replaces or
     * disables them, and onDestroy releases them.
     */
    private Equalizer equalizer;
    private BassBoost bassBoost;
    private PowerManager.WakeLock wakeLock;
    /**
     * Main-looper handler made in onCreate. Timer ticks, album art loads and player preparation
     * are posted through it so the player, created on the main thread, is driven from that thread.
     */
    private Handler handler;
    private PlayerControl player;

    private IBinder binder = new LocalBinder();

    // Used to bind our service as component to caller
    public class LocalBinder extends Binder {
        /**
         * Gives a bound caller in the same process direct access to this service instance, since
         * onBind hands out this plain local Binder.
         */
        public PlayerService getService() {
            return PlayerService.this;
        }
    }

    /**
     * Reads the wrapper's state directly, so it needs a player; the receivers check player for
     * null before calling it.
     */
    public Boolean isPlaying() {
        return getPlayer2().isPlaying();
    }

    @Override
    public IBinder onBind(Intent arg0) {
        return binder;
    }

    /**
     * Schedules a task on the java.util.Timer thread that posts progress every half second and a
     * server heartbeat after enough playing ticks.
     */
    private void startHeartbeatTimer() {
        // A one-element array lets the anonymous task and its lambda change the count, which a
        // plain local variable would not allow.
        final int[] counter = {0};

        if (timer == null)
            timer = new Timer();

        // The first run is immediate and later runs follow every 500 ms; the task itself only
        // posts to the main thread.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                handler.post(() -> {
                    // A paused or released player skips the tick without counting it, so the
                    // heartbeat spacing is measured in playing time only.
                    if (getPlayer2() == null || !isPlaying()) return;
                    counter[0]++;
                    // UI screens get the position and duration twice a second while playing;
                    // seekAndNotify covers the paused case.
                    PlaybackProgressEvent event = new PlaybackProgressEvent(getPlayer2().getCurrentPosition(), getPlayer2().getDuration());
                    BusProvider.getBus().post(event);
                    // every 60 ticks of 500 ms a heartbeat is sent
                    if (counter[0] > 60) {
                        // The count resets only once it passes 60, so a heartbeat is sent on the
                        // 61st playing tick, about every 30.5 seconds of play.
                        recordPlayHistory(PlayHistoryType.Heartbeat, null);
                        counter[0] = 0;
                    }
                });
            }
        }, 0, 500);
    }

    /**
     * Large icon for both kinds of notification and album art in the session metadata; while it is
     * null no art is shown.
     */
    Bitmap albumArt = null;

    /**
     * Supplies the tap action, title, text and icon of the non-radio notification. Each call reads
     * CurrentPlayedItem and the queue again, so an invalidate after a track change shows the new
     * track.
     */
    PlayerNotificationManager.MediaDescriptionAdapter descriptionAdapter = new PlayerNotificationManager.MediaDescriptionAdapter() {

        @Override
        public PendingIntent createCurrentContentIntent(Player player) {

            // With no current track the notification gets no tap action at all.
            if (CurrentPlayedItem.getInstance().getCurrentTrack() == null)
                return null;
            Intent intent = new Intent(PlayerService.this, PlayerActivity.class);

            // CLEAR_TOP reuses an existing player screen in the task instead of stacking a second
            // one on top of it.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("AlbumId", CurrentPlayedItem.getInstance().getCurrentTrack().getTrackInfo().getAlbumId());
            intent.putExtra("Name", CurrentPlayedItem.getInstance().getCurrentTrack().getTrackInfo().getAlbumName());
            intent.putExtra("tabId", 0);

            // The back stack is built as home screen and then player screen, so pressing Back on
            // the opened player returns to home and does not leave the app.
            TaskStackBuilder stackBuilder = TaskStackBuilder.create(getApplicationContext());

            stackBuilder.addParentStack(HomeActivity.class);

            Intent openHomeIntent = new Intent(getApplicationContext(), HomeActivity.class);

            stackBuilder.addNextIntentWithParentStack(openHomeIntent);
            // Adds the Intent that starts the Activity to the top of the stack
            stackBuilder.addNextIntentWithParentStack(intent);

            int flag = PendingIntent.FLAG_UPDATE_CURRENT;
            // Request code 55 with FLAG_UPDATE_CURRENT means each call updates the extras of the
            // same pending intent, so the album id always matches the latest track.
            PendingIntent resultPendingIntent = stackBuilder.getPendingIntent(55, flag);

            return resultPendingIntent;
        }

        @Override
        public String getCurrentContentText(Player player) {

            String description = "";
            // The text is empty when either CurrentPlayedItem or the queue has no current track;
            // both must be set before the value is read.
            if (CurrentPlayedItem.getInstance().getCurrentTrack() == null || queuePlayer.getCurrentTrack() == null)
                return description;
            // In radio mode 2 the text line shows the track name and the title shows the album
            // name; in other modes the text is the artist and the title is the track name.
            if(queuePlayer.getQueue().getRadioMode() == 2)
            {
                if (!Utils.isNullOrEmpty(CurrentPlayedItem.getInstance().getCurrentTrack().getTrackInfo().getTrackName()))
                    description = queuePlayer.getCurrentTrack().getTrackInfo().getTrackName();

            }
            else
            {
                if (!Utils.isNullOrEmpty(CurrentPlayedItem.getInstance().getCurrentTrack().getTrackInfo().getArtistName())) {
                    description = queuePlayer.getCurrentTrack().getTrackInfo().getArtistName();
                }
            }
            return description;
        }

        @Override
        public String getCurrentContentTitle(Player player) {
            String description = "";
            if (CurrentPlayedItem.getInstance().getCurrentTrack() == null || queuePlayer.getCurrentTrack() == null)
                return description;
            Log.d("", "");
            if(queuePlayer.getQueue().getRadioMode() == 2)
            {
                if (!Utils.isNullOrEmpty(CurrentPlayedItem.getInstance().getCurrentTrack().getTrackInfo().getAlbumName()))
                    description = queuePlayer.getCurrentTrack().getTrackInfo().getAlbumName();

            }
            else
            {
                if (!Utils.isNullOrEmpty(CurrentPlayedItem.getInstance().getCurrentTrack().getTrackInfo().getTrackName())) {
                    description = queuePlayer.getCurrentTrack().getTrackInfo().getTrackName();
                }
            }
            return description;
        }

        // The cached bitmap is returned at once and the callback is never used, so art that
        // arrives later shows only when the notification is next rebuilt.
        @Override
        public Bitmap getCurrentLargeIcon(Player player, PlayerNotificationManager.BitmapCallback callback) {
            Log.d("", "");
            return albumArt;
        }
    };

    /**
     * Registers the channel that both notification builders post to, so the id returned here must
     * match the channel string passed in startNotification and startNotificationRadio. Android
     * only updates the name of a channel that already exists, so calling this for each build is
     * harmless; NotificationChannel exists only from Android O, hence the version check in the
     * caller.
     */
    private String createNotificationChannel2() {
        String channelId = "Fendavex music";
        String channelName = "Melodia Radio";
        // Low importance keeps each update of the ongoing playback notification silent.
        NotificationChannel chan = new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_LOW);
        chan.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
        chan.setLightColor(Color.BLUE);
        chan.setShowBadge(true);
        NotificationManager service = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        service.createNotificationChannel(chan);
        return channelId;
    }

    /**
     * Transport commands from the session, such as headset buttons, the lock screen and
     * notification buttons, are routed into the same service methods the app screens use.
     */
    MediaSessionCompat.Callback mediaSessionCallback = new MediaSessionCompat.Callback() {
        @Override
        public boolean onMediaButtonEvent(Intent intent) {
            Log.w("", "");
            return super.onMediaButtonEvent(intent);
        }

        @Override
        public void onPlay() {
            Log.w("", "");
            resumeFromPause();
        }

        @Override
        public void onPause() {
            Log.w("", "");
            // A pause goes through onPlaybackEnded, which reports an End with pause true and then
            // pauses without stopping, so onPlay can resume at the same position.
            onPlaybackEnded();
        }

        @Override
        public void onSkipToNext() {
            Log.w("", "");
            // forceNext true is passed to nextTrack for a skip asked for by the user, while
            // onEnded passes false.
            playNext(true);
        }

        @Override
        public void onSkipToPrevious() {
            Log.w("", "");
            // userAction true and ignorePlayedTime false: more than 5 s into the track this
            // restarts it, and earlier it goes back to the previous track.
            playPrevious(true, false);
        }

        @Override
        public void onCustomAction(String action, Bundle extras) {
            Log.w("", "");
            super.onCustomAction(action, extras);
        }

        @Override
        public void onAddQueueItem(MediaDescriptionCompat description, int index) {
            Log.w("", "");
            super.onAddQueueItem(description, index);
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();

        // Failures while building the player, effects or queue are logged, and onCreate still goes
        // on to register receivers and set up the session below.
        try {

            // One player wrapper is made per service instance, using the application context so it
            // does not hold on to a screen.
            if (getPlayer2() == null) {
                player = new ExoPlayerWrapper(getApplication());
            }

            getPlayer2().setListener(this);

            if (wifiManager == null)
                wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);

            // Effects take the highest priority on the player's audio session so they win control
            // over other apps' effects on that session. They start disabled until
            // applyEqualizerSettings turns them on according to the user setting.
            if (equalizer == null) {
                equalizer = new Equalizer(Integer.MAX_VALUE, getPlayer2().getAudioSessionId());

                equalizer.setEnabled(false);

                bassBoost = new BassBoost(Integer.MAX_VALUE, getPlayer2().getAudioSessionId());

                bassBoost.setEnabled(false);

            }

            queuePlayer.prepareQueue();

        } catch (Exception exp) {
            Crashlytics.logException(exp);
        }

        // Both receivers are registered for the life of the service; onDestroy unregisters the
        // noisy receiver and the local command receiver.
        registerNoisyReceiver();

        registerLocalReceiver();


        PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
        // A partial wake lock keeps the CPU running with the screen off during playback. It is
        // taken without a timeout and released only in onDestroy.
        wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,
                "Melodia:Doze lock");
        wakeLock.acquire();

        handler = new Handler(Looper.getMainLooper());


        // The session is created with the MediaButtonReceiver component so media buttons reach it
        // when the app is in the background.
        ComponentName mediaButtonEventReceiver = new ComponentName(getApplicationContext(), MediaButtonReceiver.class);

        mediaSession = new MediaSessionCompat(this, "radio session", mediaButtonEventReceiver, null);


        // The connector mirrors ExoPlayer's state into the session, which the lock screen,
        // headsets and the notification read.
        mediaSessionConnector = new MediaSessionConnector(mediaSession);
        mediaSessionConnector.setPlayer(player.getExoPlayer());

        // The navigator gives the session a description for each window and declares the skip
        // actions that mediaSessionCallback handles.
        mediaSessionConnector.setQueueNavigator(new TimelineQueueNavigator(mediaSession) {
            @Override
            public MediaDescriptionCompat getMediaDescription(Player player, int windowIndex) {
                // Every window index maps to the current track's metadata, since each track is
                // prepared on its own.
                return currentMetadata.getDescription();
            }

            @Override
            public long getSupportedQueueNavigatorActions(Player player) {
                // The app's queue, not ExoPlayer's one-item timeline, has the next and previous
                // tracks that mediaSessionCallback skips to.
                return PlaybackStateCompat.ACTION_SKIP_TO_NEXT | PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS;
            }
        });

        // The starting state says paused at position 0 with play, pause, skip and seek allowed;
        // the connector replaces it once the player changes state.
        PlaybackStateCompat.Builder stateBuilder = new PlaybackStateCompat.Builder();
        stateBuilder.setActions(PlaybackStateCompat.ACTION_PLAY | PlaybackStateCompat.ACTION_PAUSE |
                PlaybackStateCompat.ACTION_SKIP_TO_NEXT | PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS |
                PlaybackStateCompat.ACTION_SEEK_TO);

        stateBuilder.setState(PlaybackStateCompat.STATE_PAUSED, 0, 1.0f);

        PlaybackStateCompat stateCompat = stateBuilder.build();

        mediaSession.setPlaybackState(stateCompat);

        mediaSession.setFlags(MediaSessionCompat.FLAG_HANDLES_MEDIA_BUTTONS | MediaSessionCompat.FLAG_HANDLES_TRANSPORT_CONTROLS);

        // The session is active only if the player is already playing, which is rarely the case
        // right after creation.
        mediaSession.setActive(getPlayer2().isPlaying());


        // This pending intent sends a MEDIA_BUTTON broadcast to MediaButtonReceiver, which passes
        // it on to this service, where onStartCommand gives it to the session.
        Intent mediaButtonIntent = new Intent(
                Intent.ACTION_MEDIA_BUTTON);
        mediaButtonIntent.setClass(this, MediaButtonReceiver.class);
        PendingIntent mediaButtonReceiver = PendingIntent.getBroadcast(this,
                0, mediaButtonIntent, 0);

        mediaSession.setMediaButtonReceiver(mediaButtonReceiver);

        // Set after the connector was attached, so this callback, rather than the connector's own,
        // receives the play, pause and skip commands.
        mediaSession.setCallback(mediaSessionCallback);


    }

    /**
     * Builds the notification at most once per queue, and only when both the queue and
     * CurrentPlayedItem have a current track.
     */
    private void startNotification() {
        if (queuePlayer.getCurrentTrack() == null) {
            return;
        }
        // The notification manager is built only once. Later tracks reuse it until
        // clearQueue clears it, so the choice between the two notification kinds is fixed
        // at that first build.
        if (notificationManager == null && CurrentPlayedItem.getInstance().getCurrentTrack() != null) {

            // The Wi-Fi lock is taken only if the user is online on Wi-Fi when the notification is
            // first built; it is then held until onDestroy.
            if (!userSettings.isOffline() && userSettings.isWifiConnected()) {

                if (wifiLock == null)
                    wifiLock = wifiManager.createWifiLock(WifiManager.WIFI_MODE_FULL_HIGH_PERF, "melodia.wifi.lock");

                if (!wifiLock.isHeld()) {
                    wifiLock.acquire();
                }

            }

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                createNotificationChannel2();
            }

            // Radio mode 2 gets the stock builder with custom actions; every other mode uses
            // PlayerNotification with an action receiver.
            if (queuePlayer.getQueue().getRadioMode() == 2)
                startNotificationRadio();
            else {
                NotificationActionReceiver notificationReceiver = new NotificationActionReceiver(this);
                // PlayerNotification gets the same channel id, notification id 55 and shared
                // adapter; its last argument is always false here, since this branch runs only
                // outside radio mode 2.
                notificationManager = new PlayerNotification(this, "Fendavex music", 55, descriptionAdapter, new PlayerNotificationManager.NotificationListener() {
                    // ExoPlayer 2.19 calls this on every post of the notification; the work below is
                    // for the first one (the 2.9 "notification started" callback).
                    private boolean started;

                    @Override
                    public void onNotificationPosted(int id, Notification notification, boolean ongoing) {
                        if (started)
                            return;
                        started = true;
                        notificationId = id;
                        PlayerService.this.notification = notification;
                        // startForeground with the posted notification makes the service a
                        // foreground service, which keeps the system from stopping it during
                        // background playback.
                        startForeground(id, notification);
                        notificationManager.invalidate();
                    }

                    @Override
                    public void onNotificationCancelled(int id, boolean dismissedByUser) {
                        // Stop the service when the user dismisses the notification (not when
                        // clearQueue detaches this manager)
                        if (dismissedByUser)
                            stopSelf();

                    }
                }, notificationReceiver, queuePlayer.getQueue().getRadioMode() == 2);

                // The session token connects the notification's media controls to the session, and
                // setPlayer attaches the manager so it posts and updates the notification as the
                // player changes.
                notificationManager.setMediaSessionToken(mediaSession.getSessionToken());
                notificationManager.setPlayer(getPlayer2().getExoPlayer());
                notificationManager.invalidate();
            }
        }

    }

    /**
     * Builds the radio-mode-2 notification with the stock PlayerNotificationManager builder, using
     * the same channel, notification id 55 and tap target as the other kind, plus custom actions
     * from PlayerNotificationActions.
     */
    private void startNotificationRadio() {

        PlayerNotificationActions playerNotificationActions = new PlayerNotificationActions(this);

        // This adapter repeats the shared descriptionAdapter's rules: empty strings without a
        // current track, and track and album name in radio mode 2.
        notificationManager = new PlayerNotificationManager.Builder(this, 55, "Fendavex music", new PlayerNotificationManager.MediaDescriptionAdapter() {

            @Override
            public PendingIntent createCurrentContentIntent(Player player) {
                if (CurrentPlayedItem.getInstance().getCurrentTrack() == null)
                    return null;
                Intent intent = new Intent(PlayerService.this, PlayerActivity.class);

                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("AlbumId", CurrentPlayedItem.getInstance().getCurrentTrack().getTrackInfo().getAlbumId());
                intent.putExtra("Name", CurrentPlayedItem.getInstance().getCurrentTrack().getTrackInfo().getAlbumName());
                intent.putExtra("tabId", 0);

                TaskStackBuilder stackBuilder = TaskStackBuilder.create(getApplicationContext());

                stackBuilder.addParentStack(HomeActivity.class);

                Intent openHomeIntent = new Intent(getApplicationContext(), HomeActivity.class);

                stackBuilder.addNextIntentWithParentStack(openHomeIntent);
                // Adds the Intent that starts the Activity to the top of the stack
                stackBuilder.addNextIntentWithParentStack(intent);

                int flag = PendingIntent.FLAG_UPDATE_CURRENT;
                PendingIntent resultPendingIntent = stackBuilder.getPendingIntent(55, flag);

                return resultPendingIntent;
            }

            @Override
            public String getCurrentContentText(Player player) {

                String description = "";
                if (CurrentPlayedItem.getInstance().getCurrentTrack() == null || queuePlayer.getCurrentTrack() == null)
                    return description;
                if (queuePlayer.getQueue().getRadioMode() == 2) {
                    if (!Utils.isNullOrEmpty(CurrentPlayedItem.getInstance().getCurrentTrack().getTrackInfo().getTrackName()))
                        description = queuePlayer.getCurrentTrack().getTrackInfo().getTrackName();

                } else {
                    if (!Utils.isNullOrEmpty(CurrentPlayedItem.getInstance().getCurrentTrack().getTrackInfo().getArtistName())) {
                        description = queuePlayer.getCurrentTrack().getTrackInfo().getArtistName();
                    }
                }
                return description;
            }

            @Override
            public String getCurrentContentTitle(Player player) {
                String description = "";
                if (CurrentPlayedItem.getInstance().getCurrentTrack() == null || queuePlayer.getCurrentTrack() == null)
                    return description;
                Log.d("", "");
                if (queuePlayer.getQueue().getRadioMode() == 2) {
                    if (!Utils.isNullOrEmpty(CurrentPlayedItem.getInstance().getCurrentTrack().getTrackInfo().getAlbumName()))
                        description = queuePlayer.getCurrentTrack().getTrackInfo().getAlbumName();

                } else {
                    if (!Utils.isNullOrEmpty(CurrentPlayedItem.getInstance().getCurrentTrack().getTrackInfo().getTrackName())) {
                        description = queuePlayer.getCurrentTrack().getTrackInfo().getTrackName();
                    }
                }
                return description;
            }

            @Override
            public Bitmap getCurrentLargeIcon(Player player, PlayerNotificationManager.BitmapCallback callback) {
                Log.d("", "");
                return albumArt;
            }
        }).setCustomActionReceiver(playerNotificationActions).setNotificationListener(new PlayerNotificationManager.NotificationListener() {
            // ExoPlayer 2.19 calls this on every post of the notification; the work below is
            // for the first one (the 2.9 "notification started" callback).
            private boolean started;

            @Override
            public void onNotificationPosted(int id, Notification notification, boolean ongoing) {
                // The first post stores the notification for onReady and promotes the service to
                // the foreground, just as the other listener does.
                if (started)
                    return;
                started = true;
                notificationId = id;
                PlayerService.this.notification = notification;
                startForeground(id, notification);
                notificationManager.invalidate();
            }

            @Override
            public void onNotificationCancelled(int id, boolean dismissedByUser) {
                // Only a swipe by the user stops the service; a cancel caused by detaching the
                // manager leaves it running.
                if (dismissedByUser)
                    stopSelf();

            }
        }).build();


        notificationManager.setMediaSessionToken(mediaSession.getSessionToken());

        notificationManager.setPriority(1);
        notificationManager.setVisibility(1);


        // Only play/pause and the custom actions are shown; fast forward, rewind, stop and the
        // chronometer are hidden, and the notification is not colorized.
        notificationManager.setUsePlayPauseActions(true);
        notificationManager.setSmallIcon(R.drawable.ic_notif_small);
        notificationManager.setUseChronometer(false);
        notificationManager.setUseFastForwardAction(false);
        notificationManager.setUseRewindAction(false);


        notificationManager.setColorized(false);
        notificationManager.setUseStopAction(false);


        notificationManager.setMediaSessionToken(mediaSession.getSessionToken());
        // Attaching the player lets the manager start posting; invalidate then asks for a rebuild
        // with the options set above.
        notificationManager.setPlayer(getPlayer2().getExoPlayer());

        notificationManager.invalidate();

    }


    public IQueuePlayer getQueuePlayer() {
        return queuePlayer;
    }

    public PlayerControl getPlayer2() {
        return player;
    }

    public BassBoost getBassBoost() {
        return bassBoost;
    }

    public Equalizer getEqualizer() {
        return equalizer;
    }

    /**
     * A session token is what a MediaControllerCompat needs to connect to this service's session.
     */
    public MediaSessionCompat.Token getMediaSessionToken() {
        return mediaSession.getSessionToken();
    }

    @Override
    public void onDestroy() {
        logger.info("On Destroy - Player Service");

        if (noisyReceiver != null)
            unregisterReceiver(noisyReceiver);

        try {
            if (getPlayer2() != null) {
                // stopPlayback(true) reports the final End while the player still exists, so it
                // has to run before release; setting player to null makes later receivers see no
                // player.
                stopPlayback(true);
                getPlayer2().release();
                player = null;
            }
            // These steps share one try block, so an exception in an earlier one skips the rest,
            // including unregistering the local command receiver.
            mediaSession.release();

            mediaSessionConnector.setPlayer(null);
            if (notificationManager != null)
                notificationManager.setPlayer(null);
            LocalBroadcastManager.getInstance(this).unregisterReceiver(commandReceiver);
        } catch (Exception exp) {
            Crashlytics.logException(exp);
        }

        // Locks, the timer and the effects are freed one by one, each behind its own check because
        // any of them may never have been created.
        if (wakeLock != null && wakeLock.isHeld())
            wakeLock.release();

        if (wifiLock != null && wifiLock.isHeld())
            wifiLock.release();

        if (timer != null)
            timer.cancel();

        if (equalizer != null)
            equalizer.release();
        if (bassBoost != null)
            bassBoost.release();

        // true also removes the notification; if onPaused already left the foreground, the
        // notification may still be showing.
        stopForeground(true);
        super.onDestroy();
    }


    /**
     * Each start command gives its intent to the session; MediaButtonReceiver.handleIntent ignores
     * anything that is not a media button intent. START_NOT_STICKY means the system does not
     * recreate the service after killing it.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        logger.info("start player service command!");

        Crashlytics.log("start player service command!");

        MediaButtonReceiver.handleIntent(mediaSession, intent);
        return Service.START_NOT_STICKY;
    }

    /**
     * Removing the app from recents drops the notification, cancels queued background work,
     * reports End and releases the player before the service stops itself.
     */
    @Override
    public void onTaskRemoved(Intent rootIntent) {

        super.onTaskRemoved(rootIntent);

        stopForeground(true);
        TaskQueue.getInstance().cancelAll();
        if (getPlayer2() != null) {
            stopPlayback(true);
            getPlayer2().release();
            player = null;
        }
        // Also, stop the service.
        stopSelf();
    }

    /**
     * Saves the queue's current track again as the current played item and position; it never
     * starts playback.
     */
    public void prepareCurrentTrack() {
        try {
            TrackModel track = queuePlayer.getCurrentTrack();
            if (track != null) {
                queuePlayer.setCurrentPlayedItem(track);
                queuePlayer.setCurrentPosition(track.getQueuePosition());
            }


        } catch (Exception exp) {
            Crashlytics.logException(exp);
        }

    }

    /**
     * End is recorded before the queue moves on, so the report counts the time of the track that
     * was playing. When nextTrack returns null nothing new is started.
     */
    public void playNext(boolean forceNext) {
        recordPlayHistory(PlayHistoryType.End, false);
        try {
            TrackModel track = queuePlayer.nextTrack(forceNext);
            if (track != null) {
                logger.info("next.. ");

                playTrack(track);
            }
        } catch (Exception exp) {
            Crashlytics.logException(exp);
        }

    }

    /**
     * Searches by each track's queue position, not by list index. If no position matches, an empty
     * TrackModel becomes the current item. The track is only marked as current and nothing is
     * played.
     */
    public void playAtQueuePosition(int index) {

        try {

            TrackModel track = new TrackModel();

            for (TrackModel trackModel : queuePlayer.getTracks()) {
                if (trackModel.getQueuePosition() == index) {
                    track = trackModel;
                    break;
                }
            }
            queuePlayer.setCurrentPlayedItem(track);
            queuePlayer.setCurrentPosition(track.getQueuePosition());

        } catch (Exception exp) {
            Crashlytics.logException(exp);
        }

    }

    public void removeQueueItem(int position) {

        // The playing position is read before removeAt, because the removal can shift positions in
        // the queue.
        int currentIndex = queuePlayer.getQueue().getCurrentPlayedPosition();
        queuePlayer.removeAt(position);

        // only the currently playing item forces a move to the next track
        if (position != currentIndex) {
            return;
        }

        // Only when the removed item was the one playing does this start the next track, with
        // forceNext false, and then save that track as current.
        playNext(false);
        prepareCurrentTrack();

    }


    public void setShuffle(boolean shuffle) {
        // QueuePlayer.setShuffleMode stores the shuffle flag.
        queuePlayer.setShuffleMode(shuffle);
    }

    public void setRepeat(boolean repeat) {
        // setPositionAndRepeatMode stores the repeat-one flag; the current position is kept.
        queuePlayer.setPositionAndRepeatMode(queuePlayer.getQueue().getCurrentPlayedPosition(), repeat);
    }

    /**
     * With autoplay on, the current queue track is started when nothing is playing yet.
     */
    public void setAutoplay(boolean autoplay) {
        if (autoplay && !isPlaying()) {
            replayCurrentTrack();
        }
    }

    /**
     * Tells the player and queue screens that the current track's state changed.
     */
    public void refreshQueue() {
        BusProvider.getBus().post(new TrackUpdatedEvent());
    }

    public void clearQueue(boolean clear) {
        // The notification is removed at once; the next startNotification after a track plays
        // builds it again.
        stopForeground(true);

        // Clearing the reference makes the next startNotification build a new manager, possibly of
        // the other kind; the old one is detached first so that its receivers go.
        if (notificationManager != null)
            notificationManager.setPlayer(null);
        notificationManager = null;

        // With clear true the final End is reported with pause false, so no playlist event is
        // sent; with clear false the pause flag is true and the playlist total is sent and reset.
        stopPlayback(!clear);
        // QueuePlayer.clearQueue empties the queue; true keeps the playlist details.
        queuePlayer.clearQueue(clear);
    }

    /**
     * endAction becomes the pause flag of recordPlayHistory and decides whether the playlist total
     * is sent. A player that is not playing is neither reported nor stopped.
     */
    public void stopPlayback(boolean endAction) {
        try {
            if (getPlayer2().isPlaying()) {
                recordPlayHistory(PlayHistoryType.End, endAction);
                getPlayer2().stop();
            }
        } catch (Exception exp) {
            Crashlytics.logException(exp);
            exp.printStackTrace();
        }
    }

    /**
     * Rebuilds the effects only when the setting is on and the current equalizer is disabled, so
     * calling this on every play or resume leaves running effects untouched. Returns true only
     * when a newly built equalizer was enabled; a failure is logged and returns false.
     */
    public boolean applyEqualizerSettings() {
        boolean eqSet = false;

        try {

            if (userSettings.isEqualizerActive() && !equalizer.getEnabled()) {

                if (getPlayer2() != null) {

                    // A new instance is bound to the player's current audio session id before the
                    // old one is released.
                    Equalizer previousEqualizer = equalizer;
                    equalizer = new Equalizer(Integer.MAX_VALUE, getPlayer2().getAudioSessionId());
                    previousEqualizer.release();

                    // The preset is stored as a string preference; a value that does not parse
                    // throws, is caught below, and leaves the effects as they were.
                    short selectedPreset = Short.parseShort(userSettings.getPreference("com.fendavex.music.Equalizer.PREFERENCE_SELECTED_PRESET", "0"));
                    // preset 100 is the user's custom band setup
                    if (selectedPreset == 100) {
                        EqPresetInfo customPreset = userSettings.getEqPreset();
                        // Stored custom levels are offsets above the device minimum. Example: with
                        // a minimum of -1500 millibels, a stored 1200 sets the band to -300. The
                        // stored list needs at least as many entries as the device has bands.
                        short minEQ = equalizer.getBandLevelRange()[0]; // lowest band level the device supports
                        for (short band = 0; band < equalizer.getNumberOfBands(); band++) {
                            equalizer.setBandLevel(band, (short) (minEQ + customPreset.getBandLevels().get(band)));
                        }
                    } else {
                        equalizer.usePreset(selectedPreset);
                    }


                    if (equalizer.setEnabled(true) == AudioEffect.SUCCESS) {
                        eqSet = true;
                    }

                    // Bass boost is rebuilt on the same session with the saved strength when
                    // strength is supported, and it is enabled either way.
                    if (bassBoost != null)
                        bassBoost.release();
                    bassBoost = new BassBoost(Integer.MAX_VALUE, getPlayer2().getAudioSessionId());
                    if (bassBoost.getStrengthSupported()) {
                        bassBoost.setStrength(userSettings.getLastBassSetting());
                    }
                    bassBoost.setEnabled(true);

                    // Update the values on-screen
                    Intent i = new Intent("com.fendavex.music.Equalizer.ACTION_EQUALIZER_RESET");
                    // A global broadcast, not a local one, tells the equalizer screen to reload
                    // its values.
                    sendBroadcast(i);
                }

            } else if (!userSettings.isEqualizerActive()) {
                // Effects are disabled but not released, so the next call with the setting on
                // finds the equalizer disabled and rebuilds it.
                if (equalizer != null) {
                    equalizer.setEnabled(false);
                }
                if (bassBoost != null) {
                    bassBoost.setEnabled(false);
                }
            }

        } catch (Exception exp) {
            Crashlytics.logException(exp);
            exp.printStackTrace();
        }

        return eqSet;
    }

    /**
     * Posted to the main thread because Glide's into(target) must be called there;
     * DiskCacheStrategy.DATA keeps the downloaded image bytes for later loads.
     */
    private void loadAlbumArt(final TrackModel track) {
        handler.post(() -> {
            RequestBuilder<Bitmap> creator = ComponentLookup.getComponent(getApplicationContext()).asBitmap().load(track.getTrackInfo().getImageUrl()).apply(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.DATA));

            ArtworkTarget target = new ArtworkTarget(this);
            creator.into(target);

        });
    }

    /**
     * Runs on its own thread from playTrack's onPostExecute. It asks the queue service for a fresh
     * download URL at the user's stream bitrate, stores the record and plays from that URL.
     */
    private void fetchDownloadInfo(TrackModel track, DownloadDTO dbDownload) {
        try {

            logger.debug("track is not offline and try to get download info from url");
            QueueService queueService = new QueueService();
            AjaxResult<List<MobileDownloadInfoTrack>> result = queueService.getDownloadInfos(Collections.singletonList(track.getTrackInfo().getTrackId()), userSettings.getStreamBitrate().getBitRate());

            // A null result is treated as no network and an error result as a service failure;
            // either posts a StringPair for the UI and nothing is played.
            if (result == null || result.hasError()) {
                if (result == null)
                    sendErrorEvent("Network not connected, ", "NNA");
                else if (result.hasError()) {
                    sendErrorEvent("Error alert", "Error calling service for downloadinfo!");
                }
                return;
            }

            List<DownloadDTO> downloads = new com.music.shared.lists.Utils<MobileDownloadInfoTrack, DownloadDTO>().map(result.getResult(), downloadInfo ->
            {
                DownloadDTO download = new DownloadDTO();
                download.setDateCreated(TimeUtils.currentDate());
                download.setDateUpdated(TimeUtils.currentDate());
                download.setTrackId(downloadInfo.getTrackId());
                download.setBitrate(downloadInfo.getBitrate());
                // This server value is overwritten by the stored encryption version whenever a
                // local record exists.
                download.setEncryptAlgorithmVersion(downloadInfo.isEncrypted() ? 1 : 0);
                download.setFull(downloadInfo.isFull() ? 1 : 0);
                download.setIsPreview(downloadInfo.getIsPreview() ? 1 : 0);
                download.setIsStreamable(downloadInfo.getIsStreamable() ? 1 : 0);
                download.setImageUrl(track.getTrackInfo().getImageUrl());
                download.setTitle(track.getTrackInfo().getTrackName());
                download.setDownloadUrl(downloadInfo.getDownloadUrl());
                download.setExpirationDate(downloadInfo.getExpirationDate());
                download.setAlbumId(track.getTrackInfo().getAlbumId());
                download.setArtistId(track.getTrackInfo().getArtistId());


                // Local fields are copied from the existing record so saving the fresh URL does
                // not drop the download status, local path, progress or file size.
                if (dbDownload != null) {
                    download.setStatus(dbDownload.getStatus());
                    download.setIsOffline(dbDownload.getIsOffline());
                    download.setSdPath(dbDownload.getSdPath());
                    download.setEncryptAlgorithmVersion(dbDownload.getEncryptAlgorithmVersion());
                    download.setProgress(dbDownload.getPercentDownloaded());
                    download.setTotalBytes(dbDownload.getTotalBytes());
                }

                return download;
            });

            if (downloads == null || downloads.size() == 0) {
                sendErrorEvent("Error alert", "Error connecting to the server");
                return;
            }

            // Only the first entry is used, since a single track id was requested.
            Uri uri = Uri.parse(downloads.get(0).getDownloadUrl());

            musicDataDal.saveDownload(downloads.get(0));

            logger.debug(uri.getPath() + " " + uri.getQuery());

            // isOffline false makes playFromUri use the URL exactly as returned.
            playFromUri(track, false, uri);

        } catch (Exception exp) {
            Crashlytics.logException(exp);
        }
    }

    /**
     * While playing, the heartbeat already posts progress every 500 ms; a paused player gets one
     * event here so the UI shows the new position at once.
     */
    public void seekAndNotify(int position, boolean seekedByUser) {
        seekTo(position, seekedByUser);
        if (getPlayer2() == null || isPlaying())
            return;

        PlaybackProgressEvent event = new PlaybackProgressEvent(getPlayer2().getCurrentPosition(), getPlayer2().getDuration());
        BusProvider.getBus().post(event);


    }

    private void seekTo(int position, boolean isSeekedByUser) {

        if (isSeekedByUser) {

            Log.d("Melodia Service", "seek from user");

            Log.d("Melodia player", "pos:" + position);

            // Only while playing is the open stretch closed before the seek, so the skipped range
            // is not counted. Example: mark 10 s, seek at 95,400 ms: the int cast comes before the
            // division, giving 95, and playedTime grows by 85.
            if (getPlayer2().isPlaying()) {
                int pos = (int) getPlayer2().getCurrentPosition() / 1000;

                playedTime += pos - lastReachedPosition;
            }
            getPlayer2().seekTo(position);
            // The mark is read back from the player after the seek, so the stored value is the
            // position the player actually reached.
            lastReachedPosition = (int) getPlayer2().getCurrentPosition() / 1000;

            Log.d("Melodia player", "lastReachedPosition:" + lastReachedPosition);

            Log.d("Melodia player", "playedTime:" + playedTime);
        } else {
            // Seeks not made by the user leave the counters alone, so a jump forward is counted as
            // played when the stretch is next closed.
            getPlayer2().seekTo(position);

        }
    }

    /**
     * Playlist mode needs the source "playlist" in any letter case and a playlist; otherwise the
     * queue's playlist details are cleared with empty UUIDs. Moving from non-playlist mode, or to
     * another playlist id, resets playlistPlayedTime, while the same playlist keeps adding up.
     */
    public void setPlaylistSource(String sourceLib, MobilePlaylist playlist) {
        if (sourceLib != null && sourceLib.equalsIgnoreCase("playlist") && playlist != null) {
            if (!queuePlayer.getQueue().isPlaylistMode() || !playlist.getPlaylistId().equals(queuePlayer.getQueue().getPlaylistId())) {
                playlistPlayedTime = 0;
            }
            queuePlayer.setPlaylistDetails(true, playlist.getPlaylistId(), playlist.getName(),
                    playlist.getItemCount(), playlist.getOwnerId(), playlist.getOwnerNickName());
        } else
            queuePlayer.setPlaylistDetails(false, EmptyUUID.emptyUuid(), null, 0, EmptyUUID.emptyUuid(), null);
    }

    public void sendPlaylistPlayedTime() {
        // Adds the open stretch without closing it. Example: playedTime 20, position 75 s and mark
        // 60 give 35 s, which is added to the playlist total before it is sent and reset.
        int currentPlayedTime = playedTime + ((int) getPlayer2().getCurrentPosition() / 1000 - lastReachedPosition);
        Log.d("Melodia player", "playedTime:" + currentPlayedTime);
        if (queuePlayer.getQueue().isPlaylistMode()) {
            playlistPlayedTime += currentPlayedTime;
            MobilePlaylist p = new MobilePlaylist();
            p.setPlaylistId(queuePlayer.getQueue().getPlaylistId());
            p.setName(queuePlayer.getQueue().getPlaylistName());
            p.setOwnerId(queuePlayer.getQueue().getOwnerId());
            p.setItemCount(queuePlayer.getQueue().getPlaylistDuration());
            p.setOwnerNickName(queuePlayer.getQueue().getOwnerName());
            sendPlaylistStreamEvent(p, playlistPlayedTime);
            playlistPlayedTime = 0;
        }
    }

    /**
     * Finds where song is played from and starts it. The background step reads the stored download
     * record, picks a local file or the stream URL, decrypts old downloads and builds session
     * metadata; onPostExecute then plays at once or fetches a fresh URL. The lint warning is
     * suppressed because the anonymous AsyncTask holds this service.
     */
    @SuppressLint("StaticFieldLeak")
    public void playTrack(TrackModel song) {
        loadAlbumArt(CurrentPlayedItem.getInstance().getCurrentTrack()); // load album art async
        final TrackModel model = song;

        new AsyncTask<String, String, Uri>() {

            // These fields carry results from the background step to onPostExecute; skipped marks
            // that playNext has already taken over.
            DownloadDTO download;
            boolean isOffline;
            boolean skipped;

            @Override
            protected Uri doInBackground(String... params) {
                try {
                    logger.info("try play " + model.getTrackInfo().getTrackId() + " ............... ");

                    // A missing record makes the next line throw; the catch returns null, and the
                    // track is then neither played nor skipped.
                    download = musicDataDal.getDownloadById(model.getTrackInfo().getTrackId());
                    boolean isDecrypted = true;
                    // a completed full download can be played from disk
                    isOffline = (download.getIsOffline() == 1 && download.getStatus() == DownloadStatus.Completed);
                    Uri offlineUri = download.getDownloadUri();
                    MobileFullTrack track = CurrentPlayedItem.getInstance().getCurrentTrack().getTrackInfo();
                    // Metadata comes from CurrentPlayedItem and the art cached at this moment, and
                    // playFromUri pushes it to the session.
                    PlayerService.this.currentMetadata = new MediaMetadataCompat.Builder()
                            .putBitmap(MediaMetadataCompat.METADATA_KEY_ALBUM_ART, albumArt)
                            .putBitmap(MediaMetadataCompat.METADATA_KEY_ART, albumArt)
                            .putString(MediaMetadataCompat.METADATA_KEY_ARTIST, track.getArtistName())
                            .putString(MediaMetadataCompat.METADATA_KEY_ALBUM, track.getAlbumName())
                            .putString(MediaMetadataCompat.METADATA_KEY_TITLE, track.getTrackName())
                            .putString(MediaMetadataCompat.METADATA_KEY_DISPLAY_TITLE, track.getTrackName())
                            .putString(MediaMetadataCompat.METADATA_KEY_DISPLAY_SUBTITLE, track.getArtistName())
                            .putString(MediaMetadataCompat.METADATA_KEY_DISPLAY_DESCRIPTION, track.getAlbumName())
                            .build();


                    if (isOffline) {
                        logger.debug("-------------->track is offline " + offlineUri.toString() + " path:" + offlineUri.getPath());
                        File file = new File(offlineUri.getPath());
                        if (file.exists()) {
                            // older downloads have to be decrypted before playing
                            if (download.getEncryptAlgorithmVersion() < 2) {
                                // The record and its URI are read again after decrypting, so
                                // playback uses whatever file location is stored now.
                                isDecrypted = EncryptDecryptHelper.decryptDownload(offlineUri, String.valueOf(download.getTrackId()),
                                        EncryptedFileDataSource.getKey(), EncryptedFileDataSource.getIv());
                                download = musicDataDal.getDownloadById(model.getTrackInfo().getTrackId());
                                offlineUri = download.getDownloadUri();
                            }
                            if (!isDecrypted)
                                return null;
                        } else {
                            logger.debug("track is offline but not on disk");
                            // A local record whose file is gone is marked Faulted, and the track
                            // falls back to streaming its stored download URL.
                            isOffline = false;
                            musicDataDal.updateDownloadStatus(model.getTrackInfo().getTrackId(), DownloadStatus.Faulted, 1, null, 0);
                            offlineUri = Uri.parse(download.getDownloadUrl());
                        }
                    }

                    // Playback goes ahead only if the track is streamable and either the user is
                    // online or a local copy exists; otherwise playNext is started from this
                    // background thread.
                    if ((!userSettings.isOffline() || isOffline) && model.getTrackInfo().getIsStreamable()) {
                        return offlineUri;
                    }
                    logger.info("next.. in play()");
                    skipped = true;
                    playNext(false);
                    return null;
                } catch (Exception exp) {
                    Crashlytics.logException(exp);
                    exp.printStackTrace();
                    return null;
                }
            }

            @Override
            protected void onPostExecute(Uri offlineUri) {
                super.onPostExecute(offlineUri);
                if (skipped)
                    return;
                try {

                    // Local copies play directly. A stream URL plays only if its expiration date
                    // is not TimeUtils.emptyDate() and is not in the past: expiring tomorrow plays
                    // now, while expired yesterday goes to fetchDownloadInfo.
                    if (isOffline || (offlineUri != null && !TimeUtils.currentDate().after(download.getExpirationDate())
                            && !download.getExpirationDate().equals(TimeUtils.emptyDate()))) {
                        playFromUri(model, isOffline, offlineUri);
                        return;
                    }

                    // missing or expired stream url, fetch a new one
                    new Thread(() -> fetchDownloadInfo(model, download)).start();
                } catch (Exception exp) {
                    Crashlytics.logException(exp);
                }
            }
        }.execute();
    }

    /**
     * Sets the current played item and attaches the stored download record, then posts prepare,
     * metadata and notification to the main thread. The lines after the post run at once on the
     * calling thread, before preparation has taken place.
     */
    private void playFromUri(TrackModel model, boolean isOffline, Uri offlineUri) {
        DownloadDTO download;
        download = musicDataDal.getDownloadById(model.getTrackInfo().getTrackId());
        CurrentPlayedItem.getInstance().setCurrentTrack(model);
        CurrentPlayedItem.getInstance().setTrackId(model.getTrackInfo().getTrackId());
        if (download != null)
            model.setDownloadInfo(download);

        logger.debug("-------------------------------->play track from uri " + offlineUri);
        // For local files only the path of the file URI is kept; stream URLs are used as given.
        Uri uri = isOffline ? Uri.parse(offlineUri.getPath()) : offlineUri;

        handler.post(() -> {
            try {
                getPlayer2().prepare(uri);
                mediaSession.setMetadata(currentMetadata);
                startNotification();
                BusProvider.getBus().post(new TrackUpdatedEvent());

            } catch (Exception exp) {
                exp.printStackTrace();
            }
        });

        // Start resets both counters to 0, and in radio mode 1 it also reports the station
        // position.
        recordPlayHistory(PlayHistoryType.Start, null);

        applyEqualizerSettings();
        musicDataDal.saveRecentTrack(model.getTrackInfo());
        BusProvider.getBus().post(new TrackUpdatedEvent());
    }

    /**
     * End closes the open stretch, sends analytics and resets playedTime; Start resets the
     * counters; StartFromPause sets a new mark at the resume point; Heartbeat changes no counters.
     * For every type with a current track, the play is also reported to the server on a worker
     * thread. pause true also sends and resets the playlist total.
     */
    public void recordPlayHistory(PlayHistoryType type, Boolean pause) {
        try {

            // The track is read from a new QueuePlayer instance, not from the queuePlayer field.
            TrackModel track = new QueuePlayer().getCurrentTrack();

            if (type == PlayHistoryType.End) {
                // Example: mark 12 s and position 100,400 ms give 100 s, so playedTime grows by
                // 88.
                int pos = (int) getPlayer2().getCurrentPosition();
                pos /= 1000;

                playedTime += pos - lastReachedPosition;

                Log.d("Melodia player", "playedTime:" + playedTime);

                Log.d("Melodia player", "curr:" + (track != null ? track.getTrackInfo().getTrackName() : null));

                // Radio mode 2 sends a broadcast event without track length; other modes send a
                // stream event with the length in seconds.
                if(queuePlayer.getQueue().getRadioMode() == 2)
                {
                    sendBroadcastStreamEvent(track,playedTime);
                }
                else {
                    sendStreamEvent(track, playedTime, (int) getPlayer2().getDuration() / 1000);

                    if (queuePlayer.getQueue().isPlaylistMode()) {

                        // Track totals add up within the playlist and are sent only when pause is
                        // true. Example: tracks heard for 50 s, 60 s and then 40 s before a pause
                        // send 150.
                        playlistPlayedTime += playedTime;
                        if (pause != null && pause) {
                            // send end of playlist event

                            MobilePlaylist p = new MobilePlaylist();
                            p.setPlaylistId(queuePlayer.getQueue().getPlaylistId());
                            p.setName(queuePlayer.getQueue().getPlaylistName());
                            p.setOwnerId(queuePlayer.getQueue().getOwnerId());
                            p.setItemCount(queuePlayer.getQueue().getPlaylistDuration());
                            p.setOwnerNickName(queuePlayer.getQueue().getOwnerName());

                            sendPlaylistStreamEvent(p, playlistPlayedTime);
                            playlistPlayedTime = 0;
                        }
                    }
                }

                // The reset makes the next End count only time heard after this point.
                playedTime = 0;
            } else if (type == PlayHistoryType.Start) {

                Log.d("Melodia player", "getPlayer().getCurrentPosition():" + getPlayer2().getCurrentPosition());
                Log.d("Melodia player", "getPlayer().getDuration():" + getPlayer2().getDuration());
                lastReachedPosition = 0;
                playedTime = 0;

                if(queuePlayer.getQueue().getRadioMode() == 1)
                {
                    updateRadioPlayed(queuePlayer.getQueue().getRadioId(),CurrentPlayedItem.getInstance().getCurrentTrack().getTrackInfo().getRadioPosition());
                }
                Log.d("Melodia player", "lastReachedPosition:" + lastReachedPosition);

            } else if (type == PlayHistoryType.StartFromPause) {
                int pos = (int) getPlayer2().getCurrentPosition();
                pos = pos / 1000;
                // The mark moves to the resume position, so time spent paused is never counted.
                lastReachedPosition = pos;
                Log.d("Melodia player", "lastReachedPosition:" + lastReachedPosition);
            }

            if (track == null)
                return;

            new Thread(() -> {
                try {
                    // Downloaded wins over Preview, which wins over Streamable, because each later
                    // check overwrites the type.
                    PlaylistItemType trackType = PlaylistItemType.Streamable;
                    if (track.getDownloadInfo().getIsPreview() == 1)
                        trackType = PlaylistItemType.Preview;
                    if (track.getDownloadInfo().getIsOffline() == 1)
                        trackType = PlaylistItemType.Downloaded;
                    QueueService queueService = new QueueService();

                    AjaxResult<AbstractMap.SimpleEntry<Integer, String>> result = queueService.reportPlayedItem(track.getTrackInfo().getTrackId(), trackType, type, track.getDownloadInfo().getIsOffline() != 0);
                    logger.info(String.format("Call playhistory for track %s : ---%s----",track.getTrackInfo().getTrackId(),type));

                    // error code 17: the account is playing on another device
                    if (result.hasError() && (result.getErrorId() == 17)) {

                        // The player is paused and a toast is shown on the main thread. Without a
                        // stored security token the user is logged out; otherwise a new login with
                        // the token stores the new token, date and session, and a failed login
                        // leaves the settings as they were.
                        pausePlayerSafely();
                        new Handler(Looper.getMainLooper()).post(() -> CustomToastFactory.createCustomToast(getApplicationContext(), getApplicationContext().getString(R.string.playStartedOtherDeviceMsg), Toast.LENGTH_LONG).show());
                        Crashlytics.log("Stop media player, multiple sessions found ....");
                        logger.info("Stop media player, multiple sessions found ....");

                        if (userSettings.getSecurityToken().equalsIgnoreCase("")) {
                            NavigationHelper.logout(getApplicationContext());
                            return;
                        }

                        AuthenticationService authenticationService = new AuthenticationService();

                        AjaxResult<SecureSession> vResult = authenticationService.loginWithSecurityToken(userSettings.getSecurityToken());

                        if (!vResult.hasError()) {
                            userSettings.setSecurityToken(vResult.getResult().getUserSecurityToken());
                            userSettings.setSessionUpdatedDate(TimeUtils.currentDate());
                            userSettings.setSecureSession(vResult.getResult());
                        }
                    }
                } catch (Exception exp) {
                    Crashlytics.logException(exp);
                    exp.printStackTrace();
                }
            }).start();

        } catch (Exception exp) {
            Crashlytics.logException(exp);
            exp.printStackTrace();
        }
    }

    /**
     * Runs on its own thread. Push info whose click is more than 6 days old is cleared first, and
     * only streams longer than 30 s are reported: 31 s is sent, 30 s is not.
     */
    private void sendStreamEvent(TrackModel song, int streamedDuration, int trackLength) {

        if (song == null)
            return;
        new Thread(() -> {

            try {
                PushStatusInfo pushStatus = userSettings.getPushStatus();
                // push info older than 6 days is dropped
                if (pushStatus != null && pushStatus.getDateClicked() != null &&
                        TimeUtils.toDays(TimeUtils.difference(pushStatus.getDateClicked(), TimeUtils.currentDateTime())) > 6) {
                    userSettings.setPushStatus((PushStatusInfo) null);
                    pushStatus = null;
                }
                if (streamedDuration > 30) {
                    HashMap<String, Object> map = new HashMap<>();

                    map.put("track", song);
                    // The push item is attached only when the pushed track ids include this track,
                    // compared without regard to letter case.
                    if (pushStatus != null && pushStatus.getTrackIDs() != null) {
                        for (String playedTrackId : pushStatus.getTrackIDs()) {
                            if (playedTrackId.equalsIgnoreCase(String.valueOf(song.getTrackInfo().getTrackId()))) {
                                map.put("pushInfo", pushStatus.getPushItem());
                                break;
                            }
                        }
                    }

                    if (userSettings.getSecureSession() != null) {
                        // preview is true when the streaming subscription's expiry is already
                        // past.
                        map.put("preview",  userSettings.getSecureSession().getSubscriptionDetails().getStreamingInfo().getWhenExpires().isBefore(TimeUtils.currentDateTime()));
                    }
                    map.put("duration", streamedDuration);
                    map.put("length", trackLength);

                    // A downloaded track counts as offline; otherwise Wi-Fi, then mobile data, is
                    // checked, and offline stays when neither is connected.
                    String mode = "offline";
                    if(song.getDownloadInfo().getIsOffline() == 1 )
                        mode = "offline";
                    else if (userSettings.isWifiConnected()) {
                        mode = "wifi";
                    } else if (userSettings.isMobileConnected()) {
                        mode = "mobile";
                    }

                    map.put("sid", userSettings.getSessionId());
                    map.put("network", mode);

                    // All three stream events use the same event code, and each also sends the
                    // duration to the Facebook event log.
                    EventTracker.trackEvent(110, map, null);
                    logEvent(streamedDuration);
                }
            } catch (Exception exp) {
                Crashlytics.logException(exp);
                exp.printStackTrace();
            }
        }).start();

    }

    /**
     * Reports radio-mode-2 listening with no length and no push info; any duration above 0 is
     * sent, unlike the 30 s floor of sendStreamEvent.
     */
    private void sendBroadcastStreamEvent(TrackModel song, int streamedDuration) {
        Log.d("Melodia player", "sendStreamedEventBroadcastStation");

        if (song == null) {
            return;
        }
        new Thread(() -> {
            try {
                HashMap<String, Object> map = new HashMap<>();
                if (userSettings.getSecureSession() != null) {
                    map.put("preview", userSettings.getSecureSession().getSubscriptionDetails().getStreamingInfo().getWhenExpires().isBefore(TimeUtils.currentDateTime()));
                }
                map.put("broadcastedRadio", song);
                map.put("duration", streamedDuration);

                String mode = "offline";
                if (song.getDownloadInfo().getIsOffline() == 1)
                    mode = "offline";
                else if (userSettings.isWifiConnected()) {
                    mode = "wifi";
                } else if (userSettings.isMobileConnected()) {
                    mode = "mobile";
                }

                map.put("sid", userSettings.getSessionId());
                map.put("network", mode);

                if (streamedDuration > 0) {
                    EventTracker.trackEvent(110, map, null);
                    logEvent(streamedDuration);
                }
            } catch (Exception exp) {
                Crashlytics.logException(exp);
                exp.printStackTrace();
            }
        }).start();
    }

    /**
     * Sends the playlist total whatever its size, even 0. The network mode here ignores downloads
     * and checks only Wi-Fi and then mobile data.
     */
    private void sendPlaylistStreamEvent(MobilePlaylist mobPlaylist, int streamedDuration) {
        if (mobPlaylist == null)
            return;

        Log.d("Melodia playlist", "sendStreamEventPlaylist");
        Log.d("Melodia playlist", "duration: " + streamedDuration);
        new Thread(() -> {

            try {

                HashMap<String, Object> map = new HashMap<>();
                map.put("metadataPlaylist", mobPlaylist);
                if (userSettings.getSecureSession() != null) {
                    map.put("preview", userSettings.getSecureSession().getSubscriptionDetails().getStreamingInfo().getWhenExpires().isBefore(TimeUtils.currentDateTime()));
                }
                map.put("duration", streamedDuration);

                String mode;
                if (userSettings.isWifiConnected()) {
                    mode = "wifi";
                } else {
                    mode = userSettings.isMobileConnected() == true ? "mobile" : "offline";
                }

                map.put("sid", userSettings.getSessionId());

                map.put("network", mode);

                EventTracker.trackEvent(110, map, null);

                logEvent(streamedDuration);
            } catch (Exception exp) {
                Crashlytics.logException(exp);
                exp.printStackTrace();
            }

        }).start();

    }

    /**
     * The duration is passed as the event's value to sum, so totals can be added up across events.
     */
    private void logEvent(int duration) {
        AppEventsLogger.newLogger(getApplicationContext()).logEvent("MediaStreamed", duration);
    }

    /**
     * Pauses without recording any history, so callers that need an End must record it themselves;
     * exceptions are logged.
     */
    private void pausePlayerSafely() {
        try {
            if (getPlayer2().isPlaying()) {
                getPlayer2().pause();
            }

        } catch (Exception exp) {
            Crashlytics.logException(exp);
            exp.printStackTrace();
        }
    }

    /**
     * End is recorded first, even when the same track is restarted. Example: at 3,200 ms it goes
     * to the previous track; at 12,000 ms peekCurrentTrack restarts the current one.
     * ignorePlayedTime forces the previous track at any position.
     */
    public void playPrevious(boolean userAction, boolean ignorePlayedTime) {
        recordPlayHistory(PlayHistoryType.End, false);

        try {
            TrackModel track;
            // within the first 5 seconds go to the other track, later restart the current one
            if (ignorePlayedTime) {

                track = queuePlayer.previousTrack(userAction);
            } else if (getPlayer2().getCurrentPosition() < 5000)
                track = queuePlayer.previousTrack(userAction);
            else
                track = queuePlayer.peekCurrentTrack();

            if (track != null) {
                playTrack(track);
            }
        } catch (Exception exp) {
            Crashlytics.logException(exp);
        }
    }

    /**
     * With repeat on, End is recorded and the same track plays again; otherwise playNext records
     * End itself and advances with forceNext false.
     */
    @Override
    public void onEnded() {
        // QueuePlayer.isRepeatOn reads the repeat-one flag; peekCurrentTrack returns the current track.
        if (queuePlayer.isRepeatOn()) {
            recordPlayHistory(PlayHistoryType.End, false);

            TrackModel queueTrack = queuePlayer.peekCurrentTrack();

            // play again
            playTrack(queueTrack);
        } else {
            logger.info("next..changed ");
            playNext(false);
        }

        Crashlytics.log("track changed");

    }

    /**
     * An error is handled like a pause: End is reported and playback paused. Radio mode 2 also
     * shows a toast, and a worker thread logs the reason with the track's download URL and id.
     */
    @Override
    public void onError(String reason) {
        Crashlytics.log(reason);

        onPlaybackEnded();

        if (queuePlayer.getQueue().getRadioMode() == 2)
            CustomToastFactory.createCustomToast(getApplicationContext(), getResources().getString(R.string.generalError), Toast.LENGTH_SHORT).show();

        new Thread(() -> {

            try {
                HashMap<String, Object> map = new HashMap<>();

                TrackModel track = CurrentPlayedItem.getInstance().getCurrentTrack();
                if (track != null) {
                    map.put("downloadurl", track.getDownloadInfo().getDownloadUrl());
                    map.put("trackid", track.getTrackInfo().getTrackId());
                }

                map.put("error", reason);

                AuthenticationService authenticationService = new AuthenticationService();
                authenticationService.logEvent("content", "song", map);
            } catch (Exception exp) {
                Crashlytics.logException(exp);
                exp.printStackTrace();
            }

        }).start();

    }

    @Override
    public void onPaused() {
        if (notificationManager != null) {
            // The notification stops being ongoing by itself once the player pauses (ExoPlayer 2.19).
            // stopForeground(false) leaves the notification showing but takes the service out of
            // the foreground while paused. onReady puts it back.
            stopForeground(false);
        }
    }

    /**
     * StartFromPause is recorded before play so the new mark is the paused position; the effects
     * are checked again, and the UI is told.
     */
    public void resumeFromPause() {
        recordPlayHistory(PlayHistoryType.StartFromPause, null);

        getPlayer2().play();

        applyEqualizerSettings();

        BusProvider.getBus().post(new TrackUpdatedEvent());
    }

    /**
     * Runs its body only on the first play of the service's life, since the timer then exists
     * until onDestroy; a preview track also triggers an extra UI refresh.
     */
    @Override
    public void onPlaying() {

        if (timer == null) {
            startHeartbeatTimer();

            TrackModel track = CurrentPlayedItem.getInstance().getCurrentTrack();
            if (track.getDownloadInfo().getIsPreview() == 1) {
                Thread t2 = new Thread(() -> BusProvider.getBus().post(new TrackUpdatedEvent()));
                t2.start();
            }
        }
    }

    /**
     * Puts the service back in the foreground with the notification captured on the first post,
     * undoing stopForeground(false) from onPaused.
     */
    @Override
    public void onReady() {
        if (this.notification != null)
            startForeground(this.notificationId, this.notification);
    }


    /**
     * Used by every pause path: End with pause true closes the playlist total, the player is
     * paused rather than stopped, and the screens are told.
     */
    public void onPlaybackEnded() {

        recordPlayHistory(PlayHistoryType.End, true);
        pausePlayerSafely();
        BusProvider.getBus().post(new TrackUpdatedEvent());

    }

    /**
     * End is recorded only while playing, since a paused track was already reported when it
     * paused.
     */
    public void replayCurrentTrack() {
        try {
            TrackModel track = queuePlayer.getCurrentTrack();
            if (track != null) {
                if (getPlayer2().isPlaying()) {
                    recordPlayHistory(PlayHistoryType.End, false);
                }

                playTrack(track);

            }
        } catch (Exception exp) {
            Crashlytics.logException(exp);
        }
    }

    public void setQueuePositionAndRepeatMode(int position, boolean repeat) {
        // sets the current position and the repeat-one flag
        queuePlayer.setPositionAndRepeatMode(position, repeat);
    }

    /**
     * An empty list is ignored. In radio mode, or when the queue had no current track, the first
     * track returned becomes current; an End with pause true is recorded if something was playing.
     */
    public void addTracksAndSetCurrent(List<TrackModel> tracks, Boolean isRadioMode) {
        try {

            if (tracks.size() <= 0)
                return;

            TrackModel track = queuePlayer.addTracks(tracks, isRadioMode);

            // Outside radio mode, an existing current track is kept and only the list is replaced.
            // Nothing here starts playback.
            if (!isRadioMode && queuePlayer.getCurrentTrack() != null)
                return;

            if (track != null) {
                if (getPlayer2().isPlaying()) {
                    recordPlayHistory(PlayHistoryType.End, true);
                }

                queuePlayer.setCurrentPlayedItem(track);
                queuePlayer.setCurrentPosition(track.getQueuePosition());

                prepareCurrentTrack();

                queuePlayer.getQueue().getRadioMode();
            }
        } catch (Exception exp) {
            Crashlytics.logException(exp);
        }
    }

    /**
     * Tells the radio service on a worker thread which station position was played; errors are
     * only logged.
     */
    private void updateRadioPlayed(final String channelId, final int channelQueuePosition) {

        try {
            Thread thread = new Thread(() -> {
                try {
                    new RadioService().updateRadio(channelId, channelQueuePosition, RadioUpdateReason.Played.name());
                }
                catch (Exception exp)
                {
                    Crashlytics.logException(exp);
                    exp.printStackTrace();
                }
            });
            thread.start();

        } catch (Exception exp) {
            Crashlytics.logException(exp);
            exp.printStackTrace();
        }

    }

    /**
     * Posts a title and message pair on the bus for a screen to show.
     */
    private void sendErrorEvent(String titleString, String errorString) {
        BusProvider.getBus().post(new StringPair(titleString, errorString));
    }

    private BroadcastReceiver noisyReceiver = new BroadcastReceiver() {
        // ACTION_AUDIO_BECOMING_NOISY arrives when output moves back to the speaker, for example
        // when headphones are unplugged; playback pauses through onPlaybackEnded so the listening
        // time is reported.
        @Override
        public void onReceive(Context context, Intent intent) {
            // Ok let's pause

            if (player != null && isPlaying())
                onPlaybackEnded();

        }
    };

    private BroadcastReceiver commandReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            // Only the "pause" command, in any letter case, is acted on, and only while a player
            // exists and is playing.
            String status = intent.getStringExtra("command");
            if (status.equalsIgnoreCase("pause")  && player != null && isPlaying())
                onPlaybackEnded();
        }
    };

    private void registerLocalReceiver() {
        // Registered with LocalBroadcastManager, so only senders inside this app can reach
        // commandReceiver.
        IntentFilter localFilter = new IntentFilter("com.fendavex.music.media.service.local.action");
        LocalBroadcastManager.getInstance(this).registerReceiver(commandReceiver, localFilter);
    }

    private void registerNoisyReceiver() {

        IntentFilter filter = new IntentFilter(AudioManager.ACTION_AUDIO_BECOMING_NOISY);

        registerReceiver(noisyReceiver, filter);

    }
}
