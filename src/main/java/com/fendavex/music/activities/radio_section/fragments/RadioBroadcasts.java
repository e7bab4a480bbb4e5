/*
 * Shows the radio screen: a horizontal, snapping row of artist stations and a two-column grid of
 * recommended stations, both inside one scroll view. DoHeavyTask fetches both curated lists and
 * reuses them for up to 120 seconds. FinishTask then fills the two adapters, rebuilds the curator
 * spinner, handles a pending radio deep link and warms the image cache. The spinner narrows the
 * artist row to a single curator by name, and isFiltered with selectedFilter keeps that choice
 * across reloads. Large scroll jumps and station shares are handed to the hosting
 * PostLogedInActivity.
 */
package com.fendavex.music.activities.radio_section.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fendavex.music.R;
import com.fendavex.music.activities.masterbase.PostLogedInActivity;
import com.fendavex.music.activities.masterbase.PostLogedInFragment;
import com.fendavex.music.activities.radio_section.adapters.ArtistRadioAdapter;
import com.fendavex.music.activities.radio_section.adapters.RadioStationAdapter;
import com.fendavex.music.common.BusProvider;
import com.fendavex.music.common.ComponentLookup;
import com.fendavex.music.common.EndlessScrollListener;
import com.fendavex.music.common.SpacingItemDecoration;
import com.fendavex.music.common.SpacingItemDecoration2;
import com.facebook.FacebookSdk;
import com.music.shared.Utils.CurrentPlayedItem;
import com.music.shared.Utils.Helpers;
import com.music.shared.Utils.TimeUtils;
import com.music.shared.auxilliary.Utils;
import com.music.shared.delegates.Action0;
import com.music.shared.model.application.GenreFilterInfo;
import com.music.shared.model.application.GenreInfo;
import com.music.shared.model.application.radio.StationCurator;
import com.music.shared.model.application.radio.StationInfo;
import com.music.shared.model.service.common.AjaxResult;
import com.music.shared.services.StoreService;

import app.ui.adapter.FontArrayAdapter;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.takusemba.multisnaprecyclerview.SnapGravity;

