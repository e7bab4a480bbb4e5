/*
 * Full-screen player screen holding a single Player fragment as its only tab. It turns off the
 * burger menu, search and mini player, and uses a transparent toolbar. The up arrow is shown and
 * shouldFinish is set once the base onCreate has run. Back closes the screen with a slide-down
 * animation. A child activity returning result code 333 closes the player too.
 */
package com.fendavex.music.activities.player;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.fendavex.music.R;
import com.fendavex.music.activities.masterbase.PostLogedInActivity;
import com.fendavex.music.activities.masterbase.adapters.ContentElement;
import com.fendavex.music.activities.player.fragments.Player;

import java.util.ArrayList;
import java.util.List;

public class PlayerActivity extends PostLogedInActivity {
    private boolean fromBackPressed;
    private List<ContentElement> _contentElements;

    public Player getContentFragment() {
        return contentFragment;
    }

    /**
     * Created in GetContentElements, so getContentFragment returns null until the base class has
     * asked for content.
     */
    private Player contentFragment;

    protected List<ContentElement> GetContentElements() {


        this._contentElements = new ArrayList<>();

        contentFragment = new Player();

        ContentElement content = new ContentElement();
        content.Content = contentFragment;
        content.TabTitle = this.getString(R.string.title_activity_player);
        this._contentElements.add(content);

        return this._contentElements;
    }

    @Override
    protected boolean hasBurgerMenu() {
        return false;
    }

    @Override
    protected boolean hasSearch() {
        return false;
    }

    @Override
    public Boolean getShouldFinish() {
        return shouldFinish;
    }

    @Override
    public void initMiniPlayer() {
        // The player itself is on screen, so the shared mini player view is hidden rather than
        // initialised.
        findViewById(R.id.master_player).setVisibility(View.GONE);
    }

    public void onBackPressed() {
        fromBackPressed = true;
        super.onBackPressed();
        overridePendingTransition(R.anim.pull_in_top, R.anim.push_out_bottom);
    }

    @Override
    protected void onDestroy() {
        try {
            this._contentElements = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }

    @Override
    protected boolean hasTransparentToolbar() {
        return true;
    }

    @Override
    public void updateMiniPlayer() {
        // Cleared before the base update so the mini player stays hidden whenever the base class
        // refreshes it.
        showMiniPlayer = false;
        super.updateMiniPlayer();
    }

    public void onCreate(Bundle b) {
        super.onCreate(b);

        shouldFinish = true;
        _actionBarHelper.setDownHomeIndicator();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result code 333 from a launched activity closes this player as well, so both screens
        // leave together.
        if(resultCode == 333) {
            finish();
        }
    }

    @Override
    protected void onNewIntent(Intent value){
        // Neither super nor setIntent is called, so getIntent keeps returning the intent that
        // first launched this activity.
        Log.d("PlayerActivity", "new intent");
    }

    public interface IPlayerListener {
        void onTrackTapped();
    }
}
