package com.fendavex.music.activities;

import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.fendavex.music.AppDriver;
import com.fendavex.music.R;
import com.fendavex.music.activities.settings_section.SettingsActivity;
import com.fendavex.music.common.NavigationHelper;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServer;

/** The sign-in area's jobs: log out, e-mail sign-up, plans, MTN, taste maker. */
@RunWith(RobolectricTestRunner.class)
public class SignInJobsTest {
    private static StubServer server;

    @BeforeClass
    public static void backend() throws Exception {
        server = AppDriver.backend();
    }

    @After
    public void endProcess() throws Exception {
        AppDriver.endProcess();
    }

    /** Job 13: Settings' log out opens the sign-in screen, and the next launch shows it again. */
    @Test
    public void logOutThenRelaunchShowsSignIn() throws Exception {
        Activity home = AppDriver.signIn("anna@example.com", "anna1234");
        NavigationHelper.gotoActivity(home, SettingsActivity.class, false, 0);
        Activity settings = AppDriver.next(20000);
        settings.findViewById(R.id.logoutbtn).performClick();
        assertTrue(AppDriver.next(20000) instanceof EnterActivity);

        AppDriver.launch(SplashScreenActivity.class);
        Activity next = AppDriver.next(20000);
        assertTrue(String.valueOf(next), next instanceof EnterActivity);
    }
}
