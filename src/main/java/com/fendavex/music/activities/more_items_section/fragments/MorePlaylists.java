/*
 * Fetches pages of playlists from one of three services, chosen by the content-type extra on the
 * hosting activity's intent, and shows them either in a header grid or, for type 24, in a plain
 * list. DoHeavyTask loads the first page of 20 in the background, and FinishTask binds an adapter,
 * restores the saved scroll position and sets the header title. When scrolling stops near the end
 * and HasMore is set, onScrollStateChanged starts a background task that calls loadMore. loadMore
 * fetches the next page at offset _items.size() and appends it on the UI thread. The shared _items
 * list, HasMore and _loadingInProgress link these steps, and the event bus is registered only
 * between onResume and onPause.
 */
package com.fendavex.music.activities.more_items_section.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;

import com.fendavex.music.R;
import com.fendavex.music.AndroidServices.events.IntegerHolder;
import com.fendavex.music.activities.FendavexAsynTask;
import com.fendavex.music.activities.masterbase.PostLogedInActivity;
import com.fendavex.music.activities.masterbase.PostLogedInFragment;
import com.fendavex.music.common.BusProvider;
import com.fendavex.music.controls.HeaderGridView;
import com.fendavex.music.controls.typeface.TypefacedTextView;
import com.music.shared.Utils.CurrentPlayedItem;
import com.music.shared.Utils.Helpers;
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
import com.music.shared.services.LibraryService;
import com.music.shared.services.StoreService;
import com.music.shared.services.utils.ArtistService;

import app.ui.adapter.AlbumAdapter2;
import app.ui.adapter.PlaylistAdapter3;
import com.squareup.otto.Subscribe;

import java.util.List;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Acts as the scroll listener for both the grid and the list, so onScroll and onScrollStateChanged
 * receive events from whichever view is shown.
 */
public class MorePlaylists extends PostLogedInFragment implements AbsListView.OnScrollListener {

    private HeaderGridView _gridMorePlaylists;
    private AlbumAdapter2 _adapter;
    private PlaylistAdapter3 mPlaylistAdapter;
    private UUID _userID;

    private boolean _loadingInProgress = false;
    /**
     * Holds every loaded playlist model. DoHeavyTask fills it and hands it to the adapter that
     * FinishTask creates; loadMore appends to it and then notifies that adapter.
     */
    private List<PlaylistModel> _items;
    /**
     * Read from the intent in onActivityCreated. 14, 44 and 24 select the search, user-library and
     * artist services; any other value fetches nothing.
     */
    private int contentTypeId;
    private View headerView;
    private ListView mListViewPlaylist;
    private String searchQuery;

    /**
     * Set from the latest page's pager flag. onScrollStateChanged does nothing while it is false,
     * and the load task's last two callbacks clear it.
     */
    private boolean HasMore;
    /**
     * First visible position saved in onPause and reapplied by FinishTask.
     */
    private int CurrentScrollIndex;
    private IMusicDataDal musicDataDal = Factory.create(IMusicDataDal.class);

