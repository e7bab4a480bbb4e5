/*
 * Shows new album releases as a grid whose header holds a pager of promoted releases and a genre
 * filter button. DoHeavyTask fetches the first 20 new releases and 5 promoted ones from
 * StoreService, maps them to AlbumModel and stores unfiltered results through the music data
 * layer. FinishTask takes a list result and binds it to the grid, the pager and the header. When
 * the grid goes idle at its end, onScrollStateChanged runs loadMore in a FendavexAsynTask and
 * appends the next page of 20 to the same list. onGenresSelected sets the genre filter and forces
 * a reload, and FinishTask restores the last working filter if the new one returns nothing.
 */
package com.fendavex.music.activities.browse_section.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.fendavex.music.R;
import com.fendavex.music.activities.FendavexAsynTask;
import com.fendavex.music.activities.masterbase.PostLogedInActivity;
import com.fendavex.music.activities.masterbase.PostLogedInFragment;
import com.fendavex.music.common.CustomToastFactory;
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
import com.music.shared.model.application.AlbumModel;
import com.music.shared.model.application.GenreInfo;
import com.music.shared.model.service.common.AjaxResult;
import com.music.shared.model.service.common.MobilePager;
import com.music.shared.model.service.musicstore.MobileAlbum;
import com.music.shared.services.StoreService;

