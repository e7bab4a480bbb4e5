package com.fendavex.music.activities;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.fendavex.music.AppDriver;
import com.fendavex.music.DeviceTaskStart;
import com.fendavex.music.activities.album_section.AlbumActivity;
import com.fendavex.music.activities.home_section.HomeActivity;
import com.fendavex.music.activities.playlist_section.PlaylistActivity;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * Campaign links. Its own class: BaseStartIntentActivity keeps the settings of the first app
 * process it met in a static field, so it must meet this test's first.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = DeviceTaskStart.class)
public class CampaignLinkJobsTest {
    @BeforeClass
    public static void backend() throws Exception {
        AppDriver.backend();
    }

    @After
    public void endProcess() throws Exception {
        AppDriver.endProcess();
    }

    @Test
    public void campaignLinkLandsOnItsItemAndAnUnknownOneOnHome() throws Exception {
        assertTrue(AppDriver.signIn("anna@example.com", "anna1234") instanceof HomeActivity);
        Activity album = open(new Intent(Intent.ACTION_VIEW, Uri.parse("fendavex://open/neon-mornings?utm_medium=mail")));
        assertTrue(String.valueOf(album), album instanceof AlbumActivity);
        AppDriver.settle(2000);
        assertTrue(AppDriver.describe(album).contains("Neon Mornings"));

        Activity playlist = open(new Intent(Intent.ACTION_VIEW, Uri.parse("fendavex://open/fresh-picks")));
        assertTrue(playlist instanceof PlaylistActivity);
        AppDriver.settle(3000);
        assertTrue(AppDriver.describe(playlist).contains("Fresh Picks"));

        assertTrue(open(new Intent(Intent.ACTION_VIEW, Uri.parse("fendavex://open/no-such-campaign"))) instanceof HomeActivity);
    }

    /** The system starts the activity that takes the link; returns the screen the app opens from it. */
    private static Activity open(Intent link) throws Exception {
        // The screens under the last one opened (a task stack's home) stay where they are.
        AppDriver.settle(2000);
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) ;
        Robolectric.buildActivity(BaseStartIntentActivity.class, link).setup();
        return AppDriver.next(20000);
    }
}
