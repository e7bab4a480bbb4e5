/*
 * Tests the settings screen's jobs against a stub server shared by the class, with DeviceEqualizer
 * installed as a Robolectric shadow for the equalizer test. Each test signs in through
 * openSettings, clicks an item and checks where it lands. That can be the mail the server
 * recorded, the dialogs shown, a loaded web page, the bound player service's effects, or the
 * account screen's rows and the carrier session state read through PaidSessions. One test reroutes
 * a server endpoint, then restarts the server on the same port and replaces the shared server
 * field for the tests after it.
 */
package com.fendavex.music.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.ToggleButton;

import com.fendavex.music.AndroidServices.audio.PlayerService;
import com.fendavex.music.AppDriver;
import com.fendavex.music.R;
import com.fendavex.music.activities.account_section.AccountActivity;
import com.fendavex.music.activities.browser_section.BrowserActivity;
import com.fendavex.music.activities.masterbase.PostLogedInActivity;
import com.fendavex.music.activities.settings_section.EqualizerActivity;
import com.fendavex.music.activities.settings_section.SettingsActivity;
import com.fendavex.music.common.NavigationHelper;
import com.fendavex.music.dialogs.LoadingDialog;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import stubserver.PaidSessions;
import stubserver.StubServer;

/** Settings, equalizer and account jobs, from the drawer's Settings item. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = DeviceEqualizer.class)
public class SettingsAccountJobsTest {
    /**
     * Replaced when a test restarts the server, so tests read this field at use rather than
     * keeping their own copy.
     */
    private static StubServer server;

    @BeforeClass
    public static void backend() throws Exception {
        server = AppDriver.backend();
    }

    @After
    public void endProcess() throws Exception {
        AppDriver.endProcess();
    }

    @Test
    public void passwordReminderReachesTheStandIn() throws Exception {
        Activity settings = openSettings("anna@example.com", "anna1234");
        settings.findViewById(R.id.retrievePass).performClick();
        AppDriver.settle(3000);
        // The server's mail to the address must hold the account's password in its text.
        assertTrue(server.data.sentTo("anna@example.com").contains("Your password is anna1234"));
    }

    @Test
    public void aPasswordReminderThatFailsTakesItsSpinnerDown() throws Exception {
        Activity settings = openSettings("anna@example.com", "anna1234");
        // The reminder's address is not found on the server.
        server.route("/services/mobile/authenticationservice.svc/remindpassword", r -> null);
        // The route set just above answers null for the reminder call; the finally replaces the
        // server even when the assertion fails.
        try {
            settings.findViewById(R.id.retrievePass).performClick();
            AppDriver.settle(3000);
            // Once the failed request is handled, no LoadingDialog may still be showing.
            assertFalse(ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof LoadingDialog && d.isShowing()));
        } finally {
            // Starts a new server on the same port so the null route does not reach later tests,
            // and points the field at the new instance.
            server = StubServer.start(server.getPort());
        }
    }

    @Test
    public void termsOpenTheStandInsPage() throws Exception {
        Activity settings = openSettings("bob@example.com", "bob12345");
        settings.findViewById(R.id.conditions).performClick();
        Activity browser = AppDriver.next(20000);
        assertTrue(browser instanceof BrowserActivity);
        // The browser's WebView is found depth-first from the decor view; its shadow reports the
        // last URL it was asked to load.
        String url = shadowOf(findWebView(browser.getWindow().getDecorView())).getLastLoadedUrl();
        assertTrue(url, url.startsWith(server.getBaseUrl() + "/app2/docs/mobile/"));
        // The page is fetched straight from that URL to check its content.
        try (InputStream page = new URL(url).openStream()) {
            assertTrue(new String(page.readAllBytes(), StandardCharsets.UTF_8).contains("Terms and conditions"));
        }
    }

    @Test
    public void turningTheEqualizerOnEnablesThePlayersEffects() throws Exception {
        Activity settings = openSettings("carla@example.com", "carla123");
        settings.findViewById(R.id.txtOpenEqualizer).performClick();
        Activity equalizer = AppDriver.next(20000);
        assertTrue(equalizer instanceof EqualizerActivity);
        AppDriver.settle(1000);
        PlayerService player = ((PostLogedInActivity) equalizer).getBoundService();
        // Before the toggle is set, the player's equalizer is off.
        assertFalse(player.getEqualizer().getEnabled());

        ((ToggleButton) equalizer.findViewById(R.id.btnActivateEq)).setChecked(true);
        AppDriver.settle(500);
        // Setting the toggle turns on both the equalizer and the bass boost of the same bound
        // service.
        assertTrue(player.getEqualizer().getEnabled());
        assertTrue(player.getBassBoost().getEnabled());
        // The bass bar's maximum is 1000.
        assertEquals(1000, ((android.widget.SeekBar) equalizer.findViewById(R.id.seekBass)).getMax());
    }

    @Test
    public void accountScreenListsThePlansForAnUnpaidUser() throws Exception {
        Activity settings = openSettings("anna@example.com", "anna1234");
        settings.findViewById(R.id.txtViewAccount).performClick();
        Activity account = AppDriver.next(20000);
        assertTrue(account instanceof AccountActivity);
        AppDriver.settle(3000);
        ListView plans = account.findViewById(R.id.listOfPlans);
        StringBuilder rows = new StringBuilder();
        // Rows are built through the adapter, so every plan is described whether it is laid out or
        // not.
        for (int i = 0; i < plans.getAdapter().getCount(); i++)
            rows.append(AppDriver.describe(plans.getAdapter().getView(i, null, plans)));
        assertTrue(rows.toString(), rows.toString().contains("Premium"));
        // The screen must also show the noProviderActive text.
        assertTrue(AppDriver.describe(account).contains(account.getString(R.string.noProviderActive)));
    }

    @Test
    public void mtnUsersAccountShowsItsStatusAndCancels() throws Exception {
        Activity settings = openSettings("maria@example.com", "maria123");
        settings.findViewById(R.id.txtViewAccount).performClick();
        Activity account = AppDriver.next(20000);
        AppDriver.settle(3000);
        // maria's account opens on the carrier's free-trial-active status.
        assertTrue(AppDriver.describe(account).contains(account.getString(R.string.MtnFreeTrialActiveTitle)));

        // unpaid: the button offers the SMS activation instead of cancelling
        account.findViewById(R.id.actionBtn).performClick();
        AppDriver.settle(2000);
        // The first tap, while unpaid, must leave the carrier bundle uncancelled.
        assertFalse(PaidSessions.carrierBundleCancelled(server, "maria@example.com"));

        // Granting a paid session on the server and then refreshing makes the same button cancel
        // the bundle.
        PaidSessions.grant(server, "maria@example.com");
        account.findViewById(R.id.btnRefresh).performClick();
        AppDriver.settle(3000);
        account.findViewById(R.id.actionBtn).performClick();
        AppDriver.settle(5000);
        // After the second tap the server records the cancellation and the screen shows the
        // cancelled title.
        assertTrue(PaidSessions.carrierBundleCancelled(server, "maria@example.com"));
        String shown = AppDriver.describe(account);
        assertTrue(shown, shown.contains(account.getString(R.string.MtnFreeTrialCancelledTitle)));
    }

    /**
     * Depth-first: returns the view itself when it is a WebView, else the first WebView among its
     * children in order, or null.
     */
    private static WebView findWebView(View view) {
        if (view instanceof WebView)
            return (WebView) view;
        if (view instanceof android.view.ViewGroup)
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                WebView found = findWebView(((android.view.ViewGroup) view).getChildAt(i));
                if (found != null)
                    return found;
            }
        return null;
    }

    /** Signs in and opens Settings as the drawer's Settings item does once the drawer has closed. */
    static Activity openSettings(String user, String password) throws Exception {
        Activity home = AppDriver.signIn(user, password);
        // Opens SettingsActivity directly through NavigationHelper; whatever AppDriver.next yields
        // after that is what callers use as the settings screen.
        NavigationHelper.gotoActivity(home, SettingsActivity.class, false, 0);
        return AppDriver.next(20000);
    }
}
