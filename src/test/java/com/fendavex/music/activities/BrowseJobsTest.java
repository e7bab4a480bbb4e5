/*
 * Exercises the browse and search screens through their real views: charts with a genre filter,
 * new releases narrowed by genres, genre and mood screens, paging of long lists, the home feed and
 * search suggestions. Each test signs in, moves between screens with AppDriver, and compares what
 * is shown with what BrowseJobsData works out from the shared StubServer. Paging is driven by
 * scrolling to the last row and then calling the fragment's scroll listener with the idle state.
 * Tests that filter by genre first force the data cache actor's genre sync by moving its
 * last-update stamp back.
 */
package com.fendavex.music.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import com.fendavex.music.AndroidServices.actors.DataCacheActor;
import com.fendavex.music.AppDriver;
import com.fendavex.music.R;
import com.fendavex.music.activities.genre_section.GenreActivity;
import com.fendavex.music.activities.mood_section.fragments.MoodDetails;
import com.fendavex.music.activities.more_items_section.fragments.MoreTracks;
import com.music.shared.Utils.TimeUtils;
import com.music.shared.Utils.TimerActorBase;
import com.music.shared.Utils.TimerActorKeeper;
import com.music.shared.model.application.AlbumSuggestion;
import com.music.shared.model.application.GenreFilterInfo;
import com.music.shared.model.application.GenresAndMoodsModel;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.List;

import stubserver.BrowseJobsData;
import stubserver.StubServer;

