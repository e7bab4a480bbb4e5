/*
 * Tests the album, playlist and my-music screens end to end: playlist edits, adding an album to a
 * playlist, moving and removing tracks, removing from the collection, radio and the offline
 * switch. Before each test the StubServer restarts on the same port, so data starts as shipped.
 * Tests sign in and wait for the first library sync, act through real views and menus, then run
 * one pass of the DataCache actor's sync on its own thread. They check the server's data through
 * LibraryData. The helpers find views by their shown text, so a change to that text breaks the
 * lookup.
 */
package com.fendavex.music.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;


import com.fendavex.music.AppDriver;
import com.fendavex.music.R;
import com.fendavex.music.common.NavigationHelper;
import com.mobeta.android.dslv.DragSortListView;
import com.music.shared.Utils.CurrentPlayedItem;
import com.music.shared.Utils.TimerActorKeeper;
import com.music.shared.dal.IMusicDataDal;
import com.music.shared.ioc.Factory;
import com.music.shared.services.QueuePlayer;
import com.music.shared.settings.IUserSettings;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import app.ui.adapter.PlaylistTrackAdapter;
import app.ui.adapter.TrackListAdapter2;
import se.emilsjolander.stickylistheaders.StickyListHeadersListView;
import stubserver.LibraryData;
import stubserver.StubServer;

/** Album, playlist and library screens: playlist edits, the album's menu, my tracks. */
@RunWith(RobolectricTestRunner.class)
public class LibraryJobsTest {
    /**
     * This is the account whose server-side library most tests check.
     */
    private static final String ANNA = "anna@example.com";
    private static StubServer server;

    @BeforeClass
    public static void backend() throws Exception {
        server = AppDriver.backend();
    }

    /** Each test starts from the data set as shipped (same address, so the app's setting holds). */
    @Before
    public void freshData() throws Exception {
        // Restarting on the port the app was set up with keeps the app's server address valid
        // while the data resets.
        server = StubServer.start(server.getPort());
    }

    @After
    public void endProcess() throws Exception {
        AppDriver.endProcess();
    }

    @Test
    public void createRenameDeleteReachTheServerAfterOneSync() throws Exception {
        // Drawer entry 5 opens the playlists screen.
        Activity playlists = AppDriver.fromDrawer(signedIn(), 5);
        AppDriver.settle(1500);

        renameRoadTrip(playlists);
        AppDriver.settle(500);

        // Deletes through the row's menu, then confirms with the dialog's right button.
        menuOf(playlists, "Sunday Jazz", playlists.getString(R.string.ctxDeletePlaylist));
        ShadowDialog.getLatestDialog().findViewById(R.id.right_btn).performClick();
        AppDriver.settle(500);

        // The create entry is found by its text inside the playlists list and tapped through it.
        click(playlists.findViewById(R.id.playlistsRoot), playlists.getString(R.string.createNewPl));
        Dialog create = ShadowDialog.getLatestDialog();
        ((EditText) create.findViewById(R.id.addNewPlaylist)).setText("Gym");
        create.findViewById(R.id.ok_btn).performClick();
        AppDriver.settle(500);

        // Edits wait on the phone until a sync sends them, and this one pass must send all three.
        syncOnce();
        // After Sunday Jazz is deleted, Road Trip renamed and Gym created, exactly these two names
        // remain, in this order.
        assertEquals(List.of("Gym", "Road Trip 2"), LibraryData.playlistNames(server, ANNA));
        assertTrue("sent edits leave the phone's queue", Factory.resolve(IMusicDataDal.class).getPlaylistOfflineActions().isEmpty());
    }

    @Test
    public void aRenameOlderThanTheServersLaterEditIsNotSent() throws Exception {
        Activity playlists = AppDriver.fromDrawer(signedIn(), 5);
        AppDriver.settle(1500);
        renameRoadTrip(playlists);
        // The local rename is made first and the server's rename after it, so the server's edit is
        // the later one.
        AppDriver.settle(2000);
        LibraryData.renameOnServer(server, ANNA, "Road Trip", "Road Trip (web)");

        syncOnce();
        // The server's own later name survives the sync.
        assertTrue(LibraryData.playlistNames(server, ANNA).contains("Road Trip (web)"));
    }

    private static void renameRoadTrip(Activity playlists) throws Exception {
        menuOf(playlists, "Road Trip", playlists.getString(R.string.ctxRename));
        Dialog rename = ShadowDialog.getLatestDialog();
        ((EditText) rename.findViewById(R.id.rename_playlist)).setText("Road Trip 2");
        rename.findViewById(R.id.ok_btn).performClick();
    }

