/*
 * Loads the stored playlists, sorts them by name and lists them through PlaylistAdapter, either
 * for tab 0 (display mode 10) or, through the FavouredPlaylists subclass, tab 1 (mode 20).
 * DoHeavyTask reads and sorts into mPlaylistsModel, and FinishTask then builds a new adapter over
 * that list. Later changes arrive from the host activity (create, rename), from
 * PlaylistActionListener callbacks (delete, create request) and from a sync callback that is
 * registered in DataCacheManager.playlistListeners between onResume and onPause. The syncing
 * banner and empty-state view are recomputed from UserSettings on load, on resume and on each
 * sync.
 */
package com.fendavex.music.activities.playlists_section.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.fendavex.music.common.DataCacheManager;
import com.fendavex.music.R;
import com.fendavex.music.activities.masterbase.PostLogedInActivity;
import com.fendavex.music.activities.masterbase.PostLogedInFragment;
import com.fendavex.music.common.CustomToastFactory;
import com.fendavex.music.common.PlaylistActionListener;
import com.fendavex.music.dialogs.Playlists.CreatePlaylistDialogFragment;
import app.ui.adapter.PlaylistAdapter;
import com.music.shared.Utils.CurrentPlayedItem;
import com.music.shared.Utils.Helpers;
import com.music.shared.Utils.TimeUtils;
import com.music.shared.delegates.Action0;
import com.music.shared.delegates.Action1;
import com.music.shared.model.application.PlaylistModel;
import com.music.shared.settings.UserSettings;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

public class MyPlaylists extends PostLogedInFragment implements PlaylistActionListener, AbsListView.OnScrollListener {

    /**
     * Null until FinishTask runs, and the sync callback returns early while it is null, so updates
     * that arrive before the first load are dropped.
     */
    private PlaylistAdapter mAdapter;

    /**
     * Shared state: written by DoHeavyTask, passed to the adapter in FinishTask and setPlaylists,
     * and edited by the sync callback and the create, rename and delete handlers.
     */
    private List<PlaylistModel> mPlaylistsModel;
    private ListView mPlaylistsListView;
    private RelativeLayout mPlaylistsNoItems;
    private LinearLayout mSyncing;
    /**
     * Receives the IDs of playlists that changed. Each entry with a listed ID is removed and the
     * stored copies with those IDs are added, so a playlist deleted from storage drops out and a
     * new one appears. Example: IDs [A] on list [A-old, B] gives [B], then [B, A-new], then the
     * list is sorted by name.
     */
    Action1<List<UUID>> onPlaylistsUpdated = new Action1<List<UUID>>(){
        @Override
        public void call(List<UUID> playlistsIds) {
            if (mAdapter == null)
                return;

            // The banner is hidden once a playlists request time other than the default is
            // recorded, or once my tracks are synced. This runs even when the ID list is empty.
            runOnUiThread(()->
            {
                mSyncing.setVisibility(((!userSettings.getLastPlaylistsRequest().equals(UserSettings.getDefaultTimestamp()) && userSettings.getLastPlaylistsRequest() != null) || userSettings.areMyTracksSynced()) ? View.GONE : View.VISIBLE);
            });
            if (playlistsIds.size() > 0) {
                // The storage read runs on the calling thread, and only the list edits and view
                // updates are posted to the UI thread.
                List<PlaylistModel> allPlaylists = _musicDal.getPlaylists();
                runOnUiThread(()-> {
                    try{
                        // replace the changed playlists with their stored versions
                        List<PlaylistModel> pToDelete = new ArrayList<>();
                        for (PlaylistModel m : mPlaylistsModel) {
                            // The break stops at the first matching ID, so each entry is collected
                            // at most once.
                            for (UUID id : playlistsIds) {
                                if (m.getPlaylistInfo().getPlaylistId().equals(id)) {
                                    pToDelete.add(m);
                                    break;
                                }
                            }
                        }
                        mPlaylistsModel.removeAll(pToDelete);
                        List<PlaylistModel> pToAdd = new ArrayList<>();
                        for (PlaylistModel m : allPlaylists) {
                            for (UUID id : playlistsIds) {
                                if (m.getPlaylistInfo().getPlaylistId().equals(id)) {
                                    pToAdd.add(m);
                                    break;
                                }
                            }
                        }
                        mPlaylistsModel.addAll(pToAdd);
                        // Orders the list by sort key, ascending.
                        Collections.sort(mPlaylistsModel, new Comparator<PlaylistModel>() {
                            @Override
                            public int compare(PlaylistModel o1, PlaylistModel o2) {
                                try {
                                    // String.compareTo is case-sensitive, so uppercase names sort
                                    // before lowercase. A null name throws, and the pair is then
                                    // treated as equal.
                                    return o1.getPlaylistInfo().getName().compareTo(o2.getPlaylistInfo().getName());
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                    return 0;
                                }
                            }
                        });
                        // The empty-state view shows only when the list is empty and the last
                        // playlists request time is after the current date.
                        mPlaylistsNoItems.setVisibility((mPlaylistsModel == null || (mPlaylistsModel != null && mPlaylistsModel.size() == 0)) && userSettings.getLastPlaylistsRequest().after(TimeUtils.getCurrentDate()) ? View.VISIBLE : View.GONE);
                        mAdapter.setPlaylists(mPlaylistsModel);
                        mAdapter.setDisplayMode(mSelectedPlaylistViewType);
                        mAdapter.notifyDataSetChanged();
                        updateDBOfflineStatus();

                    }
                    catch (Exception ex){
                        ex.printStackTrace();
                        // Rethrown after printing, so the failure leaves the posted runnable.
                        throw ex;
                    }
                });
            }
        }
    };

