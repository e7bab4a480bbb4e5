/*
 * Shows a grid of featured playlists fetched from StoreService in pages of 20, and appends further
 * pages as the user scrolls to the end. DoHeavyTask produces the first page, or reuses a cached
 * list for up to 60 seconds and skips fetching when offline. FinishTask binds the result to a new
 * AlbumAdapter2 on the grid, whose header view is built in onCreateView and attached in
 * onActivityCreated. onScrollStateChanged starts a FendavexAsynTask that runs loadMore, with the
 * current list size as offset, and appends its result to RecommendedPlaylistsModel. Each playlist
 * is merged with locally stored offline track counts, and download-completed bus events refresh
 * those counts while the fragment is resumed.
 */
package com.fendavex.music.activities.browse_section.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.fendavex.music.AndroidServices.events.IntegerHolder;
import com.fendavex.music.R;
import com.fendavex.music.activities.FendavexAsynTask;
import com.fendavex.music.activities.masterbase.PostLogedInActivity;
import com.fendavex.music.activities.masterbase.PostLogedInFragment;
import com.fendavex.music.common.BusProvider;
import com.fendavex.music.controls.HeaderGridView;
import com.music.shared.Utils.CurrentPlayedItem;
import com.music.shared.Utils.Helpers;
import com.music.shared.Utils.TimeUtils;
import com.music.shared.dal.IMusicDataDal;
import com.music.shared.delegates.Action0;
import com.music.shared.delegates.Action1;
import com.music.shared.delegates.Func0;
import com.music.shared.delegates.Func1;
import com.music.shared.ioc.Factory;
import com.music.shared.lists.Utils;
import com.music.shared.model.application.PlaylistModel;
import com.music.shared.model.application.PlaylistOfflineInfo;
import com.music.shared.model.service.common.AjaxResult;
import com.music.shared.model.service.common.MobilePager;
import com.music.shared.model.service.library.MobilePlaylist;
import com.music.shared.services.StoreService;

