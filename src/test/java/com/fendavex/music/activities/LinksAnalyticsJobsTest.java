/*
 * Drives the app through Robolectric the way a user would meet three features. First, a push
 * message handed to the app's messaging service should post a notification with a picture, and
 * tapping it should open the player on the track the message names. Second, analytics events
 * should show up in StandInEvents, including one raised while the server is stopped and sent only
 * after the server restarts and a connectivity broadcast arrives. Third, a forced-update dialog's
 * OK button should open a market link. The backend is started once for the class, and each test
 * ends with AppDriver.endProcess.
 */
package com.fendavex.music.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.util.Base64;

import com.fendavex.music.AppDriver;
import com.fendavex.music.DeviceTaskStart;
import com.fendavex.music.R;
import com.fendavex.music.activities.home_section.HomeActivity;
import com.fendavex.music.activities.player.PlayerActivity;
import com.fendavex.music.common.Broadcasts.MyFcmBroadcastReceiver;
import com.google.firebase.messaging.RemoteMessage;
import com.music.shared.Utils.CurrentPlayedItem;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.nio.charset.StandardCharsets;

import stubserver.StandInEvents;
import stubserver.StubServer;

/** Push notifications, links, analytics and the version gate, each from where the user meets it. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = DeviceTaskStart.class)
public class LinksAnalyticsJobsTest {
    @BeforeClass
    public static void backend() throws Exception {
        AppDriver.backend();
    }

    @After
    public void endProcess() throws Exception {
        AppDriver.endProcess();
    }

    @Test
    public void trackPushShowsItsPictureAndOpensThePlayerOnItsTrack() throws Exception {
        // The push has to reach a signed-in user, so the test first checks that sign-in lands on
        // HomeActivity.
        assertTrue(AppDriver.signIn("anna@example.com", "anna1234") instanceof HomeActivity);
        // Track id 1004 in Parameters is the id the last assertion expects the player to have
        // loaded.
        String push = "{\"Uid\":\"u-1\",\"Topic\":\"marketing\",\"SubTopic\":\"track\",\"NotificationId\":\"n-32\","
                + "\"Parameters\":[\"1004\",\"Glass Towers\",\"New from Nova Lane\"]}";
        Bundle data = new Bundle();
        // The message carries the app's own gcm_sender_id resource as its sender.
        data.putString("from", RuntimeEnvironment.getApplication().getString(R.string.gcm_sender_id));
        // The JSON is encoded as UTF-8 bytes and then Base64 with NO_WRAP, so the encoded string
        // has no line breaks.
        data.putString("message", Base64.encodeToString(push.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP));
        // Firebase hands the message to the app's messaging service.
        Robolectric.buildService(MyFcmBroadcastReceiver.class).create().get().onMessageReceived(new RemoteMessage(data));
        Notification shown = null;
        // Polls up to 100 times, with a settle(100) before each look, for the notification with id
        // 222; if it never appears, shown stays null and assertNotNull fails.
        for (int i = 0; i < 100 && shown == null; i++) {
            AppDriver.settle(100);
            shown = shadowOf((NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(222);
        }
        assertNotNull(shown);
        // A non-null large icon shows that the message's picture was attached to the notification.
        assertNotNull(shown.getLargeIcon());

        // The user taps it: the system opens the link's activity.
        Intent link = shadowOf(shown.contentIntent).getSavedIntent();
        // open first drains activities started earlier, so that AppDriver.next returns the screen
        // that was opened from the link.
        Activity player = open(link);
        assertTrue(player instanceof PlayerActivity);
        // Gives the player time to load the track before CurrentPlayedItem is read.
        AppDriver.settle(3000);
        assertEquals(1004, CurrentPlayedItem.getInstance().getCurrentTrack().getTrackInfo().getTrackId());
    }

    @Test
    public void eventsReachTheStandInAndQueuedOnesAreFlushedWhenTheNetworkReturns() throws Exception {
        AppDriver.launch(SplashScreenActivity.class);
        // The screen that follows the splash is the entry screen whose login views are used below.
        Activity enter = AppDriver.next(20000);
        AppDriver.settle(2000);
        // This event is recorded while the server is still reachable.
        assertTrue(StandInEvents.tracked("SubscriptionFlowResponse"));

        // The server can't be reached: a failed sign-in's event is kept on the phone.
        int port = StubServer.get().getPort();
        StubServer.stop();
        // The login button opens the form, and the fields and the submit button are then looked up
        // on the same activity.
        enter.findViewById(R.id.login_btn).performClick();
        AppDriver.settle(300);
        ((android.widget.EditText) enter.findViewById(R.id.editUsername)).setText("anna@example.com");
        ((android.widget.EditText) enter.findViewById(R.id.editPassword)).setText("anna1234");
        enter.findViewById(R.id.loginBtn).performClick();
        AppDriver.settle(5000);

        // The server is back, but queued events are expected to go out only once the connectivity
        // broadcast is sent.
        StubServer.start(port);
        Application app = RuntimeEnvironment.getApplication();
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // Waits up to 50 rounds of settle(100) for the queued LoginFailure event to arrive.
        for (int i = 0; i < 50 && !StandInEvents.tracked("LoginFailure"); i++)
            AppDriver.settle(100);
        assertTrue(StandInEvents.tracked("LoginFailure"));
    }

    @Test
    public void forcedUpdateOkOpensTheStore() throws Exception {
        StubServer server = StubServer.get();
        // A latest version above the app's own, together with release type 3, is what this test
        // expects to bring up the forced-update dialog.
        server.data.latestVersion = "99.0";
        server.data.latestReleaseType = 3;
        try {
            Activity splash = AppDriver.launch(SplashScreenActivity.class);
            Dialog dialog = null;
            for (int i = 0; i < 100 && dialog == null; i++) {
                AppDriver.settle(100);
                dialog = ShadowDialog.getLatestDialog();
            }
            assertNotNull(dialog);
            // generic_dialog_btn is the button the test treats as the dialog's OK.
            dialog.findViewById(R.id.generic_dialog_btn).performClick();
            // The store intent is read from the splash activity's own started-activity queue.
            Intent store = shadowOf(splash).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, store.getAction());
            assertEquals("market", store.getData().getScheme());
            // After OK, the splash is expected to close instead of carrying on into the app.
            assertTrue(splash.isFinishing());
        } finally {
            // The server object outlives this test, so the default values are put back even if an
            // assertion fails.
            server.data.latestVersion = null;
            server.data.latestReleaseType = 2;
        }
    }

    /** The system starts the activity that takes the link; returns the screen the app opens from it. */
    private static Activity open(Intent link) throws Exception {
        // The screens under the last one opened (a task stack's home) stay where they are.
        AppDriver.settle(2000);
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) ;
        // setup() takes BaseStartIntentActivity through create, start and resume with the link as
        // its intent, as the system would.
        Robolectric.buildActivity(BaseStartIntentActivity.class, link).setup();
        return AppDriver.next(20000);
    }
}