    /**
     * Marks playlists as offline in storage when they hold offline tracks but are not yet flagged,
     * saving only those in one savePlaylists call. Flags are never cleared here. Example: offline
     * counts 0, 2, 5 with flags false, false, true means only the second is flipped and saved.
     */
    private void updateDBOfflineStatus(){
        try {
            List<PlaylistModel> mToUpdatePlaylists = new ArrayList<>();
            for (PlaylistModel pl : mPlaylistsModel) {
                if (!pl.getPlaylistInfo().getMetadataOffline() && pl.getNumberOfOfflineTracks() > 0) {
                    pl.getPlaylistInfo().setMetadataOffline(true);
                    mToUpdatePlaylists.add(pl);
                }
            }
            if (mToUpdatePlaylists.size() > 0) {
                _musicDal.savePlaylists(mToUpdatePlaylists, false);
            }
        }
        catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Set to 10 for tab 0 and 20 for tab 1. It is also part of the listener key, so it must hold
     * the same value in onResume and onPause.
     */
    private int mSelectedPlaylistViewType;

    @Override
    protected Object DoHeavyTask() {
        try {
            List<PlaylistModel> myPlaylists = _musicDal.getPlaylists();
            // An empty result is replaced by a new ArrayList, so later add and sort calls act on a
            // list this class created.
            mPlaylistsModel = myPlaylists.size() > 0 ? myPlaylists : new ArrayList<PlaylistModel>();

            Collections.sort(mPlaylistsModel, new Comparator<PlaylistModel>() {
                @Override
                public int compare(PlaylistModel o1, PlaylistModel o2) {
                    try {
                        return o1.getPlaylistInfo().getName().compareTo(o2.getPlaylistInfo().getName());
                    }
                    catch (Exception ex){
                        ex.printStackTrace();
                        return 0;
                    }
                }
            });
        }
        catch (Exception ex){
            // On failure the field keeps its previous value, which is null before the first
            // successful load, and that value is returned.
            ex.printStackTrace();
        }
        return mPlaylistsModel;
    }

    @Override
    protected void FinishTask(Object data) {
        // The view work below uses the mPlaylistsModel field that DoHeavyTask filled, not the data
        // argument.
        super.FinishTask(data);
        try {
            dismissIndeterminateProgress();

            // Skips all view work if the fragment was detached while loading.
            if(isAdded()) {
                mSyncing.setVisibility(((!userSettings.getLastPlaylistsRequest().equals(UserSettings.getDefaultTimestamp()) && userSettings.getLastPlaylistsRequest() != null) ||
                        userSettings.areMyTracksSynced()) ? View.GONE : View.VISIBLE);
                mPlaylistsModel = mPlaylistsModel.size() > 0 ? mPlaylistsModel : new ArrayList<>();
                // Any tabID other than 0 or 1 leaves the previous mode, which starts at 0.
                switch (this.getArguments().getInt("tabID")) {
                    case 0: {
                        mSelectedPlaylistViewType = 10;
                        break;
                    }
                    case 1: {
                        mSelectedPlaylistViewType = 20;
                        break;
                    }
                }
                mAdapter = new PlaylistAdapter((PostLogedInActivity) getActivity(), mPlaylistsModel, this, mSelectedPlaylistViewType);
                mPlaylistsListView.setAdapter(mAdapter);

                // The favoured tab shows its empty state only when the list is empty. This tab
                // shows it while the adapter reports fewer than four of my playlists: with 3 it is
                // visible, with 4 it is gone.
                if (this instanceof FavouredPlaylists)
                    mPlaylistsNoItems.setVisibility(mPlaylistsModel != null && mPlaylistsModel.size() != 0 ? View.GONE : View.VISIBLE);
                else
                    mPlaylistsNoItems.setVisibility(mAdapter.getMyPlaylists() == null || mAdapter.getMyPlaylists().size() < 4 ? View.VISIBLE : View.GONE);
            }
        }
        catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Appends the playlist without re-sorting, so it stays at the end until the next load or sync
     * sorts the list.
     */
    public void afterCreatePlaylist(PlaylistModel playlist){
        try {
            mPlaylistsModel = mPlaylistsModel.size() > 0 ? mPlaylistsModel : new ArrayList<>();

            mPlaylistsModel.add(playlist);
            if (mAdapter != null){
                mAdapter.setPlaylists(mPlaylistsModel);
                mAdapter.setDisplayMode(mSelectedPlaylistViewType);
                mAdapter.notifyDataSetChanged();
            }
        }
        catch (Exception e){
            e.printStackTrace();
        }
    }

    public void afterRenamePlaylist(UUID playlistId, String newTitle){
        try {
            // Does nothing until FinishTask has attached an adapter. The first playlist with the
            // ID is renamed in place and a toast is shown only if it is found, but the adapter is
            // refreshed either way. The list is not re-sorted.
            if (mPlaylistsListView != null && mPlaylistsListView.getAdapter() != null) {
                if(mPlaylistsModel == null)
                    return;
                for (PlaylistModel playlist : mPlaylistsModel) {
                    if (playlist.getPlaylistInfo().getPlaylistId().equals(playlistId)){
                        playlist.getPlaylistInfo().setName(newTitle);
                        CustomToastFactory.createCustomToast(getActivity(), getString(R.string.playlistRenamed), Toast.LENGTH_SHORT).show();
                        break;
                    }
                }
                mAdapter.notifyDataSetChanged();
            }
        }
        catch (Exception ex){
            ex.printStackTrace();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        try {
            ((PostLogedInActivity) getActivity()).setFendavexActionBarTitle(getString(R.string.title_activity_playlists));
            // Sends scroll events to onScroll, which moves the player.
            mPlaylistsListView.setOnScrollListener(this);
        }
        catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onCreateNewPlaylist() {
        try {
            new CreatePlaylistDialogFragment().show(getActivity().getSupportFragmentManager(), "create-playlist");
        }
        catch (Exception ex){
            ex.printStackTrace();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The views bound here are used later by FinishTask, onResume and the sync callback, so
        // those must run after this method.
        View view = inflater.inflate(R.layout.f_playlists, container, false);

        mPlaylistsListView = (ListView) view.findViewById(R.id.playlistsRoot);
        mSyncing = (LinearLayout) view.findViewById(R.id.synching);
        mPlaylistsNoItems = (RelativeLayout) view.findViewById(R.id.playlistsNoItems);

        return view;
    }

    @Override
    public void onDeletePlaylist(UUID playlistId) {
        try {
            // Removes the first entry with the ID from the in-memory list. A null or empty list is
            // left untouched.
            if (mPlaylistsModel != null && mPlaylistsModel.size() > 0) {
                Iterator<PlaylistModel> iterator = mPlaylistsModel.iterator();
                while (iterator.hasNext()) {
                    if (iterator.next().getPlaylistInfo().getPlaylistId().equals(playlistId)){
                        iterator.remove();
                        break;
                    }
                }
            }
        }
        catch (Exception ex){
            ex.printStackTrace();
        }
    }


    @Override
    public void onPause() {
        try {
            // Removes the key that onResume added, for example "MyPlaylists10" or
            // "FavouredPlaylists20", so the sync callback fires only while this page is resumed.
            if(DataCacheManager.playlistListeners!=null)
                DataCacheManager.playlistListeners.remove(this.getClass().getSimpleName() + String.valueOf(mSelectedPlaylistViewType));
        }
        catch (Exception e){
            log.error("error on unregister OnPlaylistsUpdated action", e);
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            // The mode is recomputed from tabID before the key is built, so the key matches the
            // one that onPause removes.
            int tabID = this.getArguments().getInt("tabID");
            if (tabID == 0 || tabID == 1)
                mSelectedPlaylistViewType = tabID == 0 ? 10 : 20;
            // put replaces any earlier callback stored under the same key.
            if(DataCacheManager.playlistListeners!=null)
                DataCacheManager.playlistListeners.put(this.getClass().getSimpleName() + String.valueOf(mSelectedPlaylistViewType), onPlaylistsUpdated);
            mSyncing.setVisibility(((!userSettings.getLastPlaylistsRequest().equals(UserSettings.getDefaultTimestamp()) && userSettings.getLastPlaylistsRequest() != null) || userSettings.areMyTracksSynced())
                    ? View.GONE : View.VISIBLE);
        }
        catch (Exception ex){
            ex.printStackTrace();
        }

    }

    /**
     * The first visible row from the previous scroll event, passed to the host as the earlier
     * position.
     */
    int lastVisibleIndex = 0;

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        try {
            // The player is adjusted only while this page is visible to the user and an item is
            // loaded for playback.
            if(getUserVisibleHint()  && CurrentPlayedItem.getInstance().getItem() != null) {
                ((PostLogedInActivity)getActivity()).handlePlayerOnScroll(firstVisibleItem, lastVisibleIndex);
                lastVisibleIndex = firstVisibleItem;
            }
        }
        catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void updateFragmentOnOfflineModeChange() {
        super.updateFragmentOnOfflineModeChange();
        Helpers.runSafely(new Action0() {
            @Override
            public void call() {
                // Redraws the existing rows so they reflect the new offline mode without reloading
                // the data.
                mPlaylistsListView.invalidateViews();
            }
        }, log);
    }
}
