/*
 * Opens the share-link screen the way another app would: by explicit class name, with a VIEW link
 * and a name extra. It checks that the screen toasts the name for a readable link and goes home
 * for one it cannot read. The helper first asserts the package manager resolves the intent to an
 * exported activity, then builds and sets up that activity directly with Robolectric.
 */
package com.fendavex.music.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.widget.Toast;

import com.fendavex.music.AppDriver;
import com.fendavex.music.activities.home_section.HomeActivity;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The Facebook share-link screen, opened by name by the app that shares the link. */
@RunWith(RobolectricTestRunner.class)
public class FbShareIntentActivityTest {
    @BeforeClass
    public static void backend() throws Exception {
        AppDriver.backend();
    }

    @After
    public void endProcess() throws Exception {
        AppDriver.endProcess();
    }

    @Test
    public void showsTheSharedNameAndGoesHomeWhenTheLinkCannotBeRead() throws Exception {
        AppDriver.signIn("anna@example.com", "anna1234");

        // A readable link shows the shared name as a toast.
        Activity share = open("https://www.facebook.com/fendavex/isalbum/101", "Neon Mornings");
        assertEquals("Neon Mornings", AppDriver.describe(ShadowToast.getLatestToast().getView()).trim());
        // No further activity starts within half a second.
        assertEquals(null, AppDriver.next(500));

        // A link without the expected path sends the user to home.
        open("fendavex:isalbum", "Neon Mornings");
        assertTrue(AppDriver.next(5000) instanceof HomeActivity);
    }

    /** A VIEW intent addressed by name, as the sharing app sends it: only an exported activity can take it. */
    private static Activity open(String link, String name) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link))
                .setClassName(RuntimeEnvironment.getApplication().getPackageName(), FbShareIntentActivity.class.getName())
                .putExtra("name", name);
        // Resolves by the class name set on the intent, so the activity's manifest entry decides
        // the result.
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0);
        assertTrue(info.activityInfo.exported);
        // setup takes the activity through create, start and resume.
        return Robolectric.buildActivity(FbShareIntentActivity.class, intent).setup().get();
    }
}
