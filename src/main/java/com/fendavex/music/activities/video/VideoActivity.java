/*
 * Hosts a single video-playback screen inside the logged-in base activity. GetContentElements
 * supplies one tab that holds a VideoFragment, and that fragment reads the URL and title extras
 * defined here. The mini player is suppressed twice: its view is hidden at init, and
 * showMiniPlayer is forced false before the base update runs. Back navigation plays a slide-out
 * animation.
 */
package com.fendavex.music.activities.video;

import android.os.Bundle;
import android.view.View;

import com.fendavex.music.R;
import com.fendavex.music.activities.masterbase.PostLogedInActivity;
import com.fendavex.music.activities.masterbase.adapters.ContentElement;
import com.fendavex.music.activities.video.fragments.VideoFragment;

import java.util.ArrayList;
import java.util.List;

public class VideoActivity extends PostLogedInActivity{

    /**
     * Intent extra keys that VideoFragment reads from this activity's intent. Without a URL under
     * EXTRA_VIDEO_URL, no video is ever set on the view.
     */
    public static final String EXTRA_VIDEO_URL = "com.fendavex.music.EXTRA_VIDEO_URL";
    public static final String EXTRA_VIDEO_TITLE = "com.fendavex.music.EXTRA_VIDEO_TITLE";

    @Override
    protected List<ContentElement> GetContentElements() {
        try {
            List<ContentElement> ret = new ArrayList<>();
            ContentElement vidContent = new ContentElement();
            vidContent.TabTitle = getString(R.string.title_activity_video);
            vidContent.Content = new VideoFragment();
            ret.add(vidContent);
            return ret;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // Null is returned only when building the one-element list throws.
        return null;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Called after super.onBackPressed so these animations replace the default transition of
        // the finishing activity.
        super.overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void updateMiniPlayer() {
        //don't show mini player on video activity
        showMiniPlayer = false;
        // The flag is cleared before delegating, so the base update always runs with it false on
        // this screen.
        super.updateMiniPlayer();
    }

    /**
     * super is not called, so the base mini-player setup is skipped entirely and only the
     * container view is hidden.
     */
    @Override
    public void initMiniPlayer() {
        //don't show mini player on video activity
        findViewById(R.id.master_player).setVisibility(View.GONE);
    }

}