import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class RadioBroadcasts extends PostLogedInFragment implements RadioStationAdapter.ActionListener, ArtistRadioAdapter.ActionListener {

    private Spinner spnArtistFilter;
    private RecyclerView mGridBroadcasts;
    private TextView stationsHeaderTitle;
    private RadioStationAdapter broadcastAdapter;
    private GridLayoutManager broadcastLayoutManager;
    private ArtistRadioAdapter artistRadioAdapter;
    /**
     * Only the public getter and setter touch this value; no method in this class reads it.
     */
    private int mCurrentScrollIndex;
    /**
     * Baseline first-visible position for the mini player jump check in initView. It moves only
     * when a jump of more than 100 is reported.
     */
    private int lastVisibleIndex = 0;
    private RecyclerView mArtistRecyclerview;
    private NestedScrollView scrollView;
    private TextView artistHeaderTitle;
    /**
     * Both genre names start empty and are set to the all-artists label in onActivityCreated.
     */
    private String selectedGenreName = "";
    private String _lastGenreName = "";
    /**
     * Recommended stations cache. DoHeavyTask reuses it while mUpdateTime is less than 120 seconds
     * old.
     */
    private List<StationInfo> mStationInfos;
    /**
     * Full artist list. The spinner filter always selects from this list, never from an earlier
     * filtered result.
     */
    private List<StationInfo> mArtistStationInfos;
    private TimeUtils mUpdateTime;
    /**
     * One-shot deep link target, copied from user settings in initView and cleared once a matching
     * station is found.
     */
    private String deepLinkId;
    private boolean autoPlay;
    private LinearLayoutManager artistLinearLayoutManager;
    private List<String> distinctCurators;
    /**
     * Curator name chosen in the spinner, or the all-artists label when no curator is chosen.
     */
    private String selectedFilter;
    private TextView btnGenreFilter;
    private List<GenreFilterInfo> filterItems;
    private List<StationInfo> mFilteredArtistStationInfos;
    /**
     * True while a single curator is chosen, so a reload in FinishTask reapplies the filter
     * instead of showing all artists.
     */
    private boolean isFiltered;

    AdapterView.OnItemSelectedListener artistSelectedListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
            String itemClicked = (String) adapterView.getItemAtPosition(position);
            // Re-selecting the current entry does nothing. This also makes the spinner's first
            // selection after createDistinctCurators a no-op.
            if(!itemClicked.equals(selectedFilter)) {
                selectedFilter = itemClicked;
                // The all-artists label restores the full list. Any other entry is a curator name:
                // with curators A, B, A, picking A shows the first and third stations.
                if(itemClicked.equals(getString(R.string.allArtistsButtonText))) {
                    artistRadioAdapter.setStationList(mArtistStationInfos);
                    isFiltered = false;
                } else {
                    isFiltered = true;
                    //get curator and station list and set to adapter
                    mFilteredArtistStationInfos = filterArtistStationList();
                    artistRadioAdapter.setStationList(mFilteredArtistStationInfos);
                }
            }
        }
        @Override
        public void onNothingSelected(AdapterView<?> adapterView) { }
    };

    /**
     * Returns -1 when offline, the cached or freshly fetched recommended list on success, and null
     * on any failure. FinishTask ignores every non-list result.
     */
    @Override
    protected Object DoHeavyTask() {
        try {
            if (userSettings.isOffline()) {
                return -1;
            }

            // A cache hit needs a non-empty list and an update under 120 seconds ago. For example,
            // 119,999 ms divides to 119 and reuses the list, while 120,000 ms divides to 120 and
            // refetches.
            if (mStationInfos != null && mStationInfos.size() > 0 && TimeUtils.millisBetween(this.mUpdateTime, TimeUtils.now()) / 1000 < 120) {
                return mStationInfos;
            } else {
                StoreService sv = new StoreService();
                AjaxResult<List<StationInfo>> ar = sv.getCuratedRadios("recommended");
                if (ar != null && ar.getResult() != null && !ar.hasError()) {
                    mStationInfos = ar.getResult();
                    if(mStationInfos != null) {
                        for (StationInfo station : mStationInfos) {
                            // Only the "&amp;" entity is turned back into "&". Other entities stay
                            // as received.
                            station.setName(station.getName().replace("&amp;", "&"));
                        }
                    }
                    // The artist list is fetched only after the recommended one succeeds, and
                    // mUpdateTime advances only when both succeed. If the artist fetch fails, null
                    // is returned while mStationInfos already holds the new recommended list.
                    ar = new StoreService().getCuratedRadios("artist");
                    if(ar != null && ar.getResult() != null && !ar.hasError()) {
                        mArtistStationInfos = ar.getResult();
                        mUpdateTime = TimeUtils.now();
                        return mStationInfos;
                    } else {
                        return null;
                    }
                } else {
                    return null;
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return null;
    }

    public int getCurrentScrollIndex() {
        return mCurrentScrollIndex;
    }

    @Override
    protected void FinishTask(Object result) {
        super.FinishTask(result);

        // Filters out both the -1 offline marker and null failures, so the page's visibility is
        // left unchanged in those cases.
        if (result == null || !(result instanceof List<?>)) {
            return;
        }

        try {
            List<StationInfo> list = (List<StationInfo>) result;

            if(list == null) {
                return;
            }

            // The views may no longer be usable if the fragment was detached while loading, so the
            // update stops here.
            if (!this.isAdded()) {
                return;
            }

            // Reveals the page that initView hid.
            scrollView.setVisibility(View.VISIBLE);
            broadcastAdapter.setStationList(list);

            if(!isFiltered) {
                artistRadioAdapter.setStationList(mArtistStationInfos);
                // The curator spinner is rebuilt only on unfiltered loads. While filtered, the
                // existing entries and selection stay.
                createDistinctCurators(mArtistStationInfos);

            } else {
                mFilteredArtistStationInfos = filterArtistStationList();
                artistRadioAdapter.setStationList(mFilteredArtistStationInfos);
            }

            // Runs after both adapters hold the new lists, because the deep link search scans
            // their station lists by id.
            checkForDeepLink();
            preloadPhotos();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.f_radio_broadcasts, container, false);

        initView(view);

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if (Utils.isNullOrEmpty(selectedGenreName)) {
            selectedGenreName = getString(R.string.allArtistsButtonText);
        }

        if (Utils.isNullOrEmpty(_lastGenreName)) {
            _lastGenreName = getString(R.string.allArtistsButtonText);
        }

        ((PostLogedInActivity)getActivity()).setFendavexActionBarTitle(getString(R.string.title_activity_radio));

        // Opens the filter list with request code 70, which onActivityResult matches. filterItems
        // is passed as it stands.
        btnGenreFilter.setOnClickListener(v -> {
            try {
                ((PostLogedInActivity)getActivity()).openFiltersList(70, filterItems);
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
    }

    /**
     * Only the first entry is used, cast to GenreInfo. A null or empty list leaves the button text
     * unchanged.
     */
    @Override
    public void onGenresSelected(List list) {
        try {
            if (list != null && list.size() > 0) {
                GenreInfo genre = (GenreInfo) list.get(0);
                btnGenreFilter.setText(genre.getName());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onResume(){
        super.onResume();
        // Bus registration covers only the resumed period and is balanced by the unregister in
        // onPause.
        BusProvider.getBus().register(this);
    }

    @Override
    public void updateFragmentOnOfflineModeChange() {
        super.updateFragmentOnOfflineModeChange();
        Helpers.safeInvoke(new Action0() {
            @Override
            public void call() {

            }
        }, log);
    }

    @Override
    public void onPause() {
        BusProvider.getBus().unregister(this);
        super.onPause();
    }

    @Override
    public void onShareBroadcastRadio(StationInfo artist) {
        callShareAction(artist);

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Handles only request code 70 with RESULT_OK. A null or empty genre extra keeps the
        // current button text, and any exception is only printed.
        if (requestCode == 70) {
            if (resultCode == Activity.RESULT_OK) {
                try {
                    String selectedGenre = data.getStringExtra("com.fendavex.music.EXTRA_SELECTED_GENRE");
                    if(!Utils.isNullOrEmpty(selectedGenre)) {
                        btnGenreFilter.setText(selectedGenre);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public void setCurrentScrollIndex(int currentScrollIndex) {
        this.mCurrentScrollIndex = currentScrollIndex;
    }

    /**
     * Called from onCreateView. It must run before onActivityCreated and FinishTask, which use the
     * views, adapters and layout managers created here.
     */
    private void initView(View view) {

        btnGenreFilter = (TextView)view.findViewById(R.id.btnGenreFilter);
        spnArtistFilter = (Spinner)view.findViewById(R.id.spn_filter_artist);
        mArtistRecyclerview = (RecyclerView)view.findViewById(R.id.vp_curator_playlists);

        artistRadioAdapter = new ArtistRadioAdapter(getActivity());
        artistRadioAdapter.setListener(this);
        artistRadioAdapter.setActionListener(this);
        mArtistRecyclerview.setAdapter(artistRadioAdapter);
        artistLinearLayoutManager= new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
        mArtistRecyclerview.setLayoutManager(artistLinearLayoutManager);
        mArtistRecyclerview.addItemDecoration(new SpacingItemDecoration2(Utils.scaleTruncate(getActivity().getResources().getDisplayMetrics().density, 16),
                Utils.scaleTruncate(getActivity().getResources().getDisplayMetrics().density, 18)));

        // Snaps the artist row so that a card settles at the center.
        com.takusemba.multisnaprecyclerview.MultiSnapHelper snapHelper = new com.takusemba.multisnaprecyclerview.MultiSnapHelper(SnapGravity.CENTER, 1, 5.0F);
        snapHelper.attachToRecyclerView(mArtistRecyclerview);

        mGridBroadcasts = view.findViewById(R.id.rv_grid_broadcasts);

        broadcastAdapter = new RadioStationAdapter(getActivity());
        broadcastAdapter.setListener(this);
        broadcastAdapter.setActionListener(this);

        mGridBroadcasts.setAdapter(broadcastAdapter);

        btnGenreFilter.setText(getString(R.string.allArtistsButtonText));

        broadcastLayoutManager = new GridLayoutManager(getContext(), 2);
        mGridBroadcasts.setLayoutManager(broadcastLayoutManager);

        // Nested scrolling is off, so the outer NestedScrollView scrolls the grid and the artist
        // row as one page. For that reason the scroll listener sits on scrollView and reads
        // positions through broadcastLayoutManager.
        mGridBroadcasts.setNestedScrollingEnabled(false);
        scrollView = view.findViewById(R.id.scroll_view_parent);
        artistHeaderTitle = view.findViewById(R.id.tv_artist_title);
        artistHeaderTitle.setText(getResources().getText(R.string.artist_choices));
        stationsHeaderTitle = view.findViewById(R.id.tv_radio_title);
        stationsHeaderTitle.setText(getResources().getText(R.string.recommended_stations));

        // Hidden until FinishTask has a station list to show.
        scrollView.setVisibility(View.GONE);
        mGridBroadcasts.addItemDecoration(new SpacingItemDecoration(Utils.scaleTruncate(getActivity().getResources().getDisplayMetrics().density, 10)));

        scrollView.setOnScrollChangeListener(new EndlessScrollListener(broadcastLayoutManager) {
            @Override
            public void currentPosition(int currentFirstVisible, int currentLastVisible) {
                // When the reported first position exceeds the last, only a forward jump of more
                // than 100 past lastVisibleIndex counts; otherwise only a backward jump of more
                // than 100 counts. Example: baseline 0, first 150, last 120 gives 150 - 0 = 150,
                // which calls handleMiniPlayer and moves the baseline to 150.
                if(currentFirstVisible > currentLastVisible) {
                    if (currentFirstVisible - lastVisibleIndex > 100) {
                        handleMiniPlayer(currentFirstVisible, lastVisibleIndex);
                        lastVisibleIndex = currentFirstVisible;
                        Log.d("Fendavex", "current pos up " + currentFirstVisible + " " + currentLastVisible);
                    }
                } else {
                    if (lastVisibleIndex - currentFirstVisible > 100) {
                        handleMiniPlayer(currentFirstVisible, lastVisibleIndex);
                        lastVisibleIndex = currentFirstVisible;
                        Log.d("Fendavex", "current pos down" + currentFirstVisible + " " + currentLastVisible);

                    }
                }
            }

            @Override
            public void onLoadMore(int page, int totalItemsCount) {
                Log.d("Fendavex", "loadmore");

            }
        });
        // The id and auto-play flag are copied whatever the link type. The stored values below are
        // cleared only for radio links, so such a link is acted on once.
        deepLinkId = userSettings.getDeepLinkId();
        autoPlay = userSettings.isDeepLinkAutoPlay();

        //if user has deeplink in his session reset it
        if(!userSettings.getDeepLinkId().equals("") && userSettings.getDeepLinkType().equals("radio")) {
            userSettings.setDeepLinkId("");
            userSettings.setDeepLinkType("");
            userSettings.setDeepLinkAutoPlay(false);
        }
    }

    /**
     * Warms the Glide disk cache for artist images. Each load is posted to the main looper, so it
     * starts after FinishTask returns. DiskCacheStrategy.DATA keeps the downloaded source data,
     * and the target only logs the URL, displaying nothing.
     */
    private void preloadPhotos() {
        List<StationInfo> lst = artistRadioAdapter.getStationList();
        Handler h = new Handler(Looper.getMainLooper());
        // Starting at 2 skips the first two stations, so a list of two or fewer posts nothing.
        for (int i = 2; i < lst.size(); i++) {
            String url = lst.get(i).getImage();
            h.post(() -> {
                ComponentLookup.getComponent(FacebookSdk.getApplicationContext()).asBitmap().load(url).apply(new com.bumptech.glide.request.RequestOptions().diskCacheStrategy(DiskCacheStrategy.DATA)).into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap bitmap, Transition<? super Bitmap> glideAnimation) {
                        try {
                            Log.d("Fendavex", url);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                });
            });
        }
    }

    /**
     * Resolves the activity on the calling thread and skips the share if the fragment is detached.
     * onShare then runs on a new thread with text such as <label> 'Morning Mix'  <url>, which has
     * two spaces before the URL.
     */
    private void callShareAction(final StationInfo station) {
        final PostLogedInActivity act = (PostLogedInActivity) getActivity();

        if(act != null) {
            Thread shareTh = new Thread(new Runnable() {
                public void run() {
                    try {
                        act.onShare(String.format("%s '%s'  %s", act.getResources().getString(R.string.listening_to_station),
                                station.getName(), station.getUrl()));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            shareTh.start();
        }
    }

    /**
     * Forwards scroll positions to the activity only while an item is playing. Any exception, such
     * as one from a missing activity, is printed.
     */
    private void handleMiniPlayer (int current, int last) {
        try {
            if (com.music.shared.Utils.CurrentPlayedItem.getInstance().getCurrentItem() != null) {
                PostLogedInActivity activity = (PostLogedInActivity) getActivity();
                activity.handlePlayerOnScroll(current, last);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Stops at the first id match: scrolls the match into view at a 130 px offset, and with
     * autoPlay clicks that card 400 ms later, after layout. If the card is not bound yet, the
     * holder is null and the resulting exception is printed. Clearing autoPlay and deepLinkId
     * makes the link one-shot, and true tells checkForDeepLink to skip the grid.
     */
    private boolean checkArtistBroadcastForDeepLink() {
        List<StationInfo> list = artistRadioAdapter.getStationList();
        for (int i = 0; i < list.size(); i++) {
            StationInfo station = list.get(i);
            if(deepLinkId.equals(station.getId())) {
                artistLinearLayoutManager.scrollToPositionWithOffset(i , 130);
                if(autoPlay) {
                    final int finalI = i;
                    mArtistRecyclerview.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                RecyclerView.ViewHolder holder = mArtistRecyclerview.findViewHolderForAdapterPosition(finalI);
                                holder.itemView.performClick();
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }
                    }, 400);
                }
                autoPlay = false;
                deepLinkId = "";
                return true;
            }
        }
        return false;
    }

    /**
     * Same search over the recommended grid, using a 30 px offset. It keeps scanning after a
     * match, but deepLinkId is already cleared by then.
     */
    private void checkRecommendedForDeepLink() {
        List<StationInfo> list = broadcastAdapter.getStationList();
        for (int i = 0; i < list.size(); i++) {
            StationInfo station = list.get(i);
            if(deepLinkId.equals(station.getId())) {
                broadcastLayoutManager.scrollToPositionWithOffset(i , 30);
                if(autoPlay) {
                    final int finalI = i;
                    mGridBroadcasts.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                RecyclerView.ViewHolder holder = mGridBroadcasts.findViewHolderForAdapterPosition(finalI);
                                holder.itemView.performClick();
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }
                    }, 400);
                }
                autoPlay = false;
                deepLinkId = "";
            }
        }
    }

    private void checkForDeepLink() {
        // An empty or null id skips both searches. The grid is searched only when the artist row
        // had no match.
        if(deepLinkId != null && !deepLinkId.equals("")) {
                if(!checkArtistBroadcastForDeepLink()) {
                    checkRecommendedForDeepLink();
            }
        }
    }

    /**
     * Collects curator names in first-seen order without duplicates, skipping null names, then
     * inserts the all-artists label at position 0. For example, A, B, A, null gives [all, A, B].
     */
    private void createDistinctCurators(List<StationInfo> allStations) {
        distinctCurators = new ArrayList<>();

        for(StationInfo stationInfo : allStations) {
            if(stationInfo.getCurator().getName() != null && !distinctCurators.contains(stationInfo.getCurator().getName())) {
                distinctCurators.add(stationInfo.getCurator().getName());
            }
        }
        StationCurator sc = new StationCurator();
        sc.setName(getString(R.string.allArtistsButtonText));
        sc.setCuratorId(getString(R.string.allArtistsButtonText));
        distinctCurators.add(0, getString(R.string.allArtistsButtonText));

        ArrayAdapter<String> adapter = new FontArrayAdapter(getActivity(), R.layout.spinner_filter_artist, distinctCurators);
        adapter.setDropDownViewResource(R.layout.spinner_body_artist);
        spnArtistFilter.setAdapter(adapter);
        spnArtistFilter.setOnItemSelectedListener(artistSelectedListener);
        // Resetting selectedFilter to the label at position 0 keeps the spinner's initial
        // selection callback from filtering.
        selectedFilter = getString(R.string.allArtistsButtonText);
    }

    /**
     * Exact, case-sensitive name match against selectedFilter over the full artist list. A name no
     * station has gives an empty list.
     */
    private List<StationInfo> filterArtistStationList() {
        List<StationInfo> filteredArtistStations = new ArrayList<>();
        for(StationInfo stationInfo : mArtistStationInfos) {
            if(stationInfo.getCurator().getName() != null && stationInfo.getCurator().getName().equals(selectedFilter)) {
                filteredArtistStations.add(stationInfo);
            }
        }
        return filteredArtistStations;
    }

    /**
     * Numbers curators 0, 1, 2 and so on in input order, using the same value as both filter id
     * and genre id. Inserting each item at the front and then reversing restores input order: X,
     * Y, Z becomes Z2, Y1, X0, then X0, Y1, Z2.
     */
    private void transformCuratorListToGenreFilter(List<StationCurator> initialItems) {
        filterItems = new ArrayList<>();

        int i = 0;
        for(StationCurator curator: initialItems) {
            GenreFilterInfo filterInfo = new GenreFilterInfo();
            filterInfo.setFilterID(i);
            GenreInfo gInfo = new GenreInfo();
            gInfo.setGenreId(i);
            gInfo.setName(curator.getName());
            filterInfo.setInfo(gInfo);

            filterItems.add(0, filterInfo);
            i++;
        }

        Collections.reverse(filterItems);
    }

}
