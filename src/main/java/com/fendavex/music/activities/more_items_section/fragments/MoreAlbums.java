/*
 * Shows a paged grid of albums for one of four sources (search results, an artist, a user profile
 * or a genre), chosen by the content type read from the hosting activity's intent in
 * onActivityCreated. DoHeavyTask fetches the first page of 20 and maps each MobileAlbum into an
 * AlbumModel, and FinishTask builds the adapter, picks the column count and sets the header title.
 * When scrolling stops near the end of the grid, onScrollStateChanged starts a FendavexAsynTask
 * that calls loadMore, which requests the next page at an offset equal to the current item count
 * and appends it. _items, HasMore and _loadingInProgress are the state shared by these steps.
 */
package com.fendavex.music.activities.more_items_section.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

import com.fendavex.music.R;
import com.fendavex.music.activities.FendavexAsynTask;
import com.fendavex.music.activities.masterbase.PostLogedInActivity;
import com.fendavex.music.activities.masterbase.PostLogedInFragment;
import com.fendavex.music.controls.HeaderGridView;
import com.fendavex.music.controls.typeface.TypefacedTextView;
import com.music.shared.Utils.CurrentPlayedItem;
import com.music.shared.Utils.Helpers;
import com.music.shared.delegates.Action0;
import com.music.shared.delegates.Action1;
import com.music.shared.delegates.Func0;
import com.music.shared.lists.Utils;
import com.music.shared.model.application.AlbumModel;
import com.music.shared.model.service.common.AjaxResult;
import com.music.shared.model.service.common.MobilePager;
import com.music.shared.model.service.musicstore.MobileAlbum;
import com.music.shared.services.LibraryService;
import com.music.shared.services.StoreService;
import com.music.shared.services.utils.ArtistService;

import app.ui.adapter.AlbumAdapter;

import java.util.List;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Also listens to its own grid's scroll events, both to forward positions to the player handling
 * in the activity and to trigger paging.
 */
public class MoreAlbums extends PostLogedInFragment implements AbsListView.OnScrollListener {
    private HeaderGridView _gridMoreAlbums;
    private AlbumAdapter _adapter;
    /**
     * Genre, artist and user ids stay at their defaults unless the matching intent extra is
     * present; only the one that matches contentTypeId is sent to a service.
     */
    private int _genreID;

    private int _artistID;
    private UUID _userID;
    /**
     * The loaded albums, which the adapter also receives; loadMore appends to this same list, so
     * the adapter sees the new rows after notifyDataSetChanged.
     */
    private List<AlbumModel> _items;
    private View headerView;
    private int contentTypeId;
    private String searchQuery;
    /**
     * Taken from the last page's getHasMore; once false, onScrollStateChanged stops starting new
     * page loads.
     */
    private boolean HasMore;
    private boolean _loadingInProgress = false;
    /**
     * Static, so one counter is shared by every MoreAlbums instance; the first caller sees 0 and
     * proceeds, and callers arriving while it is above 0 return at once.
     */
    private static AtomicInteger _inUse = new AtomicInteger(0);
    /**
     * First visible grid position saved in onPause and restored by FinishTask.
     */
    private int _currentScrollIndex;

    /**
     * First visible item from the previous onScroll call, passed to the activity alongside the new
     * one.
     */
    int lastVisibleIndex = 0;

    /**
     * The progress bar is looked up through the activity, so this does nothing once the fragment
     * is detached and getActivity() returns null.
     */
    private void showListLoadingMore(boolean show) {
        if (getActivity() == null) return;
        getActivity().findViewById(R.id.loadMoreProgressBar).setVisibility(show ? View.VISIBLE : View.GONE);
    }

