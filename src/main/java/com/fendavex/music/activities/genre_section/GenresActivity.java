/*
 * Hosts a single GenresAndMoods fragment as its only content element, tabbed with the
 * title_activity_genres string, and otherwise keeps the base PostLogedInActivity behaviour.
 */
package com.fendavex.music.activities.genre_section;

import com.fendavex.music.R;
import com.fendavex.music.activities.genre_section.fragments.GenresAndMoods;
import com.fendavex.music.activities.masterbase.PostLogedInActivity;
import com.fendavex.music.activities.masterbase.adapters.ContentElement;

import java.util.ArrayList;
import java.util.List;

public class GenresActivity extends PostLogedInActivity {
    @Override
    protected List<ContentElement> GetContentElements() {
        List<ContentElement> list = new ArrayList<ContentElement>();
        ContentElement foo = new ContentElement();
        foo.Content = new GenresAndMoods();
        // Unlike GenreActivity, no exception from building the list is caught here, so one would
        // propagate to the caller.
        foo.TabTitle = getString(R.string.title_activity_genres);
        list.add(foo);
        return list;
    }
}
