/*
 * Tests the radio section and a radio deep link against a stub server shared by the class, with
 * each test starting from AppDriver.signIn and ending with AppDriver.endProcess. Screens are
 * reached through the drawer helper. Genre and recent radios are tapped by name through their
 * grids' adapters, and playback is read from the ExoPlayer behind the bound player service.
 * StandInCountry places a user in Germany to take the path where broadcast radio is not offered.
 * AppDriver.network toggles connectivity to check the drawer's offline colour.
 */
package com.fendavex.music.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.exoplayer2.MediaItem;
import com.music.shared.Utils.CurrentPlayedItem;

import com.fendavex.music.AndroidServices.Analytics.CampaignTrackingReferrer;
import com.fendavex.music.AppDriver;
import com.fendavex.music.R;
import com.fendavex.music.activities.home_section.HomeActivity;
import com.fendavex.music.activities.masterbase.PostLogedInActivity;
import com.fendavex.music.activities.radio_section.RadioSectionActivity;

import java.io.File;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubserver.StandInCountry;

/** Radio, push and links: the stations and generated radios, push and link targets. */
@RunWith(RobolectricTestRunner.class)
public class RadioPushJobsTest {
    /**
     * The server is started once for the class; its reference is not kept, since no test here
     * reads it.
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
    public void stationsTabShowsAfterSignInAndAStationPlays() throws Exception {
        Activity home = AppDriver.signIn("anna@example.com", "anna1234");
        assertTrue(home instanceof HomeActivity);
        AppDriver.settle(2000);
        // Drawer position 1 opens the radio section, as the type check confirms.
        Activity radio = drawer(home, 1);
        assertTrue(radio instanceof RadioSectionActivity);
        AppDriver.settle(3000);
        String shown = AppDriver.describe(radio);
        // The recommended title is compared upper-cased, the form in which the screen's text must
        // show it.
        assertTrue(shown.contains(radio.getString(R.string.screen_recommended_title).toUpperCase()));
        assertTrue(shown.contains("Harbour FM"));
        RecyclerView stations = radio.findViewById(R.id.rv_grid_broadcasts);
        // Clicks the first laid-out station cell; playback must then point at that station's
        // stream address.
        stations.getChildAt(0).performClick();
        AppDriver.settle(2000);
        assertTrue(playing(radio).endsWith("/media/stations/st-1.wav"));
    }

    @Test
    public void genreRadioPlaysAndIsListedAmongRecentRadios() throws Exception {
        // Broadcast radio is not offered in Germany: the section shows genres and recent radios.
        StandInCountry.set("bob@example.com", "DE");
        Activity radio = drawer(AppDriver.signIn("bob@example.com", "bob12345"), 1);
        AppDriver.settle(3000);
        // The tap matches by substring, so the first cell whose text contains Rock is the one
        // played.
        tap(radio.findViewById(R.id.gridGenres), "Rock");
        AppDriver.settle(3000);
        assertEquals("The Copper Tides", CurrentPlayedItem.getInstance().getCurrentTrack().getTrackInfo().getArtistName());
        assertTrue(playing(radio).contains("/media/tracks/"));

        // Keeps the current track object so the next play can be shown to replace it.
        Object first = CurrentPlayedItem.getInstance().getCurrentTrack();
        // Goes to Home at position 0 and back to the radio section, so the recent grid is read on
        // a newly opened screen.
        Activity again = drawer(drawer(radio, 0), 1);
        AppDriver.settle(3000);
        tap(again.findViewById(R.id.gridRecent), "Rock Radio");
        AppDriver.settle(3000);
        // A different track object must be current after the recent radio is tapped, while its
        // artist matches the first play.
        assertNotSame(first, CurrentPlayedItem.getInstance().getCurrentTrack());
        assertEquals("The Copper Tides", CurrentPlayedItem.getInstance().getCurrentTrack().getTrackInfo().getArtistName());
    }

    /** JUnit runs it first here (by name hash): BaseStartIntentActivity keeps the first app's settings in a static. */
    @Test
    public void radioLinkWhereRadioIsNotOfferedOpensHomeOnceWithItsMessage() throws Exception {
        // The install referrer hands in a radio link; broadcast radio is not offered in Germany.
        StandInCountry.set("bob@example.com", "DE");
        // The referrer is applied before sign-in, so the radio link is already pending when the
        // app starts.
        CampaignTrackingReferrer.applyReferrerParams("deeplink_type=radio&deeplink_id=st-1");
        Activity home = AppDriver.signIn("bob@example.com", "bob12345");
        assertTrue(String.valueOf(home), home instanceof HomeActivity);
        AppDriver.settle(2000);
        // No further screen may start after home: the link is dropped, not opened.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        // The message is read from the latest toast; describe ends text with a newline, hence the
        // one appended here.
        assertEquals(home.getString(R.string.radio_not_available_in_country) + "\n", AppDriver.describe(ShadowToast.getLatestToast().getView()));
    }