/** Home, browse and search: charts, the genre screen, "see all" paging, feed cards. */
@RunWith(RobolectricTestRunner.class)
public class BrowseJobsTest {
    /**
     * Set once for the class and handed to BrowseJobsData, so expected values come from the same
     * backend the app talks to.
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
    public void chartsShowTheFirstChartTracksAndAGenreFilterNarrowsThem() throws Exception {
        Activity home = AppDriver.signIn("anna@example.com", "anna1234");
        // The genre filter needs the genre list, which the cache only fetches in its delayed sync,
        // so that sync is forced before browse opens.
        genreSyncAfter110Minutes();
        // Drawer entry 2 opens browse; the pager's second page holds the charts.
        Activity browse = AppDriver.fromDrawer(home, 2);
        ((ViewPager) browse.findViewById(R.id.master_content)).setCurrentItem(1);
        AppDriver.settle(3000);
        ListView chart = browse.findViewById(R.id.topTracksList);
        // A null genre stands for the unfiltered chart.
        assertChart(browse, chart, BrowseJobsData.chart(server, null));

        // The filter button is looked up within the chart list's own views.
        chart.findViewById(R.id.btnGenreFilter).performClick();
        ListView genres = browse.findViewById(R.id.genresList);
        // Taps the row whose genre is named Jazz; performItemClick with a null view calls the item
        // click listener with position and id both i.
        for (int i = 0; i < genres.getAdapter().getCount(); i++)
            if (((GenreFilterInfo) genres.getAdapter().getItem(i)).getInfo().getName().equals("Jazz"))
                genres.performItemClick(null, i, i);
        AppDriver.settle(3000);
        assertChart(browse, chart, BrowseJobsData.chart(server, "Jazz"));
        // After the choice, the filter button shows the genre's name.
        assertEquals("Jazz", ((TextView) chart.findViewById(R.id.btnGenreFilter)).getText().toString());
    }

    @Test
    public void newReleasesNarrowToTheGenresPickedInTheFilter() throws Exception {
        Activity home = AppDriver.signIn("anna@example.com", "anna1234");
        genreSyncAfter110Minutes();
        Activity browse = AppDriver.fromDrawer(home, 2);
        ((ViewPager) browse.findViewById(R.id.master_content)).setCurrentItem(2);
        // The pager's third page holds the new releases grid.
        AppDriver.settle(3000);
        AdapterView<?> releases = browse.findViewById(R.id.gridViewNewReleases);
        // The first Pop album is present before filtering, so its absence afterwards shows the
        // filter took effect.
        assertTrue(rows(releases).contains(BrowseJobsData.albums(server, "Pop").get(0)));

        releases.findViewById(R.id.btnGenreFilter).performClick();
        ListView genres = browse.findViewById(R.id.genresList);
        for (int i = 0; i < genres.getAdapter().getCount(); i++) {
            GenreFilterInfo genre = (GenreFilterInfo) genres.getAdapter().getItem(i);
            // Toggles both the entry with filter id 0 and the Jazz entry, each through a freshly
            // built row view's toggle button.
            if (genre.getFilterID() == 0 || genre.getInfo().getName().equals("Jazz"))
                genres.getAdapter().getView(i, null, genres).findViewById(R.id.btnGenreToggle).performClick();
        }
        // The choice applies only when Done is tapped.
        browse.findViewById(R.id.btnFilterBarDone).performClick();
        AppDriver.settle(3000);
        for (String album : BrowseJobsData.albums(server, "Jazz"))
            assertTrue(album, rows(releases).contains(album));
        assertFalse(rows(releases).contains(BrowseJobsData.albums(server, "Pop").get(0)));
    }

    @Test
    public void aGenreTapOpensTheGenreScreenWithThatGenresAlbums() throws Exception {
        // Opens the genres grid and taps Jazz; the returned activity is the screen that tap
        // started.
        Activity genre = openFromGenres("Jazz");
        assertTrue(genre instanceof GenreActivity);
        AppDriver.settle(3000);
        for (String album : BrowseJobsData.albums(server, "Jazz"))
            assertTrue(album, AppDriver.describe(genre).contains(album));

        // The more-albums button opens a separate screen that must list the same albums.
        genre.findViewById(R.id.btnMoreAlbums).performClick();
        Activity more = AppDriver.next(20000);
        AppDriver.settle(3000);
        for (String album : BrowseJobsData.albums(server, "Jazz"))
            assertTrue(album, AppDriver.describe(more).contains(album));
    }

    @Test
    public void seeAllSongsPagesPastTwenty() throws Exception {
        Activity home = AppDriver.signIn("anna@example.com", "anna1234");
        // The search box's first child is its text field.
        EditText box = (EditText) ((ViewGroup) home.findViewById(R.id.searchbox)).getChildAt(0);
        box.setText("a");
        // The search editor action is what the keyboard's search key sends; it opens the results
        // screen.
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        Activity search = AppDriver.next(20000);
        AppDriver.settle(3000);
        // The More button of the songs section opens the full song list.
        search.findViewById(R.id.songResultsLayout).findViewById(R.id.btnMore).performClick();
        Activity more = AppDriver.next(20000);
        AppDriver.settle(3000);
        ListView songs = more.findViewById(R.id.SearchTracksList);
        // The first page holds 20 songs, with header views left out of the count.
        assertEquals(20, songs.getCount() - songs.getHeaderViewsCount());

        // The user scrolls to the end of the list; the list reports the scroll at rest.
        songs.setSelection(songs.getCount() - 1);
        // Lets the list lay out at its new position before the idle state is reported.
        AppDriver.settle(500);
        // Sends the idle call to each MoreTracks fragment the activity holds, as the list would
        // after a scroll comes to rest.
        for (Object f : ((FragmentActivity) more).getSupportFragmentManager().getFragments())
            if (f instanceof MoreTracks)
                ((MoreTracks) f).onScrollStateChanged(songs, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        AppDriver.settle(3000);
        // More than 20 rows means the next page was fetched and appended.
        assertTrue(songs.getCount() - songs.getHeaderViewsCount() > 20);
    }

    @Test
    public void aFollowersFeedCardOffersNoSelfFollow() throws Exception {
        Activity home = AppDriver.signIn("anna@example.com", "anna1234");
        AppDriver.settle(3000);
        View root = home.getWindow().getDecorView();
        // Finds the feed card whose follow line reads the followed-you text, then takes that
        // card's actor name.
        String follower = ((TextView) inRow(root, R.id.txtFollow, home.getString(R.string.followYou), R.id.txtActorName)).getText().toString();
        // The server confirms the follow relation between the two accounts before the tap.
        assertTrue(BrowseJobsData.follows(server, "anna", follower));

        // Taps the follow button on the same card.
        inRow(root, R.id.txtFollow, home.getString(R.string.followYou), R.id.btnFollowUser).performClick();
        AppDriver.settle(2000);
        // The tap must not create a relation of the account to itself, and the relation checked
        // true before must read false after.
        assertFalse(BrowseJobsData.follows(server, "anna", "anna"));
        assertFalse(BrowseJobsData.follows(server, "anna", follower));
    }

    @Test
    public void theFeedPagesAsTheUserScrollsDown() throws Exception {
        Activity home = AppDriver.signIn("anna@example.com", "anna1234");
        AppDriver.settle(3000);
        RecyclerView feed = home.findViewById(R.id.feedRoot);
        // The feed's first page holds 20 items.
        assertEquals(20, feed.getAdapter().getItemCount());
        // Five scrolls of 5000 px, each given time to load a page, bring the count up to the whole
        // feed.
        for (int i = 0; i < 5; i++) {
            feed.scrollBy(0, 5000);
            AppDriver.settle(600);
        }
        assertEquals(BrowseJobsData.feedSize(server, "anna"), feed.getAdapter().getItemCount());
    }

    @Test
    public void recommendedPlaylistsOpenTheTappedPlaylist() throws Exception {
        Activity browse = AppDriver.fromDrawer(AppDriver.signIn("anna@example.com", "anna1234"), 2);
        AppDriver.settle(3000);
        AdapterView<?> grid = browse.findViewById(R.id.gridRecommended);
        // A null mood stands for the recommended playlists.
        for (String name : BrowseJobsData.playlists(server, null))
            assertTrue(name, rows(grid).contains(name));
        // Taps the cover in the grid row whose name reads Deep Focus.
        inRow(grid, R.id.txtAlbumItemName, "Deep Focus", R.id.imgAlbumCover).performClick();
        Activity playlist = AppDriver.next(20000);
        AppDriver.settle(3000);
        assertTrue(AppDriver.describe(playlist).contains("Deep Focus"));
    }

    @Test
    public void aMoodTapShowsThatMoodsPlaylists() throws Exception {
        Activity mood = openFromGenres("Chill");
        AppDriver.settle(3000);
        for (String name : BrowseJobsData.playlists(server, "Chill"))
            assertTrue(name, AppDriver.describe(mood).contains(name));
    }

    @Test
    public void aMoodsPlaylistsPagePastTwentyLeavingNoneOut() throws Exception {
        Activity mood = openFromGenres("Focus");
        AppDriver.settle(3000);
        AbsListView grid = mood.findViewById(R.id.md_gridview);

        // The user scrolls to the end of the grid; the grid reports the scroll at rest.
        grid.setSelection(grid.getCount() - 1);
        AppDriver.settle(500);
        // This is the same idle-scroll call as in the song paging test, made here on each
        // MoodDetails fragment.
        for (Object f : ((FragmentActivity) mood).getSupportFragmentManager().getFragments())
            if (f instanceof MoodDetails)
                ((MoodDetails) f).onScrollStateChanged(grid, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        AppDriver.settle(3000);
        // Every playlist of the mood must be in the grid, those past the first page included.
        for (String name : BrowseJobsData.playlists(server, "Focus"))
            assertTrue(name, rows(grid).contains(name));
    }

    @Test
    public void aTypedWordSuggestsAnAlbumThatOpensOnTap() throws Exception {
        Activity home = AppDriver.signIn("anna@example.com", "anna1234");
        // The search menu action brings up the search box on home.
        shadowOf(home).clickMenuItem(R.id.action_search);
        ViewGroup box = home.findViewById(R.id.searchbox);
        ((EditText) box.getChildAt(0)).setText("Neon");
        AppDriver.settle(3000);
        // The box's second child is its suggestion list, which is filled after typing and
        // settling.
        ListView suggestions = (ListView) box.getChildAt(1);
        for (int i = 0; i < suggestions.getAdapter().getCount(); i++)
            if (suggestions.getAdapter().getItem(i) instanceof AlbumSuggestion)
                suggestions.performItemClick(null, i, i);
        Activity album = AppDriver.next(20000);
        AppDriver.settle(3000);
        assertTrue(AppDriver.describe(album).contains("Neon Mornings"));
    }

    /** The chart's first track heads the tab; the rest fill the list below it. */
    private static void assertChart(Activity browse, ListView chart, List<String> expected) {
        // The first expected track shows in the tab's heading, outside the list.
        assertEquals(expected.get(0), ((TextView) browse.findViewById(R.id.txtTopTrackName)).getText().toString());
        int rows = chart.getAdapter().getCount() - chart.getHeaderViewsCount();
        // At most 20 tracks show and one of them is the heading, so the list holds min(size, 20) -
        // 1 rows: 25 expected gives 19 rows, and 8 gives 7.
        assertEquals(Math.min(expected.size(), 20) - 1, rows);
        for (int i = 0; i < rows; i++)
            assertTrue(AppDriver.describe(chart.getAdapter().getView(i + chart.getHeaderViewsCount(), null, chart)).contains(expected.get(i + 1)));
    }

