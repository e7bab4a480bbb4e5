/*
 * Hosts one list fragment chosen by an integer screen-type code from the launching intent, with an
 * optional title from the same intent. GetContentElements reads both extras, picks MoreTracks,
 * MoreArtists, MoreAlbums, MorePlaylists or MoreStations from the code, and keeps the resulting
 * list in a field until onDestroy releases it. Search and the burger menu are turned off for every
 * screen type.
 */
package com.fendavex.music.activities.more_items_section;

import com.fendavex.music.activities.masterbase.PostLogedInActivity;
import com.fendavex.music.activities.masterbase.adapters.ContentElement;
import com.fendavex.music.activities.more_items_section.fragments.MoreAlbums;
import com.fendavex.music.activities.more_items_section.fragments.MoreArtists;
import com.fendavex.music.activities.more_items_section.fragments.MorePlaylists;
import com.fendavex.music.activities.more_items_section.fragments.MoreStations;
import com.fendavex.music.activities.more_items_section.fragments.MoreTracks;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("rawtypes")
public class MoreItemsActivity extends PostLogedInActivity {

    /**
     * Of the intent keys declared in this class, GetContentElements itself reads only this one and
     * EXTRA_MORE_SCREEN_TITLE.
     */
    public static final String EXTRA_CONTENT_SCREEN_TYPE = "com.fendavex.music" + ".EXTRA_CONTENT_SCREEN_TYPE";
    public static final String EXTRA_ARTIST_ID = "com.fendavex.music" + ".MoreItemsActivity.EXTRA_ARTIST_ID";
    public static final String EXTRA_USER_ID = "com.fendavex.music" + ".MoreItemsActivity.EXTRA_USER_ID";
    public static final String EXTRA_GENRE_ID = "com.fendavex.music" + ".MoreItemsActivity.EXTRA_GENRE_ID";

    /**
     * Screen-type codes sent under EXTRA_CONTENT_SCREEN_TYPE; the tens digit follows the family in
     * each name (1x search, 2x artist, 3x genre, 4x profile), and there is no code 41.
     */
    public class MoreContentScreenType {
        public static final int SEARCH_ALL_SONGS = 11;
        public static final int SEARCH_ALL_ARTISTS = 12;
        public static final int SEARCH_ALL_ALBUMS = 13;
        public static final int SEARCH_ALL_PLAYLISTS = 14;

        public static final int ARTIST_KEY_SONGS = 21;
        public static final int ARTIST_ALL_ALBUMS = 22;
        public static final int ARTIST_SIMILAR_ARTISTS = 23;
        public static final int ARTIST_APPEARS_IN_SONGS = 24;

        public static final int GENRE_KEY_SONGS = 31;
        public static final int GENRE_KEY_ARTISTS = 32;
        public static final int GENRE_KEY_ALBUMS = 33;

        public static final int PROFILE_ALL_ARTISTS = 42;
        public static final int PROFILE_ALL_ALBUMS = 43;
        public static final int PROFILE_ALL_PLAYLISTS = 44;
        public static final int PROFILE_ALL_STATIONS = 45;
    }

    public static final String EXTRA_FOR_RADIO = "com.fendavex.music" + ".EXTRA_FOR_RADIO";
    /**
     * Resolves to the same string as MoreAlbumsActivity.EXTRA_MORE_SCREEN_TITLE.
     */
    public static final String EXTRA_MORE_SCREEN_TITLE = "com.fendavex.music" + ".EXTRA_MORE_SCREEN_TITLE";

    /**
     * Holds the list last returned by GetContentElements until onDestroy drops it.
     */
    private List<ContentElement> _contentElements;

    @Override
    protected List<ContentElement> GetContentElements() {

        String screenTitle = null;
        if (getIntent().getExtras() != null && getIntent().hasExtra(EXTRA_MORE_SCREEN_TITLE)) {
            screenTitle = getIntent().getStringExtra(EXTRA_MORE_SCREEN_TITLE);
        }

        // Defaults to 0 when the key is absent, and 0 matches no case below.
        int contentScreenType = 0;
        if (getIntent().getExtras() != null && getIntent().hasExtra(EXTRA_CONTENT_SCREEN_TYPE)) {
            contentScreenType = getIntent().getIntExtra(EXTRA_CONTENT_SCREEN_TYPE, 0);
        }

        _contentElements = new ArrayList<ContentElement>();

        ContentElement contentElement = new ContentElement();

        contentElement.TabTitle = screenTitle;

        // Several codes share one fragment type; for example, 22 (artist albums) and 43 (profile
        // albums) both get MoreAlbums, and artist appears-in songs (24) is shown with
        // MorePlaylists. A code with no case leaves Content unset, but the element is still added.
        switch (contentScreenType) {
        case MoreContentScreenType.SEARCH_ALL_SONGS:
        case MoreContentScreenType.ARTIST_KEY_SONGS:
        case MoreContentScreenType.GENRE_KEY_SONGS:
            contentElement.Content = new MoreTracks();
            break;
        case MoreContentScreenType.SEARCH_ALL_ARTISTS:
        case MoreContentScreenType.PROFILE_ALL_ARTISTS:
        case MoreContentScreenType.ARTIST_SIMILAR_ARTISTS:
        case MoreContentScreenType.GENRE_KEY_ARTISTS:
            contentElement.Content = new MoreArtists();
            break;
        case MoreContentScreenType.SEARCH_ALL_ALBUMS:
        case MoreContentScreenType.PROFILE_ALL_ALBUMS:
        case MoreContentScreenType.ARTIST_ALL_ALBUMS:
        case MoreContentScreenType.GENRE_KEY_ALBUMS:
            contentElement.Content = new MoreAlbums();
            break;
        case MoreContentScreenType.SEARCH_ALL_PLAYLISTS:
        case MoreContentScreenType.ARTIST_APPEARS_IN_SONGS:
        case MoreContentScreenType.PROFILE_ALL_PLAYLISTS:
            contentElement.Content = new MorePlaylists();
            break;
        case MoreContentScreenType.PROFILE_ALL_STATIONS:
            contentElement.Content = new MoreStations();
            break;
        }
        _contentElements.add(contentElement);

        return _contentElements;
    }

    @Override
    protected boolean hasSearch() {
        return false;
    }

    @Override
    protected boolean hasBurgerMenu() {
        return false;
    }

    @Override
    protected void onDestroy() {
        try {
            // Releases the content-element list before the base class finishes destroying the
            // activity.
            _contentElements = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }
}
