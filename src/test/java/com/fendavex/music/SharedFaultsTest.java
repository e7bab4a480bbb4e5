/*
 * Checks what the two test accounts' roles show in the signed-in app under Robolectric: one
 * account's free preview has ended and the other is still in it. The first test reads the
 * per-track menu of an album row, and the second reads the account screen. Each test signs in
 * through AppDriver and moves between screens with next. It waits with settle for queued work
 * before reading what the views show.
 */
package com.fendavex.music;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.fendavex.music.activities.account_section.AccountActivity;
import com.fendavex.music.common.NavigationHelper;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/** What the stand-in's unpaid users see where the app reads their role: a track row's menu, the account screen. */
@RunWith(RobolectricTestRunner.class)
public class SharedFaultsTest {
    /**
     * The backend starts once for the class, and every test signs in against it.
     */
    @BeforeClass
    public static void backend() throws Exception {
        AppDriver.backend();
    }

    @After
    public void endProcess() throws Exception {
        // The app process ends after each test, so the next test signs in afresh.
        AppDriver.endProcess();
    }

    /** Bob's free preview has ended: his track menu has its entries, but none to make the track available offline. */
    @Test
    public void trackRowMenuOfAUserWhosePreviewEnded() throws Exception {
        Activity home = AppDriver.signIn("bob@example.com", "bob12345");
        NavigationHelper.startAlbumActivity(home, 101, "Neon Mornings", false);
        Activity album = AppDriver.next(20000);
        AppDriver.settle(2000);
        ListView tracks = album.findViewById(R.id.albumTracksList);
        // Scrolls so the first track row, past the header views, becomes the list's first child,
        // which getChildAt(0) below relies on.
        tracks.setSelection(tracks.getHeaderViewsCount());
        AppDriver.settle(300);
        // The row's action button opens its menu as a dialog.
        tracks.getChildAt(0).findViewById(R.id.actionBtn).performClick();
        AppDriver.settle(300);

        Dialog menu = ShadowDialog.getLatestDialog();
        assertTrue(menu.isShowing());
        // The dialog's text starts with the first track's title, which shows the menu belongs to
        // that row.
        assertTrue(AppDriver.describe(menu.getWindow().getDecorView()).startsWith("Morning Light\n"));
        List<String> titles = new ArrayList<>();
        ListView items = find(menu.getWindow().getDecorView(), ListView.class);
        // Reads each entry's title in adapter order.
        for (int i = 0; i < items.getAdapter().getCount(); i++)
            titles.add(((MenuItem) items.getAdapter().getItem(i)).getTitle().toString());
        // Compares the exact list in order, so an extra or moved entry fails as well.
        assertEquals(List.of("Add to queue", "Add to playlist", "Remove from collection", "Start radio", "View artist", "Share"), titles);
        assertFalse(titles.contains(album.getString(R.string.ctxGetOffline)));
    }

    /** Anna is in her free preview: the account screen shows it, its end date, and the plans to subscribe. */
    @Test
    public void accountScreenOfAUserInHerFreePreview() throws Exception {
        Activity home = AppDriver.signIn("anna@example.com", "anna1234");
        // The upgrade button on home leads to the account screen.
        home.findViewById(R.id.btnUpgrade).performClick();
        Activity account = AppDriver.next(20000);
        assertTrue(account instanceof AccountActivity);
        AppDriver.settle(3000);
        String shown = AppDriver.describe(account);
        // The newline checks that the plan label and its end-date line appear one right after the
        // other.
        assertTrue(shown.contains("Free preview\nFree preview until "));
        assertTrue(shown.contains("Your free preview ends on "));
    }

    /**
     * Searches the view tree depth first and returns the first view of the type, the root
     * included, or null if there is none.
     */
    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view))
            return type.cast(view);
        // The instanceof test in the loop condition ends the loop at once for a leaf view.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null)
                return found;
        }
        return null;
    }
}
