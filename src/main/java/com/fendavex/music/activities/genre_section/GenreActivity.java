/*
 * Hosts a single Genre fragment whose tab title comes from the title_activity_genre string, with
 * no burger menu and a transparent toolbar. It also declares the EXTRA_SELECTED_GENRE key as a
 * public constant.
 */
package com.fendavex.music.activities.genre_section;

import com.fendavex.music.R;
import com.fendavex.music.activities.genre_section.fragments.Genre;
import com.fendavex.music.activities.masterbase.PostLogedInActivity;
import com.fendavex.music.activities.masterbase.adapters.ContentElement;

import java.util.ArrayList;
import java.util.List;

public class GenreActivity extends PostLogedInActivity {

    /**
     * Public key string for an intent extra, reachable from other classes as
     * GenreActivity.EXTRA_SELECTED_GENRE.
     */
    public static final String EXTRA_SELECTED_GENRE = "com.fendavex.music.EXTRA_SELECTED_GENRE";

    @Override
    protected List<ContentElement> GetContentElements() {
        try {
            List<ContentElement> list = new ArrayList<>();
            ContentElement genre = new ContentElement();
            genre.Content = new Genre();
            genre.TabTitle = getString(R.string.title_activity_genre);
            list.add(genre);
            return list;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    protected boolean hasBurgerMenu() {
        return false;
    }

    @Override
    protected boolean hasTransparentToolbar() {
        return true;
    }
}
