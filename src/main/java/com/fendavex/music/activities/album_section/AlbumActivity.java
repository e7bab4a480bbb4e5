/*
 * Builds a single-tab album screen for the base activity. The window title comes from the "Name"
 * extra of the launching intent, and the one content element wraps an Album fragment labelled with
 * the album title string.
 */
package com.fendavex.music.activities.album_section;

import com.fendavex.music.R;
import com.fendavex.music.activities.album_section.fragments.Album;
import com.fendavex.music.activities.masterbase.PostLogedInActivity;
import com.fendavex.music.activities.masterbase.adapters.ContentElement;
import com.music.shared.auxilliary.Utils;

import java.util.ArrayList;
import java.util.List;

public class AlbumActivity extends PostLogedInActivity {
    @Override
    protected List<ContentElement> GetContentElements() {
        try {
            // The title is set only when a "Name" extra exists, and a null or empty string value
            // gives a blank title instead of null.
            if(getIntent().getExtras().get("Name")!=null) {
                String albumName = (getIntent().getExtras().getString("Name"));
                this.setTitle(Utils.isNullOrEmpty(albumName) ? "" : albumName);
            }
            List<ContentElement> elements = new ArrayList<>();
            {
                ContentElement element = new ContentElement();
                element.Content = new Album();
                element.TabTitle = getString(R.string.title_activity_album);
                elements.add(element);
            }

            return elements;
        } catch (Exception exc) {
            exc.printStackTrace();
        }

        return null;
    }

    @Override
    protected boolean hasBurgerMenu() {
        return false;
    }

    @Override
    protected boolean hasTransparentToolbar() {
        return true;
    }

    @Override
    protected void onDestroy() {
        // Asks the runtime for a garbage collection, which it may ignore, before the base class
        // tears the activity down.
        System.gc();
        super.onDestroy();
    }
}
