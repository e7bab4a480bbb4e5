/*
 * Shows a paged list of tracks from one of three sources picked by the launching intent: text
 * search (11), an artist's key tracks (21) or a genre's tracks (31). DoHeavyTask fetches the first
 * 20 and maps each MobileFullTrack to a TrackModel, and FinishTask binds the list to a
 * TopTracksAdapter. Paging is by offset: loadMore asks for 20 more starting at the current list
 * size. HasMore, taken from each MobilePager reply, decides whether idle scrolling starts another
 * load. While resumed, the fragment is registered on the event bus, so download progress and
 * completion events refresh the rows.
 */
package com.fendavex.music.activities.more_items_section.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.ListView;

import com.fendavex.music.AndroidServices.events.DownloadHolder;
import com.fendavex.music.AndroidServices.events.IntegerHolder;
import com.fendavex.music.R;
import com.fendavex.music.activities.FendavexAsynTask;
import com.fendavex.music.activities.masterbase.PostLogedInActivity;
import com.fendavex.music.activities.masterbase.PostLogedInFragment;
import com.fendavex.music.common.BusProvider;
import com.fendavex.music.controls.typeface.TypefacedTextView;
import com.music.shared.Utils.CurrentPlayedItem;
import com.music.shared.Utils.Helpers;
import com.music.shared.delegates.Action0;
import com.music.shared.delegates.Action1;
import com.music.shared.delegates.Func0;
import com.music.shared.delegates.Func1;
import com.music.shared.lists.Utils;
import com.music.shared.model.application.TrackModel;
import com.music.shared.model.service.common.AjaxResult;
import com.music.shared.model.service.common.MobilePager;
import com.music.shared.model.service.musicstore.MobileFullTrack;
import com.music.shared.services.StoreService;
import com.music.shared.services.utils.ArtistService;