    @Test
    public void theNetworkGoingUnderAGenreRadioShowsTheOfflineStateUntilItComesBack() throws Exception {
        Activity radio = drawer(AppDriver.signIn("anna@example.com", "anna1234"), 1);
        AppDriver.settle(3000);
        tap(radio.findViewById(R.id.gridGenres), "Pop");
        AppDriver.settle(3000);
        assertTrue(playing(radio).contains("/media/tracks/"));

        // Cutting the network while the genre radio plays must turn the drawer's Home row to the
        // offline colour; restoring it turns the row back.
        AppDriver.network(false);
        AppDriver.settle(3000);
        assertEquals(radio.getColor(R.color.menu_item_offline_text), drawerRowColour(radio));

        AppDriver.network(true);
        AppDriver.settle(3000);
        assertEquals(radio.getColor(R.color.nav_drawer_text_color), drawerRowColour(radio));
    }

    /** The text colour of the drawer's first row (Home). */
    private static int drawerRowColour(Activity screen) {
        ListView list = screen.findViewById(R.id.nav_drawer);
        // The row is built fresh through the adapter, so its colour shows the adapter's current
        // state, not a laid-out view built earlier.
        return ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.nav_drawer_element)).getCurrentTextColor();
    }

    /** Taps the grid's radio named so. */
    private static void tap(GridView grid, String name) {
        // Cells are built through the adapter in order; the first whose description contains the
        // name gets its radio_adapter_parent clicked, and the search ends there.
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            View cell = grid.getAdapter().getView(i, null, grid);
            if (AppDriver.describe(cell).contains(name)) {
                cell.findViewById(R.id.radio_adapter_parent).performClick();
                return;
            }
        }
        // Reached only when no cell mentions the name; the test fails with that name.
        throw new AssertionError(name + " not shown");
    }

    /** The address of what the player service plays. */
    private static String playing(Activity screen) {
        // The screen must be a PostLogedInActivity with a bound service; the URI of the player's
        // current MediaItem is the address played.
        MediaItem item = ((PostLogedInActivity) screen).getBoundService().getPlayer2().getExoPlayer().getCurrentMediaItem();
        // An empty string when nothing is loaded, so the endsWith and contains checks fail instead
        // of throwing.
        return item == null ? "" : item.localConfiguration.uri.toString();
    }

    /** Taps the drawer's item at the position; returns the screen it opens. */
    private static Activity drawer(Activity screen, int position) throws Exception {
        DrawerLayout drawer = screen.findViewById(R.id.drawer_layout);
        // Opened without animation so the row can be clicked at once.
        drawer.openDrawer(GravityCompat.START, false);
        AppDriver.settle(200);
        ListView list = screen.findViewById(R.id.nav_drawer);
        // The row at the position is built through the adapter and its element clicked, rather
        // than a child laid out on screen.
        View row = list.getAdapter().getView(position, null, list);
        row.findViewById(R.id.nav_drawer_element).performClick();
        // The drawer slides shut frame by frame; the screen draws them.
        for (int i = 0; i < 60 && drawer.isDrawerVisible(GravityCompat.START); i++) {
            AppDriver.snapshot(screen, new File("target/drawer.png"));
            AppDriver.settle(20);
        }
        // Returns the screen the drawer click started.
        return AppDriver.next(20000);
    }
}
