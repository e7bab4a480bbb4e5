/*
 * Hosts a single Browser fragment in a PostLogedInActivity with no burger menu, a locked drawer
 * and no visible mini player. GetContentElements supplies the one content element, onCreate locks
 * the drawer after the base setup, and both mini-player overrides keep the player out of view.
 */
package com.fendavex.music.activities.browser_section;

import android.os.Bundle;
import android.view.View;

import com.fendavex.music.R;
import com.fendavex.music.activities.browser_section.fragments.Browser;
import com.fendavex.music.activities.masterbase.PostLogedInActivity;
import com.fendavex.music.activities.masterbase.adapters.ContentElement;

import java.util.ArrayList;
import java.util.List;

public class BrowserActivity extends PostLogedInActivity {

    @Override
    protected boolean hasBurgerMenu() {
        return false;
    }

    @Override
    protected List<ContentElement> GetContentElements() {
        List<ContentElement> list = new ArrayList<ContentElement>();
        ContentElement browser = new ContentElement();
        browser.Content = new Browser();
        browser.TabTitle = "Info";
        list.add(browser);
        return list;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        lockDrawer();
    }


    @Override
    public void updateMiniPlayer() {
        // The flag is cleared before delegating, so the base update runs with the mini player
        // switched off.
        showMiniPlayer = false;
        super.updateMiniPlayer();
    }

    @Override
    public void initMiniPlayer() {
        // Replaces the base initialisation without calling super; it only hides the master_player
        // view.
        View masterPlayerView = findViewById(R.id.master_player);
        masterPlayerView.setVisibility(View.GONE);
    }
}
