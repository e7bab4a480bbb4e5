/*
 * Builds a single-tab artist screen. The window title comes from the "Name" extra of the launching
 * intent, and the one content element wraps an Artist fragment labelled with the artist title
 * string. A missing extras bundle is checked for up front, so the element list is still returned.
 */
package com.fendavex.music.activities.artist_section;

import android.content.Intent;

import com.fendavex.music.R;
import com.fendavex.music.activities.artist_section.fragments.Artist;
import com.fendavex.music.activities.masterbase.PostLogedInActivity;
import com.fendavex.music.activities.masterbase.adapters.ContentElement;
import com.music.shared.auxilliary.Utils;

import java.util.ArrayList;
import java.util.List;

public class ArtistActivity extends PostLogedInActivity {


    @Override
    protected List<ContentElement> GetContentElements() {
        // Checking the bundle first avoids a NullPointerException when there are no extras; in
        // that case no title is set here.
        if (getIntent().getExtras()!=null && getIntent().getExtras().get("Name")!=null) {
            String name = getIntent().getExtras().getString("Name");
            this.setTitle(Utils.isNullOrEmpty(name) ? "" : name);
        }

        List<ContentElement> elements = new ArrayList<>();
        {
            ContentElement element = new ContentElement();
            element.Content = new Artist();
            element.TabTitle = getString(R.string.title_activity_artist);
            elements.add(element);
        }

        return elements;
    }

    @Override
    protected void onDestroy() {
        // Only a hint to collect garbage, made before the base teardown runs.
        System.gc();
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // Only the base handling runs, and setIntent is not called, so getIntent() still returns
        // the first intent and neither title nor tab is rebuilt.
        super.onNewIntent(intent);

    }

    @Override
    protected boolean hasBurgerMenu(){
        return false;
    }
    @Override
    protected boolean hasTransparentToolbar() {
        return true;
    }
}
