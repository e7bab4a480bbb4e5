/*
 * Hosts a single NewMoreAlbums fragment, titled with an optional string from the launching intent,
 * with search and the burger menu both turned off.
 */
package com.fendavex.music.activities.more_items_section;

import com.fendavex.music.activities.masterbase.PostLogedInActivity;
import com.fendavex.music.activities.masterbase.adapters.ContentElement;
import com.fendavex.music.activities.more_items_section.fragments.NewMoreAlbums;

import java.util.ArrayList;
import java.util.List;

public class MoreAlbumsActivity extends PostLogedInActivity {

    /**
     * Resolves to the same string as MoreItemsActivity.EXTRA_MORE_SCREEN_TITLE, so a caller can
     * pass the title under either constant.
     */
    public static final String EXTRA_MORE_SCREEN_TITLE = "com.fendavex.music.EXTRA_MORE_SCREEN_TITLE";

    @Override
    protected List<ContentElement> GetContentElements() {

        String screenTitle = null;
        // With no extras or no title key, the tab title stays null; the string is read only when
        // the key is present.
        if (getIntent().getExtras() != null && getIntent().hasExtra(EXTRA_MORE_SCREEN_TITLE)) {
            screenTitle = getIntent().getStringExtra(EXTRA_MORE_SCREEN_TITLE);
        }

        List<ContentElement> contentElements = new ArrayList<ContentElement>();

        ContentElement contentElement = new ContentElement();
        NewMoreAlbums moreAlbums = new NewMoreAlbums();

        contentElement.TabTitle = screenTitle;
        contentElement.Content = moreAlbums;
        contentElements.add(contentElement);

        return contentElements;
    }

    @Override
    protected boolean hasSearch() {
        return false;
    }

    @Override
    protected boolean hasBurgerMenu() {
        return false;
    }
}
