/*
 * Supplies the two tabs of the playlists screen to the PostLogedInActivity base: a MyPlaylists
 * fragment with tabID 0 and a FavouredPlaylists fragment with tabID 1, each with its title string
 * and an argument Bundle. A reference to the first fragment is kept so that create and rename
 * results can be forwarded to it through Helpers.runSafely, with errors going to the shared log.
 * Forwarding does nothing until GetContentElements has created that fragment.
 */
package com.fendavex.music.activities.playlists_section;

import android.os.Bundle;

import com.fendavex.music.R;
import com.fendavex.music.activities.BaseFendavexActivity;
import com.fendavex.music.activities.masterbase.PostLogedInActivity;
import com.fendavex.music.activities.masterbase.adapters.ContentElement;
import com.fendavex.music.activities.playlists_section.fragments.FavouredPlaylists;
import com.fendavex.music.activities.playlists_section.fragments.MyPlaylists;
import com.music.shared.Utils.Helpers;
import com.music.shared.delegates.Action0;
import com.music.shared.model.application.PlaylistModel;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class PlaylistsActivity extends PostLogedInActivity {

    /**
     * Rebuilt from scratch on every GetContentElements call, so each call yields new fragment
     * instances.
     */
    private List<ContentElement> _contentElements;
    /**
     * Only the first tab is kept here, so afterCreatePlaylist and afterRenamePlaylist update the
     * MyPlaylists tab and never the favoured one.
     */
    private MyPlaylists myContent;

    @Override
    protected List<ContentElement> GetContentElements() {
        try {
            _contentElements = new ArrayList<>();

            Bundle _myPlaylist = new Bundle();
            // MyPlaylists reads tabID in FinishTask and onResume to pick display mode 10 for tab 0
            // or 20 for tab 1.
            _myPlaylist.putInt("tabID", 0);
            ContentElement _myPlaylistContent = new ContentElement();
            myContent = new MyPlaylists();
            _myPlaylistContent.Content = myContent;
            _myPlaylistContent.TabTitle = getString(R.string.tabMyPlaylists);
            _myPlaylistContent.Args = _myPlaylist;
            _contentElements.add(_myPlaylistContent);

            Bundle _favouredPlaylist = new Bundle();
            _favouredPlaylist.putInt("tabID", 1);
            ContentElement _favouredPlaylistContent = new ContentElement();
            _favouredPlaylistContent.Content = new FavouredPlaylists();
            _favouredPlaylistContent.TabTitle = getString(R.string.tabFavouritePlaylists);
            _favouredPlaylistContent.Args = _favouredPlaylist;
            _contentElements.add(_favouredPlaylistContent);
        }catch(Exception ex){
            // On failure the list is still returned, holding only the tabs added before the
            // exception.
            ex.printStackTrace();
        }
        return _contentElements;
    }

    public void afterCreatePlaylist(final PlaylistModel playlist) {
        // Null until GetContentElements has run, in which case the new playlist is not passed on.
        if (myContent == null)
            return;
        Helpers.runSafely(new Action0()
                {
                    @Override
                    public void call() {
                        myContent.afterCreatePlaylist(playlist);
                    }
                }, BaseFendavexActivity.log);
    }

    public void afterRenamePlaylist(final UUID playlistId, final String newTitle) {
        if (myContent == null)
            return;
        Helpers.runSafely(new Action0()
                {
                    @Override
                    public void call() {
                        myContent.afterRenamePlaylist(playlistId, newTitle);
                    }
                }, BaseFendavexActivity.log);
    }

}
