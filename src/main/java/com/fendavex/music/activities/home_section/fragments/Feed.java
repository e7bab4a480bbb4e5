/*
 * Shows the logged-in user's activity feed in a RecyclerView with pull-to-refresh, paging on
 * scroll, a scroll-to-top button and a mini player that hides and shows with scroll direction.
 * DoHeavyTask refreshes the cached profile and runs LoadData, and FinishTask casts the returned
 * list and binds it to a FeedAdapter. Scrolling down to the last row runs LoadMore in a
 * FendavexAsynTask, gated by HasMore and _loadingInProgress, and it appends to _feedItems on the
 * UI thread. The adapter gets the same list instance held in _feedItems, so LoadMore's addAll
 * followed by notifyDataSetChanged is enough to show new rows.
 */
package com.fendavex.music.activities.home_section.fragments;

import android.annotation.SuppressLint;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.Toast;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.ui.adapter.FeedAdapter;

import com.fendavex.music.R;
import com.fendavex.music.activities.FendavexAsynTask;
import com.fendavex.music.activities.masterbase.PostLogedInActivity;
import com.fendavex.music.activities.masterbase.PostLogedInFragment;
import com.fendavex.music.common.CustomToastFactory;
import com.crashlytics.android.Crashlytics;
import com.melnykov.fab.FloatingActionButton;
import com.music.shared.Utils.CurrentPlayedItem;
import com.music.shared.Utils.Helpers;
import com.music.shared.Utils.TimeUtils;
import com.music.shared.delegates.Action0;
import com.music.shared.delegates.Action1;
import com.music.shared.delegates.Func0;
import com.music.shared.model.profile.UserInfo;
import com.music.shared.model.service.common.AjaxResult;
import com.music.shared.model.service.common.MobilePager;
import com.music.shared.model.service.feed.PortalUserActivityInfoDto;
import com.music.shared.services.ProfileService;
import com.music.shared.services.SocialService;
import com.music.shared.settings.UserSettings;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class Feed extends PostLogedInFragment implements SwipeRefreshLayout.OnRefreshListener {

    /**
     * Only the first inflater passed to onCreateView is kept.
     */
    private LayoutInflater _inflater;
    /**
     * Filled by LoadData and sorted by activity id, largest first; LoadMore appends older pages to
     * it, and the adapter shares this same instance.
     */
    private List<PortalUserActivityInfoDto> _feedItems;
    private FeedAdapter _adapter;
    /**
     * Comes from the server pager; set to false when offline or when LoadMore throws, and the
     * scroll listener stops paging while it is false.
     */
    private boolean HasMore;
    private RecyclerView _feedListView;
    /**
     * Set when a load-more task starts and cleared in each of its callbacks, so only one page
     * request runs at a time.
     */
    private boolean _loadingInProgress;
    /**
     * Starts at the default timestamp from UserSettings and is set to now after each successful
     * first-page fetch.
     */
    private TimeUtils _lastUpdated = UserSettings.getDefaultTimestamp();
    /**
     * Becomes true on the first bind that has items; it turns off item animation for later binds
     * and stops onAfterStart from calling super.
     */
    private boolean hasLoaded=false;

    private View  miniPlayer;

    private SwipeRefreshLayout swipeLayout;
    private FloatingActionButton fab = null;


    @Override
    protected Object DoHeavyTask() {

        try {
            //Load profile info valid for 2 hours
            if (TimeUtils.minutesBetween(TimeUtils.now(), userSettings.getSessionUpdatedDate()) >= 120) {
                userSettings.clearUserCaches();
            }
            AjaxResult<UserInfo> userShortInfo = new ProfileService().getProfile(userSettings.getUserId());
            // The stored user info is replaced only by a non-null, error-free result.
            if (userShortInfo != null && !userShortInfo.hasError() && userShortInfo.getResult() != null) {
                userSettings.setUserInfo(userShortInfo.getResult());
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        try {
            log.debug("--------------------in Feed doheavytask---------------" + getActivity());
            LoadData();
            log.debug("Do heavy task get result " + (_feedItems != null ? _feedItems.size() : "0"));


            // Returns the _feedItems instance itself, not a copy, which FinishTask then hands to
            // the adapter.
            return _feedItems != null ? _feedItems : new ArrayList<PortalUserActivityInfoDto>();

        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return null;
    }

    @Override
    protected void FinishTask(Object result) {

        super.FinishTask(result);
        try {
            ((PostLogedInActivity) getActivity()).setFendavexActionBarTitle(getString(R.string.title_activity_feed));
            // Unchecked cast; it relies on DoHeavyTask returning a list of
            // PortalUserActivityInfoDto, and null is treated as empty just below.
            List<PortalUserActivityInfoDto> _items = (List<PortalUserActivityInfoDto>) result;
            log.debug("getting on main thread " + (_items != null ? _items.size() : "0") + " items");
            if (_items == null) _items = new ArrayList<PortalUserActivityInfoDto>();


            // Views are touched only while the fragment is attached, because the result can arrive
            // after it has been detached.
            if (Feed.this.isAdded()) {
                // A new adapter is built only when there are items; with none, the no-items view
                // is shown and any earlier adapter stays in place.
                if (_items.size() > 0) {
                    _adapter = new FeedAdapter(
                            (PostLogedInActivity) getActivity(),
                            _items, this);

                    // Items animate only on the first bind; the delayed runnable below turns
                    // animation back on after 1500 ms and stops the refresh spinner.
                    _adapter.setAnimateItems(!hasLoaded);
                    GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), 1);
                    _feedListView.setLayoutManager(gridLayoutManager);
                    _feedListView.setItemAnimator(new DefaultItemAnimator());
                    _feedListView.setAdapter(_adapter);

                    hasLoaded=true;
                }

                getActivity().findViewById(R.id.feedNoItems).setVisibility(_items.size() == 0 ? View.VISIBLE : View.GONE);

                ((PostLogedInActivity) getActivity()).updateMiniPlayer();
            }


            final Handler handler = new Handler();
            handler.postDelayed(() -> {
                try {
                    swipeLayout.setRefreshing(false);
                    _adapter.setAnimateItems(true);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }, 1500);

            // Brings the scroll-to-top button back after each load.
            if (fab != null) {
                fab.show(true);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }


    /**
     * When offline it only sets HasMore to false; a service error is logged and leaves the old
     * list in place.
     */
    public void LoadData() {
        try {
            if (this.userSettings.isOffline()) {
                HasMore = false;
                return;
            }

            // A non-empty list is reused unless the _lastUpdated clause passes, and the list is
            // sorted either way.
            if (this._feedItems == null || _feedItems.size() == 0 || _lastUpdated.getTime() > 30 * 1000) {


                SocialService service = new SocialService();
                // Requests a page of 20, the same size as LoadMore; LoadMore passes the last
                // loaded activity id where this call passes -1.
                AjaxResult<MobilePager<PortalUserActivityInfoDto>> result = service.getActivityFeed(-1, 20, -1);
                if (result.hasError()) {
                    this.log.error("Error getting my feed from social service");
                    return;
                }

                this._feedItems = result.getResult().getItems();
                this.HasMore = result.getResult().getHasMore();

                _lastUpdated = TimeUtils.now();
            }
            // Sorts by activity id, largest first: for ids 5 and 9, compare(5, 9) returns 9 - 5 =
            // 4, so 9 comes before 5.
            Collections.sort(this._feedItems, new Comparator<PortalUserActivityInfoDto>() {
                        @Override
                        public int compare(PortalUserActivityInfoDto o1, PortalUserActivityInfoDto o2) {
                            try {

                                return (int) (o2.getActivityId() - o1.getActivityId());
                            } catch (Exception ex) {

                                ex.printStackTrace();
                            }
                            return 0;
                        }
                    }
            );


        } catch (Exception ex) {

            this.log.error("feed loadData error", ex);
        }
    }

    /**
     * Fetches the next 20 items after the last loaded id and appends them on the UI thread; an
     * empty list does nothing, and an exception sets HasMore to false so scrolling stops asking
     * for more.
     */
    public void LoadMore() {

        try {
            if (this._feedItems == null || _feedItems.size() == 0) {
                return;
            }

            List<PortalUserActivityInfoDto> currentResult = _feedItems;


            SocialService service = new SocialService();
            // After LoadData's largest-first sort, this last element holds the smallest activity
            // id loaded so far, which is used as the paging cursor.
            long lastProcessedId = currentResult.get(_feedItems.size() - 1).getActivityId();
            AjaxResult<MobilePager<PortalUserActivityInfoDto>> result = service.getActivityFeed(lastProcessedId, 20, -1);
            if (result.hasError()) {
                this.log.error("Get more feed for user " + result.getErrorData());
                return;
            }

            // A null page becomes an empty list and makes HasMore false.
            List<PortalUserActivityInfoDto> moreResult = result.getResult() != null ? result.getResult().getItems() : new ArrayList<PortalUserActivityInfoDto>();
            this.HasMore = result.getResult() != null ? result.getResult().getHasMore().booleanValue() : false;

            // The append runs on the UI thread because the adapter reads the same list while it
            // draws.
            getActivity().runOnUiThread(() -> {
                try {
                    _adapter.setAnimateItems(false);
                    _feedItems.addAll(moreResult);


                    if (_adapter != null) {
                        _adapter.notifyDataSetChanged();
                    }
                } catch (Exception ex) {
                    log.error("LoadMore ui", ex);
                }
            });

        } catch (Exception ex) {

            ex.printStackTrace();
            HasMore = false;
        }
    }

    /**
     * Autoboxes the field, so the result is never null.
     */
    public Boolean getHasMore() {
        return HasMore;
    }

    @Override
    @SuppressLint("ResourceAsColor")
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The list, button, mini player and swipe layout are all looked up in the activity's view
        // hierarchy, not in this fragment's own view.
        _feedListView = (RecyclerView) getActivity().findViewById(R.id.feedRoot);

        // dy is the vertical scroll delta. A positive dy hides the mini player and may load the
        // next page, zero brings the button back after 700 ms, and the upward branch shows the
        // player again.
        _feedListView.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                try{
                if (dy > 0) {

                    if (miniPlayer.getVisibility() == View.VISIBLE){

                        _adapter.setAnimateItems(false);
                        miniPlayer.startAnimation(AnimationUtils.loadAnimation(Feed.this.getActivity().getApplicationContext(), R.anim.push_out_bottom));
                        miniPlayer.setVisibility(View.GONE);
                    }
                    else{
                        _adapter.setAnimateItems(true);
                    }

                    if (!HasMore) {
                        return;
                    }
                    int totalItemCount = _feedItems.size();
                    GridLayoutManager llm = ((GridLayoutManager) recyclerView.getLayoutManager());
                    int newLastVisible = llm.findLastVisibleItemPosition();

                    // Triggers when the last visible position reaches the final index; with 20
                    // items, a last visible position of 19 starts a load.
                    if (!_loadingInProgress && newLastVisible  >= totalItemCount - 1)//Check will be called before last element drawn
                    {

                        // Set before the task starts, so scroll events during the request do not
                        // start another one.
                        _loadingInProgress = true;

                        log.debug("start loading more ... ");

                        ShowListLoadingMore(true);

                        // The work runs LoadMore and returns the shared list; the exception and
                        // failure callbacks post their view changes to the UI thread and log "Load
                        // more failed" to Crashlytics.
                        FendavexAsynTask<List<PortalUserActivityInfoDto>> loadMoreTask = new FendavexAsynTask<List<PortalUserActivityInfoDto>>(new Func0<List<PortalUserActivityInfoDto>>() {
                            @Override
                            public List<PortalUserActivityInfoDto> call() {
                                LoadMore();

                                return _feedItems;
                            }
                        }, new Action1<List<PortalUserActivityInfoDto>>() {
                            @Override
                            public void call(List<PortalUserActivityInfoDto> items) {
                                ShowListLoadingMore(false);
                                _loadingInProgress = false;
                            }
                        }, new Action1<Exception>() {
                            @Override
                            public void call(Exception aEx) {
                                getActivity().runOnUiThread(() -> {
                                    ShowListLoadingMore(false);
                                    _loadingInProgress = false;
                                });

                                Crashlytics.log("Load more failed");
                            }
                        }, new Action0() {
                            @Override
                            public void call() {

                                getActivity().runOnUiThread(() -> {
                                    ShowListLoadingMore(false);
                                    _loadingInProgress = false;
                                });

                                Crashlytics.log("Load more failed");
                            }
                        });


                        loadMoreTask.execute();


                    }
                } else if (dy == 0) {

                    final Handler handler = new Handler();
                    handler.postDelayed(() -> {
                        try {

                            if (fab != null) {
                                fab.show(true);
                            }

                        } catch (Exception ex) {

                            ex.printStackTrace();
                        }
                    }, 700);

                } else if (dy < lastVisibleIndex) {

                    // Reached only for upward scrolls whose dy is below the previous dy stored in
                    // lastVisibleIndex; the player slides back in only if an item is playing.
                    if (miniPlayer.getVisibility() == View.GONE){

                        if (CurrentPlayedItem.getInstance().getPlayingItem() != null){
                            _adapter.setAnimateItems(false);
                            miniPlayer.startAnimation(AnimationUtils.loadAnimation(Feed.this.getActivity().getApplicationContext(), R.anim.pull_in_bottom));
                            miniPlayer.setVisibility(View.VISIBLE);
                        }
                    }

                    else{
                        _adapter.setAnimateItems(true);
                    }
                }

                // Despite its name, lastVisibleIndex stores this scroll delta so the next event
                // can compare against it.
                lastVisibleIndex = dy;
            }catch (Exception ex){
                ex.printStackTrace();
            }
            }
        });

        Log.e("VersionOfDevice", String.valueOf(Build.VERSION.SDK_INT));

        // The button is attached to the list so the FAB library can link its visibility to list
        // scrolling.
        fab = (FloatingActionButton) this.getActivity().findViewById(R.id.fab);
        fab.setVisibility(View.VISIBLE);
        fab.attachToRecyclerView(_feedListView);
        // The instant jump after 500 ms lands on position 0 even if the smooth scroll has not
        // reached the top yet; failures are logged to Crashlytics.
        fab.setOnClickListener(view -> {
            try{
                _feedListView.smoothScrollToPosition(0);

                final Handler handler = new Handler();
                handler.postDelayed(() -> {
                    try{
                        _feedListView.scrollToPosition(0);
                    }catch (Exception ex){

                        ex.printStackTrace();
                    }

                }, 500);


            }catch(Exception ex){
                Crashlytics.logException(ex);
            }

        });

        miniPlayer = this.getActivity().findViewById(R.id.master_player);

        swipeLayout
                = (SwipeRefreshLayout) this.getActivity().findViewById(R.id.swipe_container);


        swipeLayout.setOnRefreshListener(this);

        // The spinner colours depend on whether the package name contains "mtn".
        if(getActivity().getPackageName().contains("mtn"))  swipeLayout.setColorSchemeResources(R.color.main_bg,R.color.light_blue);
        else  swipeLayout.setColorSchemeResources(R.color.main_bg,R.color.random_yellow);


        // Sets the background colour of the refresh spinner's circle.
        swipeLayout.setProgressBackgroundColorSchemeResource(R.color.main);

    }

    /**
     * Holds the dy of the previous scroll event, starting at 0.
     */
    int lastVisibleIndex = 0;

    /**
     * Toggles the loadMoreProgressBar found in the activity, so it must be called on the UI
     * thread.
     */
    private void ShowListLoadingMore(Boolean show) {
        View progress = getActivity().findViewById(R.id.loadMoreProgressBar);
        progress.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onAfterStart() {
        // Base start handling runs only until the first bind with items.
        if(!hasLoaded)
        super.onAfterStart();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        if (_inflater == null)
            _inflater = inflater;

        // The layout is inflated without attaching it; the views are wired later in
        // onActivityCreated.
        View feedView = inflater.inflate(R.layout.f_home_feed, container, false);

        return feedView;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onRefresh() {

        // When offline, a pull shows a long toast and stops the spinner at once instead of
        // reloading.
        try {

            if (this.userSettings.isOffline()) {

                CustomToastFactory.createCustomToast(getActivity(), getString(R.string.actionNotAvailableInOfflineMode),
                        Toast.LENGTH_LONG).show();
                swipeLayout.setRefreshing(false);
                return;
            }

            // Online pulls go to the base class refresh with true.
            this.refresh(true);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    @Override
    public void onShowHideMiniPlayer(boolean status) {

        // Showing slides the player in only when it is hidden and turns off item animation first;
        // hiding switches it to GONE without an animation.
        try {

            if (status) {
                if (miniPlayer.getVisibility() == View.GONE){
                    _adapter.setAnimateItems(false);
                    miniPlayer.startAnimation(AnimationUtils.loadAnimation(Feed.this.getActivity().getApplicationContext(), R.anim.pull_in_bottom));
                    miniPlayer.setVisibility(View.VISIBLE);
                }

            } else {
                if (miniPlayer.getVisibility() == View.VISIBLE)
                    miniPlayer.setVisibility(View.GONE);

            }
        }
        catch (Exception e) {
            e.printStackTrace();

        }

    }

    @Override
    public void updateFragmentOnOfflineModeChange() {
        super.updateFragmentOnOfflineModeChange();

        // With items already loaded, only the rows are redrawn for the new offline state;
        // otherwise refresh() reloads them, and failures are logged to Crashlytics.
        Helpers.runSafe(() -> {
            try {

                if (_feedItems != null && _feedItems.size() > 0) {
                    _adapter.notifyDataSetChanged();

                } else {

                    refresh();
                }

            } catch (Exception aEx) {

                Crashlytics.logException(aEx);

            } },log);
    }


}
