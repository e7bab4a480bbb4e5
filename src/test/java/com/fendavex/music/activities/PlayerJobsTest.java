package com.fendavex.music.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.session.MediaSession;
import android.os.Looper;
import android.os.Process;
import android.support.v4.media.session.MediaSessionCompat;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fendavex.music.AppDriver;
import com.fendavex.music.R;
import com.fendavex.music.AndroidServices.audio.PlayerService;
import com.fendavex.music.AndroidServices.audio.WidgetProvider;
import com.fendavex.music.activities.masterbase.PostLogedInActivity;
import com.fendavex.music.activities.player.PlayerActivity;
import com.fendavex.music.activities.queue_section.QueueActivity;
import com.fendavex.music.common.NavigationHelper;
import com.google.android.exoplayer2.MediaItem;
import com.music.shared.Utils.CurrentPlayedItem;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.concurrent.Callable;
import java.util.function.BooleanSupplier;

import stubserver.PlayerJobsData;
import stubserver.StubServer;

/** Jobs 46-49: the full player, the queue, media buttons, the notification and the widget, against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class PlayerJobsTest {
    private static StubServer server;
    private static PlayerService started;

    @BeforeClass
    public static void backend() throws Exception {
        server = AppDriver.backend();
    }

    @After
    public void endProcess() throws Exception {
        // The process ends: the player service stops, so that its 1-second tracks don't play on
        // into the next test's shared queue.
        if (started != null)
            started.onDestroy();
        started = null;
        AppDriver.endProcess();
    }

    @Test
    public void addToCollectionInThePlayerReachesTheServerForTheTrackShown() throws Exception {
        PostLogedInActivity album = playAlbum(AppDriver.signIn("anna@example.com", "anna1234"), 102, "City of Glass");
        pause(album.getBoundService(), () -> album.findViewById(R.id.miniPlayerPauseBttn).performClick());
        album.findViewById(R.id.openPlayerBtn).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        Activity player = AppDriver.next(10000);
        assertTrue(player instanceof PlayerActivity);
        AppDriver.settle(1000);
        String shown = ((TextView) player.findViewById(R.id.f_player_track_name_tv)).getText().toString();
        assertEquals(CurrentPlayedItem.getInstance().getTrack().getTrackInfo().getTrackName(), shown);

        player.findViewById(R.id.f_player_add_collection_big_tgl).performClick();
        AppDriver.settle(2000);

        assertTrue(shown, PlayerJobsData.collectionTrackNames(server, "anna@example.com").contains(shown));
    }

    @Test
    public void clearInTheQueueEmptiesTheServicesQueue() throws Exception {
        PostLogedInActivity album = playAlbum(AppDriver.signIn("anna@example.com", "anna1234"), 103, "Low Water");
        PlayerService service = album.getBoundService();
        assertFalse(service.getQueuePlayer().getTracks().isEmpty());
        album.findViewById(R.id.queueBtn).performClick();
        Activity queue = AppDriver.next(10000);
        assertTrue(queue instanceof QueueActivity);
        // Cleared while the player loads the next track, the player would go on to play it.
        AppDriver.settleUntil(() -> loaded(service), 10000);

        layOut(queue).findViewById(R.id.btnClear).performClick();
        AppDriver.settle(500);

        assertTrue(service.getQueuePlayer().getTracks().isEmpty());
    }

    @Test
    public void mediaButtonPausePausesThePlayer() throws Exception {
        PlayerService service = playAlbum(AppDriver.signIn("anna@example.com", "anna1234"), 104, "Rust and Rain").getBoundService();
        assertTrue(service.isPlaying());

        pause(service, () -> {
            pressMediaKey(service, KeyEvent.KEYCODE_MEDIA_PAUSE);
            return null;
        });
        assertFalse(service.isPlaying());

        int size = service.getQueuePlayer().getTracks().size();
        int before = service.getQueuePlayer().getQueue().getCurrentPlayedPosition();
        pressMediaKey(service, KeyEvent.KEYCODE_MEDIA_NEXT);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals((before + 1) % size, service.getQueuePlayer().getQueue().getCurrentPlayedPosition());
    }

    @Test
    public void miniPlayerPausesAndResumes() throws Exception {
        PostLogedInActivity album = playAlbum(AppDriver.signIn("anna@example.com", "anna1234"), 108, "Night Circuit");
        assertTrue(album.getBoundService().isPlaying());

        album.findViewById(R.id.miniPlayerPauseBttn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(album.getBoundService().isPlaying());

        // A track paused at its start is played again from the queue, which takes a moment.
        album.findViewById(R.id.miniPlayerPauseBttn).performClick();
        AppDriver.settleUntil(() -> album.getBoundService().isPlaying(), 5000);
        assertTrue(album.getBoundService().isPlaying());
    }

    @Test
    public void audioBecomingNoisyPausesThePlayer() throws Exception {
        PlayerService service = playAlbum(AppDriver.signIn("anna@example.com", "anna1234"), 109, "Quiet Rooms").getBoundService();
        assertTrue(service.isPlaying());

        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(AudioManager.ACTION_AUDIO_BECOMING_NOISY));
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(service.isPlaying());
    }

    @Test
    public void oneNotificationNextMovesOnePlaceAfterASecondAlbum() throws Exception {
        Activity home = AppDriver.signIn("anna@example.com", "anna1234");
        playAlbum(home, 105, "Blue Hours");
        PostLogedInActivity album = playAlbum(home, 106, "After the Set");
        PlayerService service = album.getBoundService();
        pause(service, () -> album.findViewById(R.id.miniPlayerPauseBttn).performClick());
        int size = service.getQueuePlayer().getTracks().size();
        int before = service.getQueuePlayer().getQueue().getCurrentPlayedPosition();

        action("NOTIFWIDGET_ACTION_NEXT").send();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals((before + 1) % size, service.getQueuePlayer().getQueue().getCurrentPlayedPosition());
    }

    @Test
    public void widgetShowsThePlayingTrackAndItsPlayPauseToggles() throws Exception {
        PlayerService service = playAlbum(AppDriver.signIn("anna@example.com", "anna1234"), 107, "Signal Path").getBoundService();
        assertTrue(service.isPlaying());

        Context app = RuntimeEnvironment.getApplication();
        // The widget shows the track playing as it is added; meanwhile that one-second track ends.
        String playing = CurrentPlayedItem.getInstance().getTrack().getTrackInfo().getTrackName();
        int id = shadowOf(AppWidgetManager.getInstance(app)).createWidget(WidgetProvider.class, R.layout.widget_layout);
        AppDriver.settle(3000);
        View widget = shadowOf(AppWidgetManager.getInstance(app)).getViewFor(id);
        assertEquals(playing, ((TextView) widget.findViewById(R.id.widget_tv_TrackName)).getText().toString());

        pause(service, () -> widget.findViewById(R.id.widget_btn_PlayPause).performClick());
        assertFalse(service.isPlaying());

        widget.findViewById(R.id.widget_btn_PlayPause).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(service.isPlaying());
    }

    /** Opens the album from home, taps its first track and waits until the player has loaded it (or a later one of the album) and plays. */
    private static PostLogedInActivity playAlbum(Activity from, int albumId, String name) throws Exception {
        NavigationHelper.startAlbumActivity(from, albumId, name, false);
        PostLogedInActivity album = (PostLogedInActivity) AppDriver.next(20000);
        AppDriver.settle(2000);
        BooleanSupplier playing = () -> album.getBoundService().isPlaying() && CurrentPlayedItem.getInstance().getTrack() != null
                && String.valueOf(CurrentPlayedItem.getInstance().getTrack().getTrackInfo().getAlbumName()).equals(name) && loaded(album.getBoundService());
        // The stand-in's album plays for three seconds: a slow first start may find it over, and the user taps again.
        for (int tap = 0; tap < 3 && !playing.getAsBoolean(); tap++) {
            row(layOut(album), 0).performClick();
            started = album.getBoundService();
            AppDriver.settleUntil(playing, 10000);
        }
        return album;
    }

    /**
     * Whether the player has loaded the track the queue is at. The stand-in's tracks last a second:
     * as one ends the queue moves on, and the player loads the next track (to play it) a moment later.
     */
    private static boolean loaded(PlayerService service) {
        MediaItem item = service.getPlayer2().getExoPlayer().getCurrentMediaItem();
        return item != null && item.localConfiguration.uri.getPath().endsWith("/" + CurrentPlayedItem.getInstance().getTrackId() + ".wav");
    }

    /**
     * Pauses with the press, pressed again if a track ending as it came was handed over to the
     * next one, which then plays: until the player holds the queue's track, paused.
     */
    private static void pause(PlayerService service, Callable<?> press) throws Exception {
        for (long end = System.currentTimeMillis() + 10000; (service.isPlaying() || !loaded(service)) && System.currentTimeMillis() < end; AppDriver.settle(100))
            if (service.isPlaying())
                press.call();
    }

    /**
     * A headset key or the lock screen's button: the system hands the key to the app's media
     * session through the session's callback binder, which Robolectric leaves unjoined.
     */
    private static void pressMediaKey(PlayerService service, int keyCode) throws Exception {
        Field field = PlayerService.class.getDeclaredField("mediaSession");
        field.setAccessible(true);
        MediaSession session = (MediaSession) ((MediaSessionCompat) field.get(service)).getMediaSession();
        field = MediaSession.class.getDeclaredField("mCbStub");
        field.setAccessible(true);
        Object binder = field.get(session);
        Intent key = new Intent(Intent.ACTION_MEDIA_BUTTON).putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        for (Method method : binder.getClass().getMethods())
            if (method.getName().equals("onMediaButton")) {
                Class<?>[] types = method.getParameterTypes();
                Object[] args = new Object[types.length];
                for (int i = 0; i < types.length; i++)
                    args[i] = types[i] == String.class ? service.getPackageName() : types[i] == int.class ? (Object) Process.myUid() : types[i] == Intent.class ? key : null;
                method.invoke(binder, args);
            }
    }

    /** The posted player notification's action with the given name. */
    private static android.app.PendingIntent action(String name) {
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(manager).getNotification(55);
        for (Notification.Action action : notification.actions)
            if (name.contentEquals(action.title))
                return action.actionIntent;
        throw new AssertionError("no action " + name);
    }

    /** Lays the screen out on a tall display so that list rows exist. */
    private static View layOut(Activity activity) {
        View root = activity.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 1600);
        return root;
    }

    private static View row(View view, int position) {
        if (view.getId() == R.id.i_album_track_parent && Integer.valueOf(position).equals(view.getTag()))
            return view;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = row(((ViewGroup) view).getChildAt(i), position);
                if (found != null)
                    return found;
            }
        return null;
    }
}