import com.squareup.otto.Subscribe;
import app.ui.adapter.AlbumAdapter2;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public class RecommendedPlaylists extends PostLogedInFragment implements AbsListView.OnScrollListener {

    private HeaderGridView gridRecommended;

    private AlbumAdapter2 _adapter;
    private View headerView;

    private TimeUtils _updateTime;
    /**
     * Static, so it is shared by every instance. onScrollStateChanged uses it as a guard: only a
     * caller that sees 0 from getAndIncrement goes on to check for and start a page load.
     */
    private static AtomicInteger _inUse = new AtomicInteger(0);
    /**
     * Set when a page load starts and cleared by its success, error or cancel callback, so a
     * second request for the same offset is not issued.
     */
    private boolean _loadingInProgress = false;
    private List<PlaylistModel> RecommendedPlaylistsModel;
    /**
     * Copied from the server's hasMore flag on every successful page. It is also forced to false
     * when a page load fails or is cancelled, which stops all further scroll loading.
     */
    private boolean HasMoreRecommendedPlaylists = false;
    private IMusicDataDal musicDataDal = Factory.resolve(IMusicDataDal.class);
    /**
     * The first visible position from the previous onScroll call, passed to handlePlayerOnScroll
     * together with the new one.
     */
    int lastVisibleIndex = 0;

    /**
     * Grid position to restore after data is bound; it is applied only when it is above 0 and
     * below the list size.
     */
    private int CurrentScrollIndex;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // The field initializer already resolves the DAL; this retries the lookup when that
        // returned null at construction.
        if (musicDataDal == null) {
            musicDataDal = Factory.resolve(IMusicDataDal.class);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        // The header is only inflated here. It is added to the grid in onActivityCreated, where
        // the grid is looked up.
        headerView = inflater.inflate(R.layout.list_header_title, null);
        TextView txtHeaderTitle = headerView.findViewById(R.id.txtHeaderTitle);
        txtHeaderTitle.setText(getString(R.string.recommendedPlaylistsGridHeader));
        return inflater.inflate(R.layout.f_recommended_playlists, null);
    }

    @Override
    protected Object DoHeavyTask() {
        try {

            // offline mode: nothing is fetched
            if (userSettings.isOffline()) {
                // -1 is not a List, so FinishTask returns without touching the grid.
                return -1;
            }

            // cached list is reused for 60 seconds
            if (RecommendedPlaylistsModel == null
                    || RecommendedPlaylistsModel.size() <= 0
                    || TimeUtils.getDifferenceInMillis(_updateTime, TimeUtils.now()) / 1000 >= 60) {

                StoreService service = new StoreService();
                final AjaxResult<MobilePager<MobilePlaylist>> recommendedPlaylists = service
                        .getFeaturedPlaylists(0, 20);

                if (recommendedPlaylists != null && !recommendedPlaylists.hasError()) {
                    // This first page's flag decides whether scrolling to the end may load more.
                    HasMoreRecommendedPlaylists = recommendedPlaylists
                            .getResult().getHasMore();
                    Utils<MobilePlaylist, PlaylistModel> mutils = new Utils<>();
                    RecommendedPlaylistsModel = mutils.map(recommendedPlaylists
                                    .getResult().getItems(),
                            new Func1<MobilePlaylist, PlaylistModel>() {

                                @Override
                                public PlaylistModel call(MobilePlaylist playlist) {
                                    try {
                                        PlaylistModel pm = new PlaylistModel();
                                        pm.setPlaylistInfo((MobilePlaylist) playlist);
                                        // Offline counts are looked up by playlist id; when none
                                        // are stored, the model keeps its default counts.
                                        PlaylistOfflineInfo poi = musicDataDal.getPlaylistOfflineInfo(((MobilePlaylist)playlist).getPlaylistId());
                                        if(poi != null)
                                        {
                                            pm.setNumberOfOfflineRequestedTracks(poi.getNumberOfOfflineRequestedTracks());
                                            pm.setNumberOfOfflineTracks(poi.getNumberOfOfflineTracks());
                                        }
                                        return pm;
                                    } catch (Exception e) {
                                        throw e;
                                    }
                                }
                            });
                    _updateTime = TimeUtils.now();

                } else {
                    // Clearing the cache makes the next run fetch again. The null return makes
                    // FinishTask skip binding.
                    RecommendedPlaylistsModel = null;
                    log.error("get recommended playlists error "
                            + (recommendedPlaylists != null ? recommendedPlaylists.getErrorData() : null));
                    return null;
                }
            }

            return RecommendedPlaylistsModel;

        } catch (Exception e) {
            log.error("Featured playlists doHeavyTask error", e);
            return null;
        }

    }

    @Override
    protected void FinishTask(Object data) {
        super.FinishTask(data);

        // Fails both for null and for the -1 offline marker.
        if (!(data instanceof List)) {
            return;
        }

        try {
            List<PlaylistModel> recommendedPlaylistsModel = (List<PlaylistModel>) data;

            if (recommendedPlaylistsModel == null) {
                return;
            }
            if (!isAdded()) {
                return;
            }

            gridRecommended.setScrollingCacheEnabled(false);

            // A new adapter is built on every bind, and _adapter is repointed at it so later page
            // appends and offline refreshes reach it.
            _adapter = new AlbumAdapter2(getActivity(), recommendedPlaylistsModel);

            gridRecommended.setAdapter(_adapter);

            if (getCurrentScrollIndex() > 0
                    && CurrentScrollIndex < recommendedPlaylistsModel.size()) {
                gridRecommended.setSelection(getCurrentScrollIndex());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {

        super.onActivityCreated(savedInstanceState);

        gridRecommended = getActivity().findViewById(
                R.id.gridRecommended);
        gridRecommended.addHeaderView(headerView);
        gridRecommended.setOnScrollListener(this);

        ((PostLogedInActivity) getActivity()).setFendavexActionBarTitle(getString(R.string.title_activity_browse_music));
    }

    @Override
    public void onScrollStateChanged(final AbsListView view, int scrollState) {
        try {
            if (!HasMoreRecommendedPlaylists)
                return;

            if (scrollState != AbsListView.OnScrollListener.SCROLL_STATE_IDLE)
                return;

            if (_inUse.getAndIncrement() > 0)
                return;

            // Loads when the last visible position reaches the final index. For example, with 20
            // items loaded, a last visible position of 19 or more triggers the load.
            if (gridRecommended.getLastVisiblePosition() >= RecommendedPlaylistsModel
                    .size() - 1 && !_loadingInProgress) {
                _loadingInProgress = true;

                log.debug("start loading more ... ");
                showListLoadingMore(true);

                new FendavexAsynTask<>(
                        new Func0<List<PlaylistModel>>() {

                            @Override
                            public List<PlaylistModel> call() {
                                return loadMore();
                            }
                        },
                        new Action1<List<PlaylistModel>>() {

                            @Override
                            public void call(List<PlaylistModel> res) {
                                // Results are appended only when the list still exists and the
                                // page is non-empty. The progress bar and flag are reset in every
                                // case.
                                if (RecommendedPlaylistsModel != null
                                        && res.size() > 0) {
                                    RecommendedPlaylistsModel.addAll(res);
                                    _adapter.notifyDataSetChanged();
                                }
                                showListLoadingMore(false);
                                _loadingInProgress = false;
                            }
                        }, new Action1<Exception>() {

                    @Override
                    public void call(Exception p1) {
                        showListLoadingMore(false);
                        _loadingInProgress = false;
                        // An error ends paging for this fragment instance, and so does the Action0
                        // callback below.
                        HasMoreRecommendedPlaylists = false;
                    }

                }, new Action0() {

                    @Override
                    public void call() {
                        showListLoadingMore(false);
                        _loadingInProgress = false;
                        HasMoreRecommendedPlaylists = false;
                    }

                }).execute();
            }
            // Releases the guard taken by getAndIncrement above.
            _inUse.getAndDecrement();

        } catch (Exception e) {
            _inUse.getAndDecrement();
            e.printStackTrace();
        }
    }

    /**
     * Runs inside the async task. The offset is the number of items already loaded, so with 20
     * items it requests 20 more starting at 20. It returns an empty list when the request fails or
     * throws, and the success callback ignores an empty list.
     */
    private List<PlaylistModel> loadMore() {
        List<PlaylistModel> res = new ArrayList<>();
        try {

            StoreService service = new StoreService();
            AjaxResult<MobilePager<MobilePlaylist>> recommendedPlaylists = service
                    .getFeaturedPlaylists(RecommendedPlaylistsModel.size(), 20);

            if (recommendedPlaylists != null
                    && !recommendedPlaylists.hasError()
                    && recommendedPlaylists.getResult() != null) {
                HasMoreRecommendedPlaylists = recommendedPlaylists.getResult()
                        .getHasMore();
                Utils<MobilePlaylist, PlaylistModel> mutils = new Utils<>();
                return mutils.map(recommendedPlaylists
                                .getResult().getItems(),
                        new Func1<MobilePlaylist, PlaylistModel>() {

                            @Override
                            public PlaylistModel call(MobilePlaylist playlist) {
                                try {
                                    PlaylistModel pm = new PlaylistModel();
                                    pm.setPlaylistInfo((MobilePlaylist) playlist);
                                    PlaylistOfflineInfo poi = musicDataDal.getPlaylistOfflineInfo(((MobilePlaylist)playlist).getPlaylistId());
                                    if(poi != null)
                                    {
                                        pm.setNumberOfOfflineRequestedTracks(poi.getNumberOfOfflineRequestedTracks());
                                        pm.setNumberOfOfflineTracks(poi.getNumberOfOfflineTracks());
                                    }
                                    return pm;
                                } catch (Exception e) {
                                    throw e;
                                }
                            }
                        });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return res;
    }

    private void showListLoadingMore(boolean visible) {
        // Requires the fragment's view to exist; a null view throws here.
        View loadMoreProgressBar = getView().findViewById(R.id.loadMoreProgressBar);

        loadMoreProgressBar.setVisibility(visible ? View.VISIBLE : View.GONE);

    }

    public int getCurrentScrollIndex() {
        return CurrentScrollIndex;
    }

    public void setCurrentScrollIndex(int currentScrollIndex) {
        CurrentScrollIndex = currentScrollIndex;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registration is paired with the unregister in onPause, so onTrackDownloadCompleted is
        // only delivered while the fragment is resumed.
        BusProvider.getBus().register(this);
    }

    @Override
    public void onPause() {
        BusProvider.getBus().unregister(this);
        super.onPause();
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
            int visibleItemCount, int totalItemCount) {
        try {
            // The player callback runs only while this fragment is visible and something is
            // playing. lastVisibleIndex is updated only in that case, so it can lag behind scrolls
            // made while nothing was playing.
            if (getUserVisibleHint() && CurrentPlayedItem.getInstance().getCurrentItem() != null) {
                ((PostLogedInActivity) getActivity()).handlePlayerOnScroll(
                        firstVisibleItem, lastVisibleIndex);

                lastVisibleIndex = firstVisibleItem;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void updateFragmentOnOfflineModeChange() {
        super.updateFragmentOnOfflineModeChange();

        // invalidateViews makes the visible cells redraw, so their offline state reflects the new
        // mode.
        Helpers.tryExecute(new Action0() {
            @Override
            public void call() {
                gridRecommended.invalidateViews();
            }
        }, log);
    }

    @Subscribe
    public void onTrackDownloadCompleted(IntegerHolder h) {
        try {
            // _adapter is null until FinishTask has bound data. An event arriving before that
            // throws, and the exception is caught and printed.
            _adapter.refreshOfflineInfo();
        }catch(Exception ex) {
            ex.printStackTrace();
        }
    }

}
