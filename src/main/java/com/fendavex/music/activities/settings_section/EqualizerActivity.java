/*
 * A post-login activity that hosts a single Equalizer fragment tab and has no burger menu. On back
 * navigation it plays a slide-out-right animation, and on destroy it drops its reference to the
 * content element.
 */
package com.fendavex.music.activities.settings_section;

import com.fendavex.music.R;
import com.fendavex.music.activities.masterbase.PostLogedInActivity;
import com.fendavex.music.activities.masterbase.adapters.ContentElement;
import com.fendavex.music.activities.settings_section.fragments.Equalizer;

import java.util.Arrays;
import java.util.List;

public class EqualizerActivity extends PostLogedInActivity {
    private ContentElement equalizer;

    @Override
    protected List<ContentElement> GetContentElements() {
        equalizer = new ContentElement();
        equalizer.Content = new Equalizer();
        equalizer.TabTitle = "Equalizer";

        // Arrays.asList gives a fixed-size list holding the single element.
        List<ContentElement> tabsContenetElements = Arrays.asList(equalizer);
        return tabsContenetElements;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Called after super so the animation replaces the default one for the finishing activity.
        overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
    }

    @Override
    protected boolean hasBurgerMenu() {
        return false;
    }

    @Override
    protected void onDestroy() {
        equalizer = null;
        super.onDestroy();
    }
}