    /**
     * The genre sync of the data cache actor first runs about 110 minutes after the app starts:
     * the clock is moved on by that much for the actor, and its next tick is run as its timer runs it.
     */
    private static void genreSyncAfter110Minutes() throws Exception {
        // Polls up to 100 times, settling 100 ms each time, for the DataCache actor to be
        // registered after sign-in.
        TimerActorBase actor = null;
        for (int i = 0; i < 100 && actor == null; i++) {
            actor = TimerActorKeeper.getInstance().getActor("DataCache");
            AppDriver.settle(100);
        }
        // The static stamp is private, so it is read and written by reflection.
        Field stamp = DataCacheActor.class.getDeclaredField("lastGenreUpdate");
        stamp.setAccessible(true);
        // Moving the stamp 110 back makes the genre sync due on the next tick.
        stamp.set(null, ((TimeUtils) stamp.get(null)).minus(110));
        // Runs one tick on the test thread instead of waiting for the timer.
        actor.createTimerTask().run();
    }

    /** Taps the genre or mood of that name in the genres screen's grid. */
    private static Activity openFromGenres(String name) throws Exception {
        // Drawer entry 3 opens the genres grid.
        Activity genres = AppDriver.fromDrawer(AppDriver.signIn("anna@example.com", "anna1234"), 3);
        AppDriver.settle(3000);
        tap(genres, name);
        return AppDriver.next(20000);
    }