    @Test
    public void anAlbumAddedToAPlaylistReachesItAndLeavesTheCollectionAlone() throws Exception {
        Activity home = signedIn();
        NavigationHelper.startAlbumActivity(home, 101, "Neon Mornings", false);
        Activity album = AppDriver.next(20000);
        AppDriver.settle(3000);
        // The album's more button opens its menu.
        album.findViewById(R.id.imgMore).performClick();
        AppDriver.settle(300);
        click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), album.getString(R.string.ctxAddToPlaylist));
        AppDriver.settle(1000);
        // Picks the playlist in the dialog's list of all playlists.
        click(ShadowDialog.getLatestDialog().findViewById(R.id.all_playlists), "Sunday Jazz");
        AppDriver.settle(500);

        syncOnce();
        // The album's three tracks follow the playlist's own three, in album order.
        assertEquals(List.of(1013, 1014, 1016, 1001, 1002, 1003), LibraryData.playlistTracks(server, ANNA, "Sunday Jazz"));
        // Adding to a playlist leaves the album out of the collection.
        assertFalse(LibraryData.inCollection(server, ANNA, "album", 101));
    }

    @Test
    public void someoneElsesPlaylistRefusesToGoOfflineForAnUnpaidUserWhosePreviewEnded() throws Exception {
        Activity home = AppDriver.signIn("bob@example.com", "bob12345");
        // The playlist's id is read from the server, since the other account opens it.
        NavigationHelper.startPlaylistActivity(home, LibraryData.playlistId(server, ANNA, "Sunday Jazz"), "Sunday Jazz", false, false);
        Activity playlist = AppDriver.next(20000);
        AppDriver.settle(3000);
        ToggleButton offline = playlist.findViewById(R.id.offlineSwitch);
        offline.performClick();
        AppDriver.settle(300);
        // The switch stays off and a toast gives the reason.
        assertFalse(offline.isChecked());
        // describe puts a line break after the toast's text.
        assertEquals(playlist.getString(R.string.notAvailableInPreviewMode) + "\n", AppDriver.describe(ShadowToast.getLatestToast().getView()));
    }

    @Test
    public void aTrackRemovedFromMyTracksLeavesTheServersCollection() throws Exception {
        Activity myMusic = AppDriver.fromDrawer(signedIn(), 4);
        AppDriver.settle(2000);
        StickyListHeadersListView list = myMusic.findViewById(R.id.myTracksList);
        // Before the removal the headers read B and M.
        assertEquals(List.of("B", "M"), letters(list));
        trackMenu(list, "Blue Hour", myMusic.getString(R.string.ctxRemoveFromCollection));
        AppDriver.settle(1500);

        assertFalse(LibraryData.inCollection(server, ANNA, "track", 1013));
        assertFalse(AppDriver.describe(list).contains("Blue Hour"));
        // The row below moved up, and its header and fast-scroll letter with it.
        assertEquals(List.of("M"), letters(list));
    }

    @Test
    public void radioFromATrackPlaysTheTrackThenItsAlbum() throws Exception {
        Activity myMusic = AppDriver.fromDrawer(signedIn(), 4);
        AppDriver.settle(2000);
        StickyListHeadersListView list = myMusic.findViewById(R.id.myTracksList);
        // Keeps the current track so the wait below ends once radio changes it.
        Object before = CurrentPlayedItem.getInstance().getCurrentTrack();
        trackMenu(list, "Blue Hour", myMusic.getString(R.string.ctxStartRadio));
        // Read as soon as the radio plays: the stand-in's one-second tracks leave its album within seconds.
        AppDriver.settleUntil(() -> CurrentPlayedItem.getInstance().getCurrentTrack() != before, 10000);

        // A new QueuePlayer is used here only to read the queue the radio built.
        QueuePlayer queue = new QueuePlayer();
        assertEquals(1, queue.getQueue().getRadioMode());
        assertEquals("Blue Hour", queue.getTracks().get(0).getTrackInfo().getTrackName());
        // The order of the next two album tracks is not fixed, so they are compared as a set.
        assertEquals(Set.of("Slow Walk", "Velvet Night"), Set.of(queue.getTracks().get(1).getTrackInfo().getTrackName(),
                queue.getTracks().get(2).getTrackInfo().getTrackName()));
        assertEquals("Blue Hours", CurrentPlayedItem.getInstance().getCurrentTrack().getTrackInfo().getAlbumName());
    }

    @Test
    public void tracksMovedAndRemovedInEditModeReachTheServerAfterOneSync() throws Exception {
        Activity playlists = AppDriver.fromDrawer(signedIn(), 5);
        AppDriver.settle(1500);
        // Taps Road Trip's row to open its own screen.
        playlistRow(playlists, "Road Trip").performClick();
        Activity playlist = AppDriver.next(20000);
        AppDriver.settle(3000);
        playlist.findViewById(R.id.imgMore).performClick();
        AppDriver.settle(300);
        // Enters edit mode from the playlist's menu.
        click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), playlist.getString(R.string.ctxEdit));
        // What DragSortListView hands its adapter for a drag of the first row to the third, then a tap on the second row's remove.
        PlaylistTrackAdapter tracks = (PlaylistTrackAdapter) ((DragSortListView) playlist.findViewById(R.id.playlistRoot)).getInputAdapter();
        // Moves track 0 to position 2, then removes whatever then sits at position 1.
        tracks.drop(0, 2);
        tracks.remove(1);
        AppDriver.settle(300);
        View done = playlist.findViewById(R.id.btnActionBarDone);
        // Done shows only once there are edits.
        assertEquals(View.VISIBLE, done.getVisibility());
        done.performClick();
        AppDriver.settle(1000);

        syncOnce();
        // This is the server's order after the move and the removal.
        assertEquals(List.of(1004, 1001, 1010, 1020), LibraryData.playlistTracks(server, ANNA, "Road Trip"));
    }

    /** A signed-in user on home, once the library's first background sync has filled the phone. */
    private static Activity signedIn() throws Exception {
        Activity home = AppDriver.signIn(ANNA, "anna1234");
        IUserSettings settings = Factory.resolve(IUserSettings.class);
        // Polls up to 300 times, settling 100 ms each time, for the revision info the first sync
        // stores.
        for (int i = 0; i < 300 && settings.getRevisionInfo() == null; i++)
            AppDriver.settle(100);
        assertNotNull("first library sync", settings.getRevisionInfo());
        return home;
    }

    /** One pass of the library's background sync, on a thread of its own as its timer runs it. */
    private static void syncOnce() throws Exception {
        // The tick runs on its own thread as its timer would, while the loop keeps settling the
        // main thread's queue until the tick ends.
        Thread tick = new Thread(TimerActorKeeper.getInstance().getActor("DataCache").createTimerTask());
        tick.start();
        while (tick.isAlive())
            AppDriver.settle(100);
    }

    /** Each row's header in my tracks, checked against the fast-scroll letter of the row's section. */
    private static List<String> letters(StickyListHeadersListView list) {
        // The sticky list's adapter supplies both the header views and the fast-scroll sections.
        TrackListAdapter2 tracks = (TrackListAdapter2) list.getAdapter();
        List<String> letters = new ArrayList<>();
        for (int i = 0; i < tracks.getCount(); i++) {
            TextView header = tracks.getHeaderView(i, null, list).findViewById(R.id.txtHeaderLabel);
            // Each row's header must equal the section letter for its position.
            assertEquals(header.getText().toString(), tracks.getSections()[tracks.getSectionForPosition(i)]);
            letters.add(header.getText().toString());
        }
        return letters;
    }

    /** Taps the action button of the track's row in my tracks, then the menu item. */
    private static void trackMenu(StickyListHeadersListView list, String track, String item) throws Exception {
        View row = null;
        // Builds each row fresh against the wrapped list, so rows off screen are found too, and
        // keeps the first row holding the track's text.
        for (int i = 0; i < list.getAdapter().getCount() && row == null; i++)
            if (find(row = list.getAdapter().getView(i, null, list.getWrappedList()), track) == null)
                row = null;
        assertNotNull(track, row);
        // The action button's id here is actionBttn, not actionBtn.
        row.findViewById(R.id.actionBttn).performClick();
        AppDriver.settle(300);
        click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), item);
    }

    /** Taps the "more" button of the playlist row showing the name, then the menu item. */
    private static void menuOf(Activity screen, String name, String item) throws Exception {
        playlistRow(screen, name).findViewById(R.id.plMore).performClick();
        AppDriver.settle(300);
        click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), item);
    }

    /** The row of the playlists screen showing the name (scrolled to if need be). */
    private static View playlistRow(Activity screen, String name) {
        ListView list = screen.findViewById(R.id.playlistsRoot);
        View row = null;
        // Builds each row fresh, so a row out of sight is still found.
        for (int i = 0; i < list.getCount() && row == null; i++)
            if (find(row = list.getAdapter().getView(i, null, list), name) == null)
                row = null;
        assertNotNull(name, row);
        return row;
    }

    /** Taps the view showing the text: a list row through its list, anything else by its own click. */
    private static void click(View root, String text) throws Exception {
        View view = find(root, text);
        assertNotNull(text + " in\n" + AppDriver.describe(root), view);
        // Walks up from the found view; the first view whose parent is an AdapterView is the row.
        for (View v = view; v.getParent() instanceof View; v = (View) v.getParent())
            if (v.getParent() instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) v.getParent();
                int pos = list.getPositionForView(v);
                // Tries the row's own click first; if that returns false, the list's item click
                // gets the row's position and id.
                if (!v.performClick())
                    list.performItemClick(v, pos, list.getItemIdAtPosition(pos));
                AppDriver.settle(300);
                return;
            }
        // Outside a list, climbs to the nearest clickable view, as a tap on the text would reach
        // it.
        while (!view.isClickable())
            view = (View) view.getParent();
        view.performClick();
        AppDriver.settle(300);
    }

    private static View find(View view, String text) {
        // Views not VISIBLE are skipped, children included.
        if (view == null || view.getVisibility() != View.VISIBLE)
            return null;
        // Only the whole text matches, not a part of it.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText()))
            return view;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null)
                    return found;
            }
        return null;
    }
}
