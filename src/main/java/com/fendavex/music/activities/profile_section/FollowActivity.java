/*
 * Hosts the follow-list screen as a single tab holding a FollowFragment, titled with the follow
 * screen title, inside the logged-in base activity. It keeps the mini player hidden, asks for a
 * transparent toolbar and slides back to the left when the user leaves.
 */
package com.fendavex.music.activities.profile_section;

import android.view.View;

import com.fendavex.music.R;
import com.fendavex.music.activities.masterbase.PostLogedInActivity;
import com.fendavex.music.activities.masterbase.adapters.ContentElement;
import com.fendavex.music.activities.profile_section.fragments.FollowFragment;

import java.util.ArrayList;
import java.util.List;

public class FollowActivity extends PostLogedInActivity {

    /**
     * Row callback the fragment receives through its adapter: position indexes the shown users
     * list, and followStatus is the follow state after the toggle.
     */
    public interface IFollowListener {
        void onFollowAction(int position, boolean followStatus);
    }

    private List<ContentElement> _contentElements;

    /**
     * Intent keys read by FollowFragment: the user or artist parcel, and a boolean that picks
     * followers when true and following when false or absent.
     */
    public static final String EXTRA_SELECTED_USER = "com.fendavex.music.EXTRA_SELECTED_USER";
    public static final String EXTRA_SELECTED_ARTIST = "com.fendavex.music.EXTRA_SELECTED_ARTIST";
    public static final String EXTRA_SHOW_FOLLOWERS = "com.fendavex.music.EXTRA_SHOW_FOLLOWERS";

    @Override
    protected List<ContentElement> GetContentElements() {
        try {
            // The list is kept in a field so onDestroy can drop it, and any exception makes the
            // method return null.
            _contentElements = new ArrayList<ContentElement>();
            ContentElement contentElement = new ContentElement();
            contentElement.Content = new FollowFragment();
            contentElement.TabTitle = getString(R.string.title_activity_follow);
            _contentElements.add(contentElement);
            return _contentElements;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }

    @Override
    public void initMiniPlayer() {
        findViewById(R.id.master_player).setVisibility(View.GONE);
    }

    @Override
    public void updateMiniPlayer() {
        // Clear the flag before the base update so that update runs with the mini player switched
        // off.
        showMiniPlayer = false;
        super.updateMiniPlayer();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Set after super so the slide-back animation replaces the default closing transition.
        overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
    }

    @Override
    protected boolean hasTransparentToolbar() {
        return true;
    }

    @Override
    protected void onDestroy() {
        try {
            _contentElements = null;
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
        System.gc();
        super.onDestroy();
    }
}
