/*
 * Shows one playlist, choosing the fragment from the launching intent. Types 2 and 3 always give
 * the editable Playlist fragment. Otherwise a PlaylistId extra defers to the IsOwned flag, and
 * anything else gives PlaylistNotOwned. The tab title comes from the Name extra. Back first leaves
 * Playlist edit mode before closing the screen. The fragment can switch toolbar transparency
 * through toolbarChanged.
 */
package com.fendavex.music.activities.playlist_section;

import android.os.Bundle;

import com.fendavex.music.activities.masterbase.PostLogedInActivity;
import com.fendavex.music.activities.masterbase.PostLogedInFragment;
import com.fendavex.music.activities.masterbase.adapters.ContentElement;
import com.fendavex.music.activities.playlist_section.fragments.Playlist;
import com.fendavex.music.activities.playlist_section.fragments.PlaylistNotOwned;

import java.util.ArrayList;
import java.util.List;

public class PlaylistActivity extends PostLogedInActivity {

    public static final String EXTRA_PLAYLIST_TYPE = "com.fendavex.music.EXTRA_PLAYLIST_TYPE";

    private List<ContentElement> _contentElements;
    /**
     * Read by hasTransparentToolbar; starts transparent until a fragment calls toolbarChanged.
     */
    private boolean transparent = true;
    @Override
    protected List<ContentElement> GetContentElements() {

        PostLogedInFragment fragment;
        // Stays false when the intent has no extras, which gives the read-only PlaylistNotOwned
        // fragment.
        boolean isPlaylistOwned = false;

        Bundle extras = getIntent().getExtras();

        if(extras != null ) {
            // A type of 2 or 3 marks the playlist owned even if IsOwned says false; a missing type
            // reads as 0 and falls through.
            if (getIntent().getIntExtra(EXTRA_PLAYLIST_TYPE, 0) == 2 || getIntent().getIntExtra(EXTRA_PLAYLIST_TYPE, 0) == 3) {
                isPlaylistOwned = true;
            } else if (getIntent().getExtras().get("PlaylistId") != null) {
                // A missing IsOwned reads as false.
                isPlaylistOwned = getIntent().getExtras().getBoolean("IsOwned");
            }
        }

        if (isPlaylistOwned) {
            fragment = new Playlist();
        }
        else {
            fragment = new PlaylistNotOwned();
        }

        this._contentElements = new ArrayList<>();
        ContentElement content = new ContentElement();
        content.Content = fragment;
        // A missing Name extra leaves the tab title null.
        content.TabTitle = getIntent().getStringExtra("Name");
        this._contentElements.add(content);

        return this._contentElements;
    }

    /**
     * Null until the base class has called GetContentElements.
     */
    public List<ContentElement> getContentElements() {
        return this._contentElements;
    }

    @Override
    public void onBackPressed() {
        try {
            // While the Playlist fragment is in edit mode, back only turns edit mode off and
            // refreshes it; the screen stays open.
            if(_contentElements!=null && _contentElements.get(0).Content instanceof Playlist && ((Playlist) _contentElements.get(0).Content).isEditMode()) {
                ((Playlist) _contentElements.get(0).Content).setForEdit(false);
                _contentElements.get(0).Content.refresh();
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        super.onBackPressed();
        // Zero resources turn off the close animation.
        overridePendingTransition(0, 0);
    }

    @Override
    protected boolean hasBurgerMenu() {
        return false;
    }

    @Override
    protected boolean hasTransparentToolbar() {
        return transparent;
    }

    public void toolbarChanged(boolean isTransparent) {
        transparent = isTransparent;
        // Re-applies the action bar through the helper so the new transparency takes effect,
        // passing the current offline-or-no-internet flag.
        _actionBarHelper.updateOnOfflineModeChanged(isUserOfflineOrNoInternet);
    }

}