import app.ui.adapter.TopTracksAdapter;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public class MoreTracks extends PostLogedInFragment implements OnScrollListener {

    private TopTracksAdapter _adapter;
    private ListView _listView;
    /**
     * Static, so the counter is shared by every MoreTracks instance. onScrollStateChanged goes on
     * only when its increment finds the counter at zero.
     */
    private static AtomicInteger _inUse = new AtomicInteger(0);

    private List<TrackModel> _items;

    private int contentTypeId;
    private int _artistID;
    private int _genreID;

    /**
     * Whether the server reported items beyond the last page. It stays false until a reply says
     * otherwise and is set false on any load-more failure, which stops paging.
     */
    private boolean HasMore;

    private String searchQuery;
    private boolean _loadingInProgress=false;

    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Unlike the stations grid, this list is found in the fragment's own view.
        _listView = (ListView) getView().findViewById(R.id.SearchTracksList);

        _listView.setScrollingCacheEnabled(false);
        _listView.setOnScrollListener(this);
        View view = View.inflate(getActivity(), R.layout.list_header_title, null);
        _listView.addHeaderView(view);

        contentTypeId = getActivity().getIntent().getIntExtra("com.fendavex.music.EXTRA_CONTENT_SCREEN_TYPE", 0);


        // Ids arrive as string extras and are parsed, so a non-numeric value throws
        // NumberFormatException here. A missing extra leaves the id at 0.
        if (getActivity().getIntent().hasExtra("com.fendavex.music.MoreItemsActivity.EXTRA_ARTIST_ID"))
            _artistID = Integer.parseInt(getActivity().getIntent().getStringExtra("com.fendavex.music.MoreItemsActivity.EXTRA_ARTIST_ID"));

        if (getActivity().getIntent().hasExtra("com.fendavex.music.MoreItemsActivity.EXTRA_GENRE_ID"))
            _genreID = Integer.parseInt(getActivity().getIntent().getStringExtra("com.fendavex.music.MoreItemsActivity.EXTRA_GENRE_ID"));

        String screenTitle = null;

        // 11: search results screen
        if (contentTypeId == 11)
        {
            // For search, the title extra also serves as the query text.
            screenTitle = this.getString(R.string.search_header_bar) + " " + getActivity().getIntent().getStringExtra("com.fendavex.music.EXTRA_MORE_SCREEN_TITLE");
            searchQuery = getActivity().getIntent().getStringExtra("com.fendavex.music.EXTRA_MORE_SCREEN_TITLE");
        } else
            screenTitle = getActivity().getIntent().getStringExtra("com.fendavex.music.EXTRA_MORE_SCREEN_TITLE");

        ((PostLogedInActivity)getActivity()).setFendavexActionBarTitle(screenTitle);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflated against the container without attaching it, because the fragment manager adds
        // the returned view.
        View view = inflater.inflate(R.layout.f_more_results_tracks, container, false);
        return view;
    }

    @Override
    protected Object DoHeavyTask() {
        try {
            // Once tracks are loaded, the task returns their count and makes no request.
            if (_items != null && _items.size() > 0)
                return _items.size();

            AjaxResult ajaxResult=null;

            // 11: search, 21: artist key tracks, 31: genre tracks
            switch (contentTypeId) {
                // searchTrackPager's first argument says what the second one is: 0 with the query
                // text for search, or 1 with the genre id for genre tracks. All three sources ask
                // for 20 items from offset 0.
                case 11:
                    ajaxResult = new StoreService().searchTrackPager(0, searchQuery, 0, 20);
                    break;
                case 21:
                    ajaxResult = new ArtistService().getKeyTracks(_artistID, 0, 20);
                    break;
                case 31:
                    ajaxResult = new StoreService().searchTrackPager(1, String.valueOf(_genreID), 0, 20);
                    break;

            }

            if (ajaxResult != null)
            {
                // An error reply clears the list and becomes an exception, so the catch returns
                // null and FinishTask shows the empty view.
                if (ajaxResult.hasError())
                {
                    _items=null;
                    throw new Exception("more tracks error: " + ajaxResult.getErrorData());
                }

                // Each pager item is a MobileFullTrack, turned into a TrackModel by the data
                // layer.
                if (ajaxResult.getResult() != null)
                    _items = new Utils<Object, TrackModel>().map(((MobilePager) ajaxResult.getResult()).getItems(), new Func1() {
                        @Override
                        public Object call(Object fulltrack){
                            return _musicDal.createTrackModel((MobileFullTrack) fulltrack,null);

                          }
                    });

                // HasMore follows the pager flag; a missing result counts as no more.
                if (ajaxResult.getResult() != null && ((MobilePager) ajaxResult.getResult()).getHasMore())
                    HasMore= true;
                else
                    HasMore = false;

                log.debug("---->search tracks: " + _items.size());
            }
        } catch (Exception e) {

            e.printStackTrace();
            return null;
        }

        // Unknown content types make no request and return the current _items, possibly null.
        return  _items;
    }


    @Override
    protected void FinishTask(Object result) {
        super.FinishTask(result);

        try {

            // The adapter is built only when there are tracks. The EXTRA_FOR_RADIO flag, false by
            // default, is passed through to it.
            if (_items != null && _items.size() !=0)
            {
                _adapter = new TopTracksAdapter((PostLogedInActivity)getActivity(), _items, true, getActivity().getIntent().getBooleanExtra("com.fendavex.music.EXTRA_FOR_RADIO", false), this);
                _listView.setAdapter(_adapter);
                getActivity().findViewById(R.id.SearchTracksNoItems).setVisibility(View.GONE);

                String title = null;
                switch (contentTypeId) {
                    case 21:
                        title = this.getString(R.string.keySongsTitle);
                        break;
                    case 31:
                        title = this.getString(R.string.keySongsTitle);
                        break;
                    case 11:
                        // Capitalizes only the first letter of the label, so a label such as "all
                        // songs" becomes "All songs".
                        title = this.getString(R.string.allSongsButtonText).substring(0, 1).toUpperCase() + this.getString(R.string.allSongsButtonText).substring(1);
                        break;
                }

                // The title view is found through the activity's view tree, not through the header
                // view added in onActivityCreated.
                if (!com.music.shared.auxilliary.Utils.isNullOrEmpty(title)) {
                    ((TypefacedTextView)getActivity().findViewById(R.id.txtHeaderTitle)).setTypeface(com.music.shared.auxilliary.Utils.loadTypeface(getActivity(), "light"));
                    ((TypefacedTextView)getActivity().findViewById(R.id.txtHeaderTitle)).setTextSize(28);
                    ((TypefacedTextView)getActivity().findViewById(R.id.txtHeaderTitle)).setText(title);
                }
            }
            else
                getActivity().findViewById(R.id.SearchTracksNoItems).setVisibility(View.VISIBLE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public List<TrackModel> loadMore()
    {
        try {
            // Returns null, not an empty list, when nothing has loaded yet.
            if (_items == null || _items.size()==0)
                return null;

            List<TrackModel> newTracks = null;
            AjaxResult ajaxResult=null;

            switch (contentTypeId) {
                case 11:
                    // The offset is the number of tracks already held: with 20 loaded, the next
                    // request starts at 20 and asks for 20 more.
                    ajaxResult = new StoreService().searchTrackPager(0, searchQuery, _items.size(), 20);
                    break;
                case 21:
                    ajaxResult = new ArtistService().getKeyTracks(_artistID, _items.size(), 20);
                    break;
                case 31:
                    ajaxResult = new StoreService().searchTrackPager(1, String.valueOf(_genreID), _items.size(), 20);
                    break;
            }

            if (ajaxResult != null)
            {
                // An error reply becomes an exception, so the catch below sets HasMore to false.
                if (ajaxResult.hasError())
                    throw new Exception("search tracks error " + ajaxResult.getErrorData());

                if (ajaxResult != null && ajaxResult.getResult() != null)
                    newTracks = new Utils<Object, TrackModel>().map(((MobilePager) ajaxResult.getResult()).getItems(), new Func1() {
                        @Override
                        public Object call(Object fulltrack) {
                                return _musicDal.createTrackModel((MobileFullTrack) fulltrack, null);
                        }
                    });


                if (ajaxResult.getResult() != null && ((MobilePager) ajaxResult.getResult()).getHasMore())
                    HasMore= true;
                else
                    HasMore = false;
            }
            // An empty page gives an empty list, not null, so the success callback can check its
            // size.
            if (newTracks == null || newTracks.size()==0)
                return new ArrayList<TrackModel>();

            return newTracks;
        } catch (Exception e) {
            // A failure stops paging but still returns an empty list.
            HasMore=false;
            log.error("LoadMore", e);
        }

        return new ArrayList<TrackModel>();

    }


    @Override
    public void onPause() {
        // Unregistering here pairs with registering in onResume, so the @Subscribe handlers below
        // get events only while the fragment is resumed.
        BusProvider.getBus().unregister(this);
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        BusProvider.getBus().register(this);
    }

    int lastVisibleIndex =0;
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,int totalItemCount) {
        try
        {
            // The player reacts to scrolling only while this fragment is visible and a track is
            // playing. lastVisibleIndex carries the previous first visible item into the next
            // call.
            if (!getUserVisibleHint())
                return;

            if (CurrentPlayedItem.getInstance().getItem() == null)
                return;

            ((PostLogedInActivity)getActivity()).handlePlayerOnScroll(firstVisibleItem, lastVisibleIndex);

            lastVisibleIndex = firstVisibleItem;

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        try {
            // When the server reported no further pages, idle scrolling does nothing.
            if (!HasMore)
                return;

            switch (scrollState) {
                case OnScrollListener.SCROLL_STATE_IDLE:
                    // Only a caller that finds the counter at zero goes on. One that finds it
                    // above zero breaks out and skips the decrement below.
                    if(_inUse.getAndIncrement() > 0) {

                        break;
                    }
                    // With 20 tracks, a last visible position of 19 or more starts a load, as long
                    // as none is already running.
                    if ((_listView.getLastVisiblePosition()>=_items.size()-1) && !_loadingInProgress)
                    {
                        _loadingInProgress =true;
                        log.info("start loading more ... ");

                        showListLoadingMore(true);

                        FendavexAsynTask<List<TrackModel>> loadTask = new FendavexAsynTask<List<TrackModel>>(new Func0<List<TrackModel>>() {
                            public List<TrackModel> call() {
                                return loadMore();
                            }
                        }, new Action1<List<TrackModel>>() {
                            public void call(List<TrackModel> result) {

                                // New tracks are appended to the list the adapter was built on,
                                // and then the adapter is told to refresh.
                                if (_items != null && result.size()>0)
                                {
                                    _items.addAll(result);
                                    _adapter .notifyDataSetChanged();
                                }

                                showListLoadingMore(false);
                                _loadingInProgress =false;
                            }
                        }, new Action1<Exception>() {

                            // The failure callback and the last callback both hide the spinner and
                            // set HasMore false, which ends paging.
                            public void call(Exception result) {
                                showListLoadingMore(false);
                                _loadingInProgress=false;
                                HasMore = false;

                            }
                        }, new Action0() {
                            public void call() {
                                showListLoadingMore(false);
                                _loadingInProgress =false;
                                HasMore = false;
                            }
                        });

                        loadTask.execute();

                    }

                    // Releases the counter taken above.
                    _inUse.getAndDecrement();

                    break;
            }
        }
        catch (Exception e){
            // Also releases the counter when the block above throws, such as when _items is null.
            _inUse.getAndDecrement();
            e.printStackTrace();
        }

    }

    private void showListLoadingMore(boolean displayLoadingMore)
    {
        // getView() is null once the view is destroyed, so this depends on the fragment's view
        // still existing.
        getView().findViewById(R.id.loadMoreProgressBar).setVisibility(displayLoadingMore ? View.VISIBLE : View.GONE);
    }



    @Subscribe
    public void onTrackProgressUpdated(DownloadHolder progressUpdated)
    {

        // Otto calls this on the thread that posted the event. The first row whose track id
        // matches gets the new download info, and only the redraw is moved to the UI thread.
        if (_adapter != null) {
            for (int i = 0; i < _adapter.getCount(); i++) {
                if (_adapter.getItem(i).getTrackInfo().getTrackId() == progressUpdated.getDownload().getTrackId()) {
                    _adapter.getItem(i).setDownloadInfo(progressUpdated.getDownload());
                    break;
                }
            }
            runOnUiThread(new Action0() {
                @Override
                public void call() {
                    _adapter .notifyDataSetChanged();
                }
            });
        }

    }

    @Subscribe
    public void onTrackDownloadCompleted(IntegerHolder trackId)
    {
        // Redraws all rows on the UI thread, whatever track the completion event names.
        if (_adapter != null){
            runOnUiThread(new Action0() {
                @Override
                public void call() {
                    _adapter .notifyDataSetChanged();
                }
            });
        }
    }

    @Override
    public void updateFragmentOnOfflineModeChange() {
        super.updateFragmentOnOfflineModeChange();
        // Redraws the visible rows on the UI thread after the offline mode changes.
        Helpers.runOnUiThread(() -> {
            if (_listView != null)
                _listView.invalidateViews();
        }, log);

    }
}