import app.ui.adapter.AlbumAdapter;
import app.ui.adapter.AlbumFragmentAdapter;
import app.ui.pager.CircularPageChangeListener;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public class NewReleases extends PostLogedInFragment implements ViewPager.OnPageChangeListener, AbsListView.OnScrollListener {
    /**
     * Same key that onActivityResult reads, as a literal string, to get the selected genre name.
     */
    public static final String EXTRA_SELECTED_GENRES = "com.fendavex.music.EXTRA_SELECTED_GENRES";
    /**
     * Static, so it is shared by every instance; onScrollStateChanged increments it first and
     * gives up if it was already above zero, so only one call at a time gets through the load-more
     * check.
     */
    private static AtomicInteger _inUse = new AtomicInteger(0);
    /**
     * Saved from the grid's first visible position in onPause and restored in FinishTask when it
     * is still inside the list.
     */
    private int CurrentScrollIndex;
    private HeaderGridView gv;
    /**
     * List shown by the grid; the adapter is built over this same object, so loadMore results are
     * appended here and its size is the offset of the next page. Set to null after a failed fetch,
     * which forces a new fetch next time.
     */
    private List<AlbumModel> NewReleasesModel;
    private AlbumAdapter _adapter;
    /**
     * Previous first visible item, passed to the activity with the new one on each scroll.
     */
    private int lastVisibleIndex = 0;
    private TextView btnGenreFilter;
    /**
     * Set by onGenresSelected so DoHeavyTask fetches again instead of reusing the loaded list.
     */
    private boolean reload = false;
    /**
     * Null means all genres; passed as the filter to every store request and, when null, allows
     * the results to be stored locally.
     */
    private Integer[] selectedGenreIds = null;
    private String selectedGenreName = "";
    private ViewPager promosViewPager;
    /**
     * Promoted releases from the last successful fetch, turned into pager pages by
     * convertMobileAlbumToAlbumModel.
     */
    private List<MobileAlbum> _promotedReleasesResponse;
    /**
     * Copied from the server's hasMore flag; while false, scrolling never starts a load-more, and
     * load-more failures set it false.
     */
    private boolean HasMoreNewRelease;
    private View loadMoreProgressBar;
    private View gridHeader;
    /**
     * Half the screen width, set in onActivityCreated and passed to initialisePager.
     */
    private int size;
    /**
     * Time of the last unfiltered fetch, checked against the 20-second reuse window in
     * DoHeavyTask.
     */
    private TimeUtils _updateTime;
    /**
     * True while a load-more task runs, so a second idle scroll does not start another.
     */
    private boolean _loadingInProgress = false;
    /**
     * Filter that last produced a non-empty list; FinishTask puts it back when a new filter
     * returns nothing.
     */
    private Integer[] _lastGenreIds = null;
    private String _lastGenreName = "";
    private IMusicDataDal musicDataDal;

    /**
     * Resolves the music data layer once through the Factory; DoHeavyTask uses it to store
     * unfiltered new releases.
     */
    public NewReleases() {
        this.musicDataDal = Factory.resolve(IMusicDataDal.class);
    }

    /**
     * Wraps each promoted MobileAlbum in an AlbumModel, keeping the server's order; expects
     * _promotedReleasesResponse to have been set by a successful DoHeavyTask.
     */
    private List<AlbumModel> convertMobileAlbumToAlbumModel() {
        List<AlbumModel> result = new ArrayList();
        Iterator iterator = this._promotedReleasesResponse.iterator();

        while (iterator.hasNext()) {
            MobileAlbum mobile = (MobileAlbum) iterator.next();
            AlbumModel album = new AlbumModel();
            album.setAlbumInfo(mobile);
            result.add(album);
        }

        return result;
    }

    /**
     * Sets the pager adapter only when it has none or an empty one, so later refreshes keep the
     * existing pages. Page size is given as size + 50, e.g. a 1080-pixel screen gives size 540 and
     * 590; any exception is printed and the pager is left as it was.
     */
    private void initialisePager(int size) {
        try {
            if (this.promosViewPager != null && (this.promosViewPager.getAdapter() == null || this.promosViewPager.getAdapter().getCount() < 1)) {
                this.promosViewPager.setAdapter(new AlbumFragmentAdapter(this.getActivity(), this.getActivity().getSupportFragmentManager(), this.convertMobileAlbumToAlbumModel(), size + 50, this));
                this.promosViewPager.setCurrentItem(2);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Requests the next 20 releases with the current list size as offset and the current genre
     * filter, e.g. 20 loaded albums give offset 20. On an error or null response it returns an
     * empty list, which the caller treats as nothing to append, and HasMoreNewRelease is left
     * unchanged.
     */
    private List<AlbumModel> loadMore() {
        try {
            StoreService storeSrv = new StoreService();
            AjaxResult<MobilePager<MobileAlbum>> response = storeSrv.getNewReleases(this.NewReleasesModel.size(), 20, this.selectedGenreIds);
            if (response != null && !response.hasError() && response.getResult() != null) {
                this.HasMoreNewRelease = response.getResult().getHasMore();
                // Each item becomes an AlbumModel with zero offline tracks, the same mapping
                // DoHeavyTask uses.
                return (new Utils()).map(response.getResult().getItems(), new Func1() {
                    public Object call(Object item) {
                        try {
                            AlbumModel album = new AlbumModel();
                            album.setAlbumInfo((MobileAlbum) item);
                            album.setNumberOfOfflineTracks(0L);
                            return album;
                        } catch (Exception e) {
                            throw e;
                        }
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return new ArrayList();
    }

    private void showListLoadingMore(boolean enable) {
        // 0 is View.VISIBLE and 8 is View.GONE, so a hidden bar takes no space below the grid.
        this.loadMoreProgressBar.setVisibility(enable ? 0 : 8);
    }

    /**
     * Returns -1 when offline, which FinishTask ignores because it is not a List. Otherwise it
     * returns the cached list, the freshly fetched first page, or null on any failure.
     */
    protected Object DoHeavyTask() {
        try {
            if (this.userSettings.isOffline()) {
                return -1;
            }

            // the loaded list is reused unless a reload was requested or it is at least 20 seconds old
            if (this.reload || this.NewReleasesModel == null || this.NewReleasesModel.size() <= 0 || TimeUtils.difference(this._updateTime, TimeUtils.now()) / 1000L >= 20L) {
                // A fresh fetch always starts again at offset 0, replacing any pages appended by
                // loadMore.
                StoreService storeService = new StoreService();
                AjaxResult<MobilePager<MobileAlbum>> responseNewReleases = storeService.getNewReleases(0, 20, this.selectedGenreIds);
                if (responseNewReleases != null && !responseNewReleases.hasError()) {
                    this.HasMoreNewRelease = responseNewReleases.getResult().getHasMore();
                    // Promoted releases are only requested after new releases succeed; if either
                    // call fails the whole result is dropped.
                    AjaxResult<MobilePager<MobileAlbum>> responsePromotedReleases = (new StoreService()).getPromotedReleases(0, 5, this.selectedGenreIds);
                    if (responsePromotedReleases != null && !responsePromotedReleases.hasError()) {
                        this._promotedReleasesResponse = responsePromotedReleases.getResult().getItems();
                        List albumList = (new Utils()).map(responseNewReleases.getResult().getItems(), new Func1() {
                            public Object call(Object item) {
                                try {
                                    AlbumModel album = new AlbumModel();
                                    album.setAlbumInfo((MobileAlbum) item);
                                    album.setNumberOfOfflineTracks(0L);
                                    return album;
                                } catch (Exception e) {
                                    throw e;
                                }
                            }
                        });
                        // Only unfiltered results are stored: stored new releases are cleared,
                        // then each album is added with a 1-based order and saved, e.g. three
                        // albums get orders 1, 2 and 3.
                        if (this.selectedGenreIds == null) {
                            this.musicDataDal.clearNewReleases();
                            int order = 1;

                            AlbumModel album;
                            // The loop's update part logs each album id after its body has stored
                            // it.
                            for (Iterator iterator = albumList.iterator(); iterator.hasNext(); this.log.debug("add in new releases album id " + album.getAlbumInfo().getAlbumId())) {
                                album = (AlbumModel) iterator.next();
                                this.musicDataDal.addNewRelease(album.getAlbumInfo(), order++);
                                this.musicDataDal.saveAlbum(album.getAlbumInfo());
                            }

                            // The refresh time is stamped only here, so filtered lists are not
                            // reused by the 20-second rule through this value.
                            this.userSettings.setLastNewReleasesRequest(TimeUtils.now());
                            this._updateTime = TimeUtils.now();
                        }

                        // Kept as the model so a later call within the window can return it and
                        // loadMore can append to it.
                        this.NewReleasesModel = albumList;
                        return albumList;
                    } else {
                        // Clearing the model makes the next DoHeavyTask fetch again because the
                        // reuse check fails on null.
                        this.NewReleasesModel = null;
                        if (responsePromotedReleases != null) {
                            this.log.error("get promoted releases error " + responsePromotedReleases.getErrorData());
                        } else {
                            this.log.error("get promoted releases response in null.");
                        }
                        return null;
                    }
                } else {
                    this.NewReleasesModel = null;
                    if (responseNewReleases != null) {
                        this.log.error("get new releases error " + responseNewReleases.getErrorData());
                    } else {
                        this.log.error("get new releases response in null.");
                    }

                    return null;
                }
            } else {
                return this.NewReleasesModel;
            }
        } catch (Exception e) {
            this.log.error("NewReleases doHeavyTask error", e);
            return null;
        }
    }

    /**
     * Acts only on List results, so null and the offline -1 do nothing. An empty list shows a
     * toast and reverts the filter fields to the last filter that worked, without touching the
     * grid. A non-empty list fills the pager, rebuilds the adapter over that same list, restores
     * scroll and sizes the header.
     */
    protected void FinishTask(Object result) {
        super.FinishTask(result);
        if (result != null && result instanceof List) {
            try {
                List albums = (List) result;
                if (albums.size() == 0) {
                    CustomToastFactory.createCustomToast(this.getActivity(), "No releases available", 0).show();
                    this.selectedGenreIds = this._lastGenreIds;
                    this.selectedGenreName = this._lastGenreName;
                    return;
                }

                this.initialisePager(this.size);
                // Two columns by default, three only on a tablet in landscape.
                int columns = 2;
                if (Helpers.isTablet(this.getActivity()).booleanValue() && Helpers.isLandscape(this.getActivity()).booleanValue()) {
                    columns = 3;
                }

                this.gv.setNumColumns(columns);
                this.gv.setScrollingCacheEnabled(false);
                this._adapter = new AlbumAdapter(this.getActivity(), albums, this);
                this.gv.setAdapter(this._adapter);
                // Scroll is restored only when the saved index is above zero and inside the new
                // list.
                if (this.getCurrentScrollIndex() > 0 && this.CurrentScrollIndex < albums.size()) {
                    this.gv.setSelection(this.getCurrentScrollIndex());
                }

                // Header height is the screen width, or 92% of it on screens larger than 4.3
                // inches, e.g. 1080 pixels gives round(993.6) = 994.
                int header_size = Helpers.getScreenWidth(this.getActivity());
                if (Helpers.getScreenSizeInches(this.getActivity()) > 4.3D) {
                    header_size = Math.round((float) Helpers.getScreenWidth(this.getActivity()) * 0.92F);
                }

                this.gridHeader.getLayoutParams().height = header_size;
                // The filter button is VISIBLE (0) only when the activity has genre filters,
                // otherwise INVISIBLE (4), keeping its space in the header.
                if (((PostLogedInActivity) this.getActivity()).getGenreFilters() != null && ((PostLogedInActivity) this.getActivity()).getGenreFilters().size() > 0) {
                    this.btnGenreFilter.setVisibility(0);
                } else {
                    this.btnGenreFilter.setVisibility(4);
                }

                this.btnGenreFilter.setText(this.selectedGenreName);
                // Records this filter as the last one that produced results, for the revert on an
                // empty list.
                this._lastGenreName = this.selectedGenreName;
                this._lastGenreIds = this.selectedGenreIds;
            } catch (Exception e) {
                this.log.error("New releases finish task error ", e);
            }
        }

    }

    public int getCurrentScrollIndex() {
        return this.CurrentScrollIndex;
    }

    /**
     * Depends on onCreateView having set the grid, pager and button. Fills empty genre labels with
     * the all-genres text, sets size to half the screen width, and gives the pager a negative
     * margin from scaleRound(density, 110) so adjacent pages overlap. Page changes reach
     * onPageSelected through a CircularPageChangeListener.
     */
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (com.music.shared.auxilliary.Utils.isNullOrEmpty(this.selectedGenreName)) {
            this.selectedGenreName = this.getString(R.string.allGenresDropDown);
        }

        if (com.music.shared.auxilliary.Utils.isNullOrEmpty(this._lastGenreName)) {
            this._lastGenreName = this.getString(R.string.allGenresDropDown);
        }

        this.gv.setOnScrollListener(this);
        this.size = Helpers.getScreenWidth(this.getActivity()) / 2;
        int density = com.music.shared.auxilliary.Utils.scaleRound(this.getResources().getDisplayMetrics().density, 110);
        this.promosViewPager.setPageMargin(-density);
        this.promosViewPager.setOffscreenPageLimit(3);
        CircularPageChangeListener pageChangerListener = new CircularPageChangeListener(this.promosViewPager);
        pageChangerListener.setPageListener(this);
        this.promosViewPager.addOnPageChangeListener(pageChangerListener);
        this.btnGenreFilter.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                try {
                    ((PostLogedInActivity) NewReleases.this.getActivity()).openFiltersList(20, new ArrayList());
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });
    }

    /**
     * Handles only request 20 with result -1 (Activity.RESULT_OK) and just updates the button
     * text; filter ids and the reload are set in onGenresSelected, not here.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 20 && resultCode == -1) {
            try {
                String genreName = data.getStringExtra("com.fendavex.music.EXTRA_SELECTED_GENRES");
                if (!com.music.shared.auxilliary.Utils.isNullOrEmpty(genreName)) {
                    this.btnGenreFilter.setText(genreName);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.f_home_new_releases, container, false);
        this.gv = (HeaderGridView) view.findViewById(R.id.gridViewNewReleases);
        this.loadMoreProgressBar = view.findViewById(R.id.loadMoreProgressBar);
        // The header is inflated on its own and added to the grid, so the pager and the filter
        // button are looked up in the header, not in the root view.
        this.gridHeader = View.inflate(this.getActivity(), R.layout.f_new_releases_header, (ViewGroup) null);
        this.gv.addHeaderView(this.gridHeader);
        this.promosViewPager = (ViewPager) this.gridHeader.findViewById(R.id.promosViewPager);
        this.btnGenreFilter = (TextView) this.gridHeader.findViewById(R.id.btnGenreFilter);
        return view;
    }

    /**
     * Ignores a null or empty list. Names are joined with ", " and the trailing comma is cut, e.g.
     * Rock(5) and Jazz(7) give "Rock, Jazz, ", then "Rock, Jazz," and "Rock, Jazz" with ids [5,
     * 7]. Reaching a genre with id 0 stops the loop with a null filter, so names hold only the
     * genres up to it. It then sets reload and calls refresh.
     */
    public void onGenresSelected(List genres) {
        try {
            if (genres != null && genres.size() > 0) {
                ArrayList ids = new ArrayList();
                String genreNames = "";
                boolean allGenres = false;

                for (Iterator iterator = genres.iterator(); iterator.hasNext(); ) {
                    GenreInfo selectedGenre = (GenreInfo) iterator.next();
                    genreNames = genreNames + selectedGenre.getName() + ", ";
                    // id 0 stands for all genres
                    if (selectedGenre.getGenreId() == 0) {
                        this.selectedGenreIds = null;
                        allGenres = true;
                        break;
                    }

                    ids.add(Integer.valueOf(selectedGenre.getGenreId()));
                }

                String names = genreNames.trim();
                if (names.endsWith(",")) {
                    names = names.substring(0, names.length() - 1);
                }

                this.selectedGenreName = names;
                if (!allGenres) {
                    this.selectedGenreIds = (Integer[]) ids.toArray(new Integer[0]);
                }
                this.reload = true;
                this.refresh();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Each pager child's albumItemContainer carries an int array tag whose second element is
     * compared with the selected position; the matching page shows its album info and every other
     * tagged page hides it with INVISIBLE (4).
     */
    public void onPageSelected(int position) {
        try {
            for (int index = 0; index < this.promosViewPager.getChildCount(); ++index) {
                View item = this.promosViewPager.getChildAt(index).findViewById(R.id.albumItemContainer);
                Object positionInfo = item.getTag();
                if (positionInfo != null && ((int[]) ((int[]) positionInfo)).length > 0) {
                    if (((int[]) ((int[]) positionInfo))[1] == position) {
                        item.findViewById(R.id.albumInfoLayout).setVisibility(0);
                    } else {
                        item.findViewById(R.id.albumInfoLayout).setVisibility(4);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Not needed by this fragment; the method is required by the listener interface.
     */
    public void onPageScrollStateChanged(int state) {
    }

    /**
     * Not needed by this fragment; the method is required by the listener interface.
     */
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    public void onPause() {
        super.onPause();
        if (this.gv != null) {
            // Keeps the grid position so FinishTask can scroll back to it.
            this.setCurrentScrollIndex(this.gv.getFirstVisiblePosition());
        }

    }

    /**
     * Only reports scrolling while the fragment is visible to the user and an item is playing; the
     * activity gets the new and previous first visible items, then the new one is kept.
     */
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        try {
            if (this.getUserVisibleHint() && CurrentPlayedItem.getInstance().getCurrentItem() != null) {
                ((PostLogedInActivity) this.getActivity()).handlePlayerOnScroll(firstVisibleItem, this.lastVisibleIndex);
                this.lastVisibleIndex = firstVisibleItem;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs only when more pages exist and the grid is idle (0 is SCROLL_STATE_IDLE). Loading
     * starts when the last visible position reaches the last index of the list, e.g. 19 with 20
     * albums, and no load is in progress.
     */
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        try {
            if (!this.HasMoreNewRelease) {
                return;
            }

            if (scrollState != 0) {
                return;
            }

            if (_inUse.getAndIncrement() > 0) {
                return;
            }

            if (this.gv.getLastVisiblePosition() >= this.NewReleasesModel.size() - 1 && !this._loadingInProgress) {
                this._loadingInProgress = true;
                this.log.debug("start loading more ... ");
                this.showListLoadingMore(true);
                (new FendavexAsynTask(new Func0 < List < AlbumModel >> () {
                    public List < AlbumModel > call() {
                        return NewReleases.this.loadMore();
                    }
                },
                new Action1 < List < AlbumModel >> () {
                    public void call(List<AlbumModel> result) {
                        if (NewReleases.this.NewReleasesModel != null && result.size() > 0) {
                            NewReleases.this.NewReleasesModel.addAll(result);
                            NewReleases.this._adapter.notifyDataSetChanged();
                        }

                        NewReleases.this.showListLoadingMore(false);
                        NewReleases.this._loadingInProgress = false;
                    }
                }, new Action1<Exception>() {
                    public void call(Exception exp) {
                        NewReleases.this.showListLoadingMore(false);
                        NewReleases.this._loadingInProgress = false;
                        NewReleases.this.HasMoreNewRelease = false;
                    }
                }, new Action0() {
                    public void call() {
                        NewReleases.this.showListLoadingMore(false);
                        NewReleases.this._loadingInProgress = false;
                        NewReleases.this.HasMoreNewRelease = false;
                    }
                })).execute(new Void[0]);
            }

            // The counter is released once the task has been started, not when it finishes;
            // _loadingInProgress covers the running load.
            _inUse.getAndDecrement();
        } catch (Exception e) {
            _inUse.getAndDecrement();
            e.printStackTrace();
        }

    }

    public void setCurrentScrollIndex(int currentScrollIndex) {
        this.CurrentScrollIndex = currentScrollIndex;
    }

    /**
     * After the offline mode changes, redraws the grid's views on the UI thread so each visible
     * cell is drawn again.
     */
    public void updateFragmentOnOfflineModeChange() {
        super.updateFragmentOnOfflineModeChange();
        Helpers.runOnUiThread(new Action0() {
            public void call() {
                NewReleases.this.gv.invalidateViews();
            }
        }, this.log);
    }

}
