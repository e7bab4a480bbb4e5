/*
 * Drives the app's start screens under Robolectric against the backend that AppDriver.backend sets
 * up once for the class, and AppDriver.endProcess runs after each test. Every test begins with
 * firstLaunch, which starts SplashScreenActivity and asserts that the next activity is
 * EnterActivity. signIn then fills in that screen's login form. The tests check which activity
 * follows, or that none follows. In the second test, the relaunch within the same test shows that
 * the stored sign-in takes the app past the enter screen.
 */
package com.fendavex.music.activities;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.widget.EditText;

import com.fendavex.music.AppDriver;
import com.fendavex.music.R;
import com.fendavex.music.activities.home_section.HomeActivity;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The start: the launcher, the opt-in flow the server names, sign-in, and home. */
@RunWith(RobolectricTestRunner.class)
public class StartFlowTest {
    /**
     * Runs once before any test, so every launch in this class talks to the same backend.
     */
    @BeforeClass
    public static void backend() throws Exception {
        AppDriver.backend();
    }

    @After
    public void endProcess() throws Exception {
        AppDriver.endProcess();
    }

    @Test
    public void firstLaunchOpensTheOptInFlowThatTheServerNames() throws Exception {
        Activity enter = firstLaunch();
        // A non-null opt-in flow on EnterActivity, together with the get-started label among its
        // views, is what this test takes as the flow being shown.
        assertNotNull(((EnterActivity) enter).getOptinFlow());
        assertTrue(AppDriver.describe(enter).contains(enter.getString(R.string.lbl_get_started)));
    }

    @Test
    public void signedInUserReturnsStraightToHome() throws Exception {
        // Signing in from the first launch must reach HomeActivity within 20 seconds; the relaunch
        // then passes the splash again and must go straight to home.
        signIn(firstLaunch(), "anna@example.com", "anna1234");
        assertTrue(AppDriver.next(20000) instanceof HomeActivity);

        AppDriver.launch(SplashScreenActivity.class);
        assertTrue(AppDriver.next(20000) instanceof HomeActivity);
    }

    @Test
    public void wrongPasswordStaysOnTheLoginScreenWithItsMessage() throws Exception {
        Activity enter = firstLaunch();
        signIn(enter, "anna@example.com", "wrong");
        // Waits 3 seconds so that any activity start would have happened; null from
        // getNextStartedActivity means none was started.
        AppDriver.settle(3000);
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The dialog's view tree must hold the message for login error 10, the id
        // BackendServicesTest sees for a wrong password.
        assertTrue(AppDriver.describe(dialog.getWindow().getDecorView()).contains(enter.getString(R.string.login_id10_msg)));
    }

    private static Activity firstLaunch() throws Exception {
        AppDriver.launch(SplashScreenActivity.class);
        // Waits up to 20000 ms for the activity that the splash starts.
        Activity enter = AppDriver.next(20000);
        assertTrue(enter instanceof EnterActivity);
        return enter;
    }

    private static void signIn(Activity enter, String user, String password) throws Exception {
        // login_btn opens the form, the 300 ms settle gives it time to show before the fields are
        // filled, and loginBtn submits it.
        enter.findViewById(R.id.login_btn).performClick();
        AppDriver.settle(300);
        ((EditText) enter.findViewById(R.id.editUsername)).setText(user);
        ((EditText) enter.findViewById(R.id.editPassword)).setText(password);
        enter.findViewById(R.id.loginBtn).performClick();
    }
}