    /**
     * Toggles the activity's load-more spinner: shown when a page load starts, hidden by each of
     * that task's completion callbacks.
     */
    private void showListLoadingMore(boolean show) {
        View progressBar = getActivity().findViewById(R.id.loadMoreProgressBar);
        progressBar.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    /**
     * Runs in the background. A non-empty _items is returned as is, so the first page is fetched
     * only once while the fragment keeps its list. Each service is asked for offset 0 and 20
     * items, but the artist service takes the count before the offset. On a service error or
     * exception, null is returned, and FinishTask then shows the empty state.
     */
    @Override
    protected Object DoHeavyTask() {
        try {
            if (_items != null && _items.size() > 0)
                return _items;
            AjaxResult result = null;
            switch (contentTypeId) {
                case 14:
                    result = (AjaxResult<MobilePager<MobilePlaylist>>) new StoreService()
                            .searchPlaylistPager(searchQuery, 0, 20);
                    if (result == null || result.hasError()) {
                        _items = null;
                        log.error("search playlists error "
                                + result.getErrorData());
                        return null;
                    }
                    break;
                case 44:
                    result = (AjaxResult<MobilePager<MobilePlaylist>>) new LibraryService()
                            .getMyPlaylists(0, 20, _userID);
                    if (result == null || result.hasError()) {
                        _items = null;
                        log.error("get profile's playlists error "
                                + result.getErrorData());
                        return null;
                    }
                    break;
                case 24:
                    result = (AjaxResult<MobilePager<MobilePlaylist>>) new ArtistService()
                            .getArtistPlaylists(Integer
                                    .valueOf(getActivity()
                                            .getIntent()
                                            .getStringExtra(
                                                    "com.fendavex.music.MoreItemsActivity.EXTRA_ARTIST_ID")),
                                    20,
                                    0);
                    if (result == null || result.hasError()) {
                        _items = null;
                        log.error("search playlists error "
                                + result.getErrorData());
                        return null;
                    }
                    break;
            }

            if (result != null && !result.hasError()
                    && result.getResult() != null) {
                // Each service item becomes a PlaylistModel. The offline requested and downloaded
                // track counts are copied from the local store when it has a record for that
                // playlist id.
                _items = new Utils<MobilePlaylist, PlaylistModel>()
                        .map(
                                ((MobilePager) result.getResult()).getItems(),
                                new Func1<MobilePlaylist, PlaylistModel>() {
                                    public PlaylistModel call(MobilePlaylist obj) {
                                        PlaylistModel pl = new PlaylistModel();
                                        pl.setPlaylistInfo(obj);
                                        PlaylistOfflineInfo plof = musicDataDal.getPlaylistOfflineInfo(obj.getPlaylistId());
                                        if(plof != null)
                                        {
                                            pl.setNumberOfOfflineRequestedTracks(plof.getNumberOfOfflineRequestedTracks());
                                            pl.setNumberOfOfflineTracks(plof.getNumberOfOfflineTracks());
                                        }
                                        return pl;
                                    }
                                });
                // Taken from the pager so onScrollStateChanged knows whether another page exists.
                HasMore = result.getResult() != null
                        && ((MobilePager) result.getResult()).getHasMore();
            }
        } catch (Exception ex) {
            log.error("More playlists DoHeavyTask error", ex);
            return null;
        }

        return _items;
    }

    /**
     * Runs after DoHeavyTask and reads _items rather than its argument. A null or empty list shows
     * the no-items view. Otherwise type 24 gets a PlaylistAdapter3 in the list view, and every
     * other type gets an AlbumAdapter2 in the grid.
     */
    @Override
    protected void FinishTask(Object items) {
        super.FinishTask(items);
        try {
            if (_items == null || _items.size() == 0) {
                getActivity().findViewById(R.id.SearchNoItems).setVisibility(
                        View.VISIBLE);
            } else {
                // Despite its name, this is the grid's column count: 3 on a large-screen tablet, 2
                // otherwise.
                int screenOrientation = com.music.shared.Utils.Helpers
                        .isTablet(getActivity()) && Helpers.isLargeScreen(getActivity()) ? 3 : 2;
                if (contentTypeId == 24) {
                        mPlaylistAdapter = new PlaylistAdapter3(getActivity(), _items);
                        mListViewPlaylist.setAdapter(mPlaylistAdapter);
                        // The saved index is reapplied only when it lies strictly inside the list,
                        // for example 12 with 20 items. An index of 0 needs no move, and one at or
                        // past the end is ignored.
                        if(getCurrentScrollIndex()>0 && getCurrentScrollIndex()<_items.size())
                            mListViewPlaylist.setSelection(getCurrentScrollIndex());
                } else {
                    _adapter = new AlbumAdapter2(getActivity(), _items);
                    _gridMorePlaylists.setNumColumns(screenOrientation);
                    _gridMorePlaylists.setAdapter(_adapter);
                    if(getCurrentScrollIndex()>0 && getCurrentScrollIndex()<_items.size())
                        _gridMorePlaylists.setSelection(getCurrentScrollIndex());
                }

                String headerText = null;
                switch (contentTypeId) {

                    // Uppercases the first letter of the resource text, so that text must not be
                    // empty. Type 24 and unknown types leave headerText null, and the header is
                    // left unchanged.
                    case 14:
                        headerText = getString(R.string.allPlaylistsButtonText).substring(0,1).toUpperCase() +
                                getString(R.string.allPlaylistsButtonText).substring(1);
                        break;
                    case 44:
                        headerText = getString(R.string.title_activity_playlists);
                        break;
                }

                // The header title is styled and set only when a title was chosen above.
                if (!com.music.shared.auxilliary.Utils.isNullOrEmpty(headerText)) {
                    ((TypefacedTextView) headerView.findViewById(R.id.txtHeaderTitle))
                            .setTypeface(com.music.shared.auxilliary.Utils.loadTypeface(getActivity(),
                                    "light"));
                    ((TypefacedTextView) headerView.findViewById(R.id.txtHeaderTitle))
                            .setTextSize(28.0F);
                    ((TypefacedTextView) headerView.findViewById(R.id.txtHeaderTitle))
                            .setText(headerText);
                }

                // Hides the no-items view, which an earlier empty load may have shown.
                getActivity().findViewById(R.id.SearchNoItems).setVisibility(
                        View.GONE);
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public int getCurrentScrollIndex() {
        return CurrentScrollIndex;
    }

    /**
     * Called on the background thread of the task started by onScrollStateChanged. The next page
     * starts at the current item count, so after a first page of 20 it asks for 20 items from
     * offset 20. It returns early when nothing is loaded yet, on a service error, or for a content
     * type with no service.
     */
    public void loadMore() {
        try {
            if (_items == null || _items.size() == 0)
                return;

            AjaxResult result = null;
            switch (contentTypeId) {
                case 14:
                    result = new StoreService().searchPlaylistPager(searchQuery,
                            _items.size(), 20);
                    if (result.hasError()) {
                        log.error("more playlists search error "
                                + result.getErrorData());
                        return;
                    }
                    break;
                case 44:
                    result = (AjaxResult<MobilePager<MobilePlaylist>>) new LibraryService()
                            .getMyPlaylists(_items.size(),
                                    20, _userID);
                    if (result.hasError()) {
                        log.error("more profile playlists error "
                                + result.getErrorData());
                        return;
                    }
                    break;
                case 24:
                    // The artist service takes the page size before the offset, unlike the other
                    // two.
                    result = (AjaxResult<MobilePager<MobilePlaylist>>) new ArtistService()
                            .getArtistPlaylists(Integer
                                            .valueOf(getActivity()
                                                    .getIntent()
                                                    .getStringExtra(
                                                            "com.fendavex.music.MoreItemsActivity.EXTRA_ARTIST_ID")),
                                    20, _items.size());
                    if (result.hasError()) {
                        log.error("more playlists search error "
                                + result.getErrorData());
                        return;
                    }
                    break;
            }

            if (result == null || result.getResult() == null)
                return;

            // Same mapping as in DoHeavyTask, so appended rows also carry local offline counts.
            final List<PlaylistModel> moreItems = new Utils<MobilePlaylist, PlaylistModel>()
                    .map(
                            ((MobilePager) result.getResult()).getItems(),
                            new Func1<MobilePlaylist, PlaylistModel>() {
                                public PlaylistModel call(MobilePlaylist obj) {
                                    PlaylistModel pl = new PlaylistModel();
                                    pl.setPlaylistInfo(obj);
                                    PlaylistOfflineInfo plof = musicDataDal
                                            .getPlaylistOfflineInfo(obj
                                                    .getPlaylistId());
                                    if (plof != null) {
                                        pl.setNumberOfOfflineRequestedTracks(plof
                                                .getNumberOfOfflineRequestedTracks());
                                        pl.setNumberOfOfflineTracks(plof
                                                .getNumberOfOfflineTracks());
                                    }
                                    return pl;
                                }
                            });
            // HasMore is updated here, before the posted append has run.
            HasMore = result.getResult() != null
                    && ((MobilePager) result.getResult()).getHasMore();
            // The append and adapter notifications must run on the UI thread, but this method
            // runs in the background.
            runOnUiThread(() -> {
                if (_items != null && moreItems != null) {
                    _items.addAll(moreItems);
                }
                if (_items != null) {
                    if (_adapter != null)
                        _adapter.notifyDataSetChanged();
                    if (mPlaylistAdapter != null)
                        mPlaylistAdapter.notifyDataSetChanged();
                }
            });
        } catch (Exception ex) {
            HasMore = false;
            log.error("LoadMore playlists ", ex);
        }
    }

    /**
     * Finds views in the activity layout, which must contain the grid and list ids. The header
     * inflated in onCreateView is attached to the grid here, so onCreateView must run first, as
     * the fragment lifecycle ensures. Type 24 hides the grid and shows the list; every other type
     * keeps the list hidden.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        _gridMorePlaylists = (HeaderGridView) getActivity().findViewById(
                R.id.gridMorePlaylists);
        _gridMorePlaylists.addHeaderView(headerView);
        _gridMorePlaylists.setOnScrollListener(this);
        mListViewPlaylist = (ListView) getActivity().findViewById(R.id.playlistListView);
        contentTypeId = getActivity().getIntent().getIntExtra(
                "com.fendavex.music.EXTRA_CONTENT_SCREEN_TYPE", 0);

        mListViewPlaylist.setVisibility(View.GONE);
        if(contentTypeId == 24){
            mListViewPlaylist.setVisibility(View.VISIBLE);
            mListViewPlaylist.setOnScrollListener(this);
            _gridMorePlaylists.setVisibility(View.GONE);
        }

        // The user id is parsed only when the extra is present; UUID.fromString throws on a
        // malformed string.
        if (getActivity().getIntent().hasExtra("com.fendavex.music.MoreItemsActivity.EXTRA_USER_ID"))
            _userID = UUID.fromString(getActivity().getIntent().getStringExtra(
                    "com.fendavex.music.MoreItemsActivity.EXTRA_USER_ID"));

        String screenTitle = null;
        switch (contentTypeId) {
            // For search results, the title extra doubles as the search query, and the bar title
            // gets the search header text plus a space in front of it.
            case 14:
                screenTitle = getString(R.string.search_header_bar) + " "
                        + getActivity().getIntent().getStringExtra(
                        "com.fendavex.music.EXTRA_MORE_SCREEN_TITLE");
                searchQuery = getActivity().getIntent().getStringExtra(
                        "com.fendavex.music.EXTRA_MORE_SCREEN_TITLE");
                break;
            default:
                screenTitle = getActivity().getIntent().getStringExtra(
                        "com.fendavex.music.EXTRA_MORE_SCREEN_TITLE");
                break;
        }

        ((PostLogedInActivity) getActivity())
                .setFendavexActionBarTitle(screenTitle);
    }

    /**
     * Recreates the data store if the field initializer left it null, since the mappers in
     * DoHeavyTask and loadMore call it for every playlist.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (musicDataDal == null)
            musicDataDal = Factory.create(IMusicDataDal.class);
    }

    /**
     * Inflates the header separately from the main layout; onActivityCreated adds it to the grid.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        headerView = inflater.inflate(R.layout.list_header_title, container,
                false);
        return inflater.inflate(R.layout.f_more_results_playlists, container,
                false);
    }

    /**
     * Saves the scroll position and unregisters from the bus. This pairs with onResume, so
     * download events arrive only while the fragment is resumed.
     */
    @Override
    public void onPause() {
        if(_gridMorePlaylists !=null){
            // The shown view's first visible position is saved. FinishTask uses it to restore the
            // selection.
            setCurrentScrollIndex(contentTypeId == 24 && mListViewPlaylist != null
                    ? mListViewPlaylist.getFirstVisiblePosition()
                    : _gridMorePlaylists.getFirstVisiblePosition());
        }
        BusProvider.getBus().unregister(this);
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        BusProvider.getBus().register(this);
    }

    /**
     * First visible item from the previous onScroll call, passed to the activity together with the
     * current one so it can compare them.
     */
    int lastVisibleIndex = 0;

    /**
     * Forwards scroll movement to the activity only while the fragment is visible and an item is
     * currently playing.
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {
        try {
            if (getUserVisibleHint()
                    && CurrentPlayedItem.getInstance().getCurrentItem() != null) {
                ((PostLogedInActivity) getActivity()).handlePlayerOnScroll(
                        firstVisibleItem, lastVisibleIndex);
                lastVisibleIndex = firstVisibleItem;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    // Guards against starting another load-more request while one check is running.
    private static AtomicInteger _inUse = new AtomicInteger(0);

    /**
     * Starts a page load when scrolling has stopped, more items exist and the last visible row is
     * within two of the end, for example position 18 or later with 20 items. The list and grid
     * blocks share _loadingInProgress, so once the first starts a task, the second sees the flag
     * and skips. Every completion callback resets the flag and hides the spinner.
     */
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        try {
            if (!HasMore) {
                return;
            }

            if (scrollState != AbsListView.OnScrollListener.SCROLL_STATE_IDLE)
                return;
            if (_inUse.getAndIncrement() > 0)
                return;

            if ((mListViewPlaylist!=null) && (mListViewPlaylist.getLastVisiblePosition() >= _items.size() - 2)
                    && !_loadingInProgress) {
                _loadingInProgress = true;

                log.info("start loading more ... ");

                showListLoadingMore(true);

                // The task's work calls loadMore off the UI thread. Its result is not used, since
                // loadMore has already queued the append to _items.
                new FendavexAsynTask<List<PlaylistModel>>(

                    new Func0<List<PlaylistModel>>() {

                    @Override
                    public List<PlaylistModel> call() {
                        loadMore();
                        return _items;
                    }
                }, new Action1<List<PlaylistModel>>() {

                    @Override
                    public void call(List<PlaylistModel> result) {
                        showListLoadingMore(false);
                        _loadingInProgress = false;
                    }
                }, new Action1<Exception>() {

                    @Override
                    public void call(Exception ex) {
                        showListLoadingMore(false);
                        _loadingInProgress = false;
                        HasMore = false;
                    }
                }, new Action0() {

                    @Override
                    public void call() {
                        showListLoadingMore(false);
                        _loadingInProgress = false;
                        HasMore = false;
                    }
                }).execute();

            }

            // Same check against the grid, which stays hidden for type 24.
            if ((_gridMorePlaylists.getLastVisiblePosition() >= _items.size() - 2)
                    && !_loadingInProgress) {
                _loadingInProgress = true;

                log.info("start loading more ... ");

                showListLoadingMore(true);

                new FendavexAsynTask<List<PlaylistModel>>(

                    new Func0<List<PlaylistModel>>() {

                    @Override
                    public List<PlaylistModel> call() {
                        loadMore();
                        return _items;
                    }
                }, new Action1<List<PlaylistModel>>() {

                    @Override
                    public void call(List<PlaylistModel> result) {
                        showListLoadingMore(false);
                        _loadingInProgress = false;
                    }
                }, new Action1<Exception>() {

                    @Override
                    public void call(Exception ex) {
                        showListLoadingMore(false);
                        _loadingInProgress = false;
                        HasMore = false;
                    }
                }, new Action0() {

                    @Override
                    public void call() {
                        showListLoadingMore(false);
                        _loadingInProgress = false;
                        HasMore = false;
                    }
                }).execute();
            }

            // Releases the counter taken above, on both the normal and the exception path.
            _inUse.getAndDecrement();
        } catch (Exception e) {
            _inUse.getAndDecrement();
            e.printStackTrace();
        }
    }

    /**
     * Bus handler. After a track download completes, it asks the grid's adapter to refresh its
     * offline counts; the list used for type 24 is not refreshed here.
     */
    @Subscribe
    public void onTrackDownloadCompleted(IntegerHolder callBackTrackIdEvent) {
        if (_gridMorePlaylists.getAdapter() != null)
            ((AlbumAdapter2) _gridMorePlaylists.getAdapter())
                    .refreshOfflineInfo();
    }

    /**
     * Written by onPause and read by FinishTask when the adapter is rebuilt.
     */
    public void setCurrentScrollIndex(int currentScrollIndex) {
        this.CurrentScrollIndex = currentScrollIndex;
    }

    /**
     * Redraws both views when offline mode changes so that visible rows are rebuilt. Each view is
     * null-checked, and any exception is caught and printed.
     */
    @Override
    public void updateFragmentOnOfflineModeChange() {
        super.updateFragmentOnOfflineModeChange();
        Helpers.executeSafely(new Action0() {

            @Override
            public void call() {
                try {
                    if (_gridMorePlaylists != null)
                        _gridMorePlaylists.invalidateViews();
                    if (mListViewPlaylist != null)
                        mListViewPlaylist.invalidateViews();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }, log);

    }
}