    @Override
    protected Object DoHeavyTask() {
        try {
            // Items already loaded (for example when the view is rebuilt) are not fetched again;
            // the count is returned instead, and FinishTask reads _items rather than this result.
            if (_items != null && _items.size() > 0) {
                return _items.size();
            }
            AjaxResult response = null;
            // Every source asks for offset 0 and a page of 20; a content type other than these
            // four leaves response null, so _items stays empty and the no-items view is shown.
            switch (contentTypeId) {
                case 13: // search results
                    response = new StoreService().searchAlbumPager(0, searchQuery, 0, 20);
                    if (response == null || response.hasError()) {
                        _items = null;
                        throw new Exception("search albums " + response.getErrorData());
                    }
                    break;
                case 22: // artist albums
                    response = new ArtistService().getArtistAlbums(this._artistID, 0, 20);
                    if (response == null || response.hasError()) {
                        _items = null;
                        throw new Exception("artist albums " + response.getErrorData());
                    }
                    break;
                case 43: // profile albums
                    response = new LibraryService().getMyAlbums(0, 20, _userID, null);
                    if (response == null || response.hasError()) {
                        _items = null;
                        throw new Exception("profile albums " + response.getErrorData());
                    }
                    break;
                case 33: // genre albums
                    // Genre albums reuse the album search with mode 1 and the genre id as the
                    // query text, where search results use mode 0 with the user's query.
                    response = new StoreService().searchAlbumPager(1, String.valueOf(_genreID), 0, 20);
                    if (response == null || response.hasError()) {
                        _items = null;
                        throw new Exception("genre albums " + response.getErrorData());
                    }
                    break;
            }
            if (response != null && response.getResult() != null) {
                // Each service item is wrapped in a new AlbumModel with its offline track count
                // set to 0.
                _items = new Utils<MobileAlbum, AlbumModel>().map(((MobilePager<MobileAlbum>) response.getResult()).getItems(), item -> {
                    AlbumModel album = new AlbumModel();
                    album.setAlbumInfo(item);
                    album.setNumberOfOfflineTracks(0L);
                    return album;
                });
                HasMore = response.getResult() == null ? false : ((MobilePager<MobileAlbum>) response.getResult()).getHasMore();
                log.debug("---->search albums: " + _items.size());
            }
            // Any service error clears _items and throws, and the catch below turns that into a
            // null result.
            return _items;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    protected void FinishTask(Object result) {
        super.FinishTask(result);

        try {
            // Only a non-empty list builds the grid; otherwise the no-items view is shown.
            if (_items != null && _items.size() != 0) {
                int columns = 2;
                // Two columns by default, three only on a large screen held in landscape.
                if (com.music.shared.Utils.Helpers.isLargeScreen((Context) getActivity()) && com.music.shared.Utils.Helpers.isLandscape(getActivity())) {
                    columns = 3;
                }

                _adapter = new AlbumAdapter(getActivity(), _items, MoreAlbums.this);
                _gridMoreAlbums.setNumColumns(columns);
                _gridMoreAlbums.setAdapter(_adapter);
                // A saved index of 0 needs no scroll, and one beyond the reloaded list is skipped
                // so setSelection gets a position that holds an item.
                if (_currentScrollIndex > 0 && _currentScrollIndex < _items.size()) {
                    _gridMoreAlbums.setSelection(_currentScrollIndex);
                }
                String headerText = null;

                switch (contentTypeId) {
                    case 13:
                        headerText = this.getString(R.string.allAlbumsButtonText);
                        // Capitalises only the first character of the resource text, so a value
                        // such as "albums" becomes "Albums".
                        headerText = headerText.substring(0, 1).toUpperCase() + headerText.substring(1);
                        break;
                    case 22:
                        headerText = this.getString(R.string.allAlbumsTitle);
                        break;
                    case 43:
                        headerText = this.getString(R.string.searchSeperatorAlbums);
                        break;
                    case 33:
                        headerText = this.getString(R.string.keyAlbumsTitle);
                        break;
                }

                // If the content type matched none of the cases, the header title is left
                // unchanged.
                if (!com.music.shared.auxilliary.Utils.isNullOrEmpty(headerText)) {
                    ((TypefacedTextView) headerView.findViewById(R.id.txtHeaderTitle)).setTypeface(com.music.shared.auxilliary.Utils.loadTypeface(getActivity(), "light"));
                    ((TypefacedTextView) headerView.findViewById(R.id.txtHeaderTitle)).setTextSize(28.0f);
                    ((TypefacedTextView) headerView.findViewById(R.id.txtHeaderTitle)).setText(headerText);
                }
                getActivity().findViewById(R.id.SearchNoItems).setVisibility(View.GONE);
            } else {
                getActivity().findViewById(R.id.SearchNoItems).setVisibility(View.VISIBLE);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void loadMore() {
        try {
            // Paging only continues an existing list; with nothing loaded there is no offset to
            // continue from.
            if (_items != null && _items.size() != 0) {
                AjaxResult response = null;
                switch (contentTypeId) {
                    case 13:
                        // The offset is the current item count, so with 20 albums loaded the next
                        // request starts at 20.
                        response = new StoreService().searchAlbumPager(0, searchQuery, _items.size(), 20);
                        if (response.hasError()) {
                            log.error("search albums " + response.getErrorData());
                            return;
                        }
                        break;
                    case 22:
                        // The artist source asks for 40 per page here, while its first page and
                        // every other source use 20.
                        response = new ArtistService().getArtistAlbums(_artistID, _items.size(), 40);
                        if (response.hasError()) {
                            log.error("artist albums " + response.getErrorData());
                            return;
                        }
                        break;
                    case 43:
                        response = new LibraryService().getMyAlbums(_items.size(), 20, _userID, null);
                        if (response == null || response.hasError()) {
                            log.error("profile albums " + response.getErrorData());
                            return;
                        }
                        break;
                    case 33:
                        response = new StoreService().searchAlbumPager(1, String.valueOf(_genreID), _items.size(), 20);
                        if (response.hasError()) {
                            log.error("search albums " + response.getErrorData());
                            return;
                        }
                        break;
                }
                if (response != null && response.getResult() != null) {
                    List<AlbumModel> albums = new Utils<MobileAlbum, AlbumModel>().map(((MobilePager<MobileAlbum>) response.getResult()).getItems(), item -> {
                        AlbumModel album = new AlbumModel();
                        album.setAlbumInfo(item);
                        album.setNumberOfOfflineTracks(0L);
                        return album;
                    });
                    // HasMore is updated before the items are appended, from the page that was
                    // just received.
                    HasMore = response.getResult() == null ? false : ((MobilePager<MobileAlbum>) response.getResult()).getHasMore();
                    // loadMore runs on the async task's worker, so the list is extended and the
                    // adapter notified on the UI thread.
                    runOnUiThread(() -> {
                        if (_items != null && albums != null)
                            _items.addAll(albums);
                        if (_items != null && _adapter != null) {
                            _adapter.notifyDataSetChanged();
                        }
                    });
                }
            }
        } catch (Exception e) {
            // A failed page stops further paging for the rest of this screen.
            HasMore = false;
            log.error("LoadMore", e);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The header is inflated on its own without a parent and added to the grid later, in
        // onActivityCreated.
        headerView = inflater.inflate(R.layout.list_header_title, null);
        return inflater.inflate(R.layout.f_more_results_albums, null);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The grid is found through the activity's view hierarchy, so the fragment's layout must
        // already be attached when this runs.
        _gridMoreAlbums = (HeaderGridView) getActivity().findViewById(R.id.gridMoreAlbums);
        _gridMoreAlbums.setScrollingCacheEnabled(false);
        _gridMoreAlbums.setOnScrollListener(this);
        _gridMoreAlbums.addHeaderView(headerView);

        contentTypeId = getActivity().getIntent().getIntExtra("com.fendavex.music.EXTRA_CONTENT_SCREEN_TYPE", 0);

        // Ids arrive as string extras and are parsed here; a value that is not a number or not a
        // UUID makes parseInt or UUID.fromString throw.
        if (getActivity().getIntent().hasExtra("com.fendavex.music.MoreItemsActivity.EXTRA_ARTIST_ID"))
            _artistID = Integer.parseInt(getActivity().getIntent().getStringExtra("com.fendavex.music.MoreItemsActivity.EXTRA_ARTIST_ID"));
        if (getActivity().getIntent().hasExtra("com.fendavex.music.MoreItemsActivity.EXTRA_GENRE_ID"))
            _genreID = Integer.parseInt(getActivity().getIntent().getStringExtra("com.fendavex.music.MoreItemsActivity.EXTRA_GENRE_ID"));
        if (getActivity().getIntent().hasExtra("com.fendavex.music.MoreItemsActivity.EXTRA_USER_ID"))
            _userID = UUID.fromString(getActivity().getIntent().getStringExtra("com.fendavex.music.MoreItemsActivity.EXTRA_USER_ID"));

        String title;
        // For search results the title extra doubles as the search query and the action bar title
        // gets a search prefix.
        if (contentTypeId == 13) {
            title = this.getString(R.string.search_header_bar) + " " + getActivity().getIntent().getStringExtra("com.fendavex.music.EXTRA_MORE_SCREEN_TITLE");
            searchQuery = getActivity().getIntent().getStringExtra("com.fendavex.music.EXTRA_MORE_SCREEN_TITLE");
        } else {
            title = getActivity().getIntent().getStringExtra("com.fendavex.music.EXTRA_MORE_SCREEN_TITLE");
        }
        ((PostLogedInActivity) getActivity()).setFendavexActionBarTitle(title);
    }

    @Override
    public void onPause() {
        super.onPause();
        if (_gridMoreAlbums != null) {
            // Remembers the first visible position so FinishTask can scroll back to it when the
            // grid is filled again.
            _currentScrollIndex = _gridMoreAlbums.getFirstVisiblePosition();
        }
    }

    /************
     * OnScroll
     ************/

    @Override
    public void onScroll(AbsListView v, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        try {
            // Player updates are sent only while the fragment is visible to the user and something
            // is currently playing.
            if (getUserVisibleHint() && CurrentPlayedItem.getInstance().getCurrentItem() != null) {
                ((PostLogedInActivity) getActivity()).handlePlayerOnScroll(firstVisibleItem, lastVisibleIndex);
                // Updated only when the activity was notified, so the next call compares against
                // the last reported position.
                lastVisibleIndex = firstVisibleItem;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        try {
            // Paging is never started once the source has reported no more items.
            if (!HasMore) return;
            switch (scrollState) {
                case SCROLL_STATE_IDLE:
                    if (_inUse.getAndIncrement() > 0) return;
                    // Loads when the last visible position reaches the last two items; with 20
                    // items loaded, a last visible position of 18 or more triggers it.
                    if (_gridMoreAlbums.getLastVisiblePosition() >= _items.size() - 2) {
                        // Keeps a second page request from starting while one is still running;
                        // the callbacks below clear the flag.
                        if (!_loadingInProgress) {
                            _loadingInProgress = true;
                            log.info("start loading more ... ");
                            showListLoadingMore(true);
                            new FendavexAsynTask<>(new Func0<List<AlbumModel>>() {
                                @Override
                                public List<AlbumModel> call() {
                                    System.gc();
                                    // loadMore appends to _items itself, so the list returned here
                                    // is only passed on to the success callback.
                                    loadMore();
                                    return _items;
                                }
                            }, new Action1<List<AlbumModel>>() {
                                // Success hides the spinner and allows the next load without
                                // touching HasMore.
                                @Override
                                public void call(List<AlbumModel> msong) {
                                    showListLoadingMore(false);
                                    _loadingInProgress = false;
                                }
                            }, new Action1<Exception>() {
                                // Both failure callbacks also clear HasMore, so a failed load ends
                                // paging for this screen.
                                @Override
                                public void call(Exception args) {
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

                    }
                    _inUse.getAndDecrement();
                    break;
            }
        } catch (Exception e) {
            // The counter is lowered on an exception too, so a failure here does not block later
            // idle events.
            _inUse.getAndDecrement();
            e.printStackTrace();
        }
    }

    @Override
    public void updateFragmentOnOfflineModeChange() {
        super.updateFragmentOnOfflineModeChange();
        // Invalidating the grid's views makes its visible rows redraw for the new offline mode;
        // runSafely routes any failure to the log.
        Helpers.runSafely(() -> {
            if (_gridMoreAlbums != null) {
                _gridMoreAlbums.invalidateViews();
            }
        }, log);
    }
}
