/*
 * Callback PagerTrackItem fires when its cover area is tapped.
 */
package com.fendavex.music.activities.player;

public interface TrackItemClickListener {
    public void onTrackClicked();
}