    private static void tap(Activity genres, String name) {
        // Each grid entry whose name matches is tapped.
        AdapterView<?> grid = genres.findViewById(R.id.gridMusic);
        for (int i = 0; i < grid.getAdapter().getCount(); i++)
            if (((GenresAndMoodsModel) grid.getAdapter().getItem(i)).getName().equals(name))
                grid.performItemClick(null, i, i);
    }

    /** The texts of all the rows of the list, shown or not. */
    private static String rows(AdapterView<?> list) {
        // getView is given no recycled view, so rows out of sight are built and included.
        StringBuilder rows = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            rows.append(AppDriver.describe(list.getAdapter().getView(i, null, list)));
        return rows.toString();
    }

    /** In the row that shows the text in the view with textId, the view with the id (the row: the nearest parent holding both). */
    private static View inRow(View root, int textId, String text, int id) {
        View found = null;
        // The cast expects the view carrying textId to be a TextView; on a match it climbs parents
        // until one holds the target id.
        if (root.getId() == textId && ((TextView) root).getText().toString().equals(text)) {
            found = root;
            while (found.findViewById(id) == null)
                found = (View) found.getParent();
            return found.findViewById(id);
        }
        if (root instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) root).getChildCount() && found == null; i++)
                found = inRow(((ViewGroup) root).getChildAt(i), textId, text, id);
        return found;
    }
}
