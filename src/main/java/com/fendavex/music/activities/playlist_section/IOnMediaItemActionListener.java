/*
 * Callbacks for actions on a playlist's items: making it offline, cancelling that, removing and
 * playing tracks by position.
 */
package com.fendavex.music.activities.playlist_section;

public interface  IOnMediaItemActionListener {
    void onGetOffline();
    void onCancelOffline();
    void removeTrack(int position);
    void updateAfterRemove();

    void onTrackPlay(int position);
}
