/*
 * Shows a paged grid of radio stations, and the only list it actually fetches is recent radios
 * (content type 45). DoHeavyTask loads the first page into _items and sets a cursor in
 * lastRadioId, and FinishTask then binds _items to the grid. When scrolling comes to rest near the
 * end, onScrollStateChanged starts a task that runs loadMore. loadMore asks for the page below the
 * cursor and appends it on the UI thread. The cursor also acts as a stop flag: once it is null, no
 * more pages are requested.
 */
package com.fendavex.music.activities.more_items_section.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;

import com.fendavex.music.R;
import com.fendavex.music.activities.FendavexAsynTask;
import com.fendavex.music.activities.masterbase.PostLogedInActivity;
import com.fendavex.music.activities.masterbase.PostLogedInFragment;
import com.fendavex.music.activities.radio_section.adapters.GeneralRadioAdapter;
import com.fendavex.music.controls.HeaderGridView;
import com.fendavex.music.controls.typeface.TypefacedTextView;
import com.music.shared.Utils.CurrentPlayedItem;
import com.music.shared.Utils.Helpers;
import com.music.shared.auxilliary.Utils;
import com.music.shared.dal.IMusicDataDal;
import com.music.shared.delegates.Action0;
import com.music.shared.delegates.Action1;
import com.music.shared.delegates.Func0;
import com.music.shared.ioc.Factory;
import com.music.shared.model.application.radio.RadioInfo;
import com.music.shared.model.service.common.AjaxResult;
import com.music.shared.services.RadioService;

import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public class MoreStations extends PostLogedInFragment implements OnScrollListener{

    private GeneralRadioAdapter _adapter;
    private HeaderGridView _gridMoreStations;
    /**
     * Static, so one counter is shared by every MoreStations instance. onScrollStateChanged goes
     * on only when its increment finds the counter at zero, so overlapping idle events do not each
     * start a load.
     */
    private static AtomicInteger _inUse = new AtomicInteger(0);
    private View headerView;

    /**
     * Every station shown by the grid. The adapter is given this list, and loadMore appends to it
     * and then calls notifyDataSetChanged.
     */
    private List<RadioInfo> _items;

    /**
     * Paging cursor: one less than the radio id of the last station received, passed to
     * getRecentRadios to get the next page. Null means nothing more to load: before the first
     * page, after an empty page or after a failure. In each case onScrollStateChanged does
     * nothing.
     */
    private Long lastRadioId = null;
    /**
     * Screen kind from the launching intent: 14 marks search results, and 45 marks recent radios,
     * the only kind that is fetched.
     */
    private int contentTypeId;

    private String searchQuery;
    /**
     * True while a load-more task is running, so a second idle scroll event does not start
     * another.
     */
    private boolean _loadingInProgress=false;



    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The grid is found through the activity's view tree, so the layout must be attached by
        // now. headerView was inflated earlier in onCreateView.
        _gridMoreStations = (HeaderGridView) getActivity().findViewById(R.id.gridMoreStations);
        _gridMoreStations.addHeaderView(headerView);

        _gridMoreStations.setOnScrollListener(MoreStations.this);

        // A missing extra gives 0, which matches no case below, so nothing is fetched.
        this.contentTypeId = getActivity().getIntent().getIntExtra("com.fendavex.music.EXTRA_CONTENT_SCREEN_TYPE", 0);

        String screenTitle = null;

        // 14: search results screen
        if (contentTypeId == 14)
        {
            // For search, the title extra holds the query: it is shown after the search label and
            // also kept in searchQuery.
            screenTitle = this.getString(R.string.search_header_bar) + " " + getActivity().getIntent().getStringExtra("com.fendavex.music.EXTRA_MORE_SCREEN_TITLE");
            searchQuery = getActivity().getIntent().getStringExtra("com.fendavex.music.EXTRA_MORE_SCREEN_TITLE");
        } else
            screenTitle = getActivity().getIntent().getStringExtra("com.fendavex.music.EXTRA_MORE_SCREEN_TITLE");

        ((PostLogedInActivity)getActivity()).setFendavexActionBarTitle(screenTitle);


    }


    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The field initializer already resolves this; the lookup is repeated only when that gave
        // null.
        if (musicDataDal == null)
            musicDataDal = Factory.resolve(IMusicDataDal.class);

    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
        // Inflated without a parent because onActivityCreated adds it to the grid as a header
        // view.
        headerView = (View) inflater.inflate(R.layout.list_header_title, null);

        View myView = inflater.inflate(R.layout.f_more_results_stations, null);
        return myView;
    }


    private IMusicDataDal musicDataDal = Factory.resolve(IMusicDataDal.class);

    @Override
    protected Object DoHeavyTask() {
        try {
            // A list that is already loaded is returned as it is, with no new request.
            if (_items != null && _items.size() > 0)
                return _items;

            AjaxResult ajaxResult=null;

            switch (contentTypeId) {
                case 45: // recent radios
                    // First page: 20 recent radios, with no cursor.
                    ajaxResult = new RadioService().getRecentRadios(20,null);
                    if (ajaxResult == null || ajaxResult.hasError())
                    {
                        _items=null;
                        log.error("get user's recent radios error " + (ajaxResult == null ? null : ajaxResult.getErrorData()));
                        return null;
                    }
                    break;
            }

            if (ajaxResult != null && !ajaxResult.hasError() && ajaxResult.getResult() != null) {
                _items = (List<RadioInfo>) ajaxResult.getResult();
                // Sets the cursor from the last item: a last radio id of 500 gives 499 for the
                // next request.
                lastRadioId = _items.get(_items.size()-1).getRadioId() - 1L;
            }

        } catch (Exception e) {
            log.error("More stations DoHeavyTask error", e);
            return null;
        }

        // For any content type other than 45, no request is made and _items is returned, possibly
        // null.
        return _items;
    }


    @Override
    protected void FinishTask(Object result) {
        super.FinishTask(result);

        try {
            // With no stations, whether from an error or an empty reply, the SearchNoItems view is
            // shown and the grid gets no adapter.
            if (_items == null || _items.size()==0)
            {
                getActivity().findViewById(R.id.SearchNoItems).setVisibility(View.VISIBLE);
                return;
            }

            // Two columns by default; three only on a tablet in landscape.
            int numColumns = 2;
            if (Helpers.isTablet(getActivity()) && Helpers.isLandscape(getActivity()))
                numColumns = 3;

            _adapter = new GeneralRadioAdapter(getActivity(), _items, this);
            _gridMoreStations.setNumColumns(numColumns);
            _gridMoreStations.setAdapter(_adapter);

            // Restores the first visible position saved in onPause, but only if it still falls
            // inside the loaded list.
            if (getCurrentScrollIndex()>0 && getCurrentScrollIndex()<_items.size())
                _gridMoreStations.setSelection(getCurrentScrollIndex());

            String title = null;
            switch (contentTypeId) {
                case 45: // recent radios
                    title = this.getString(R.string.recentStationsTitle);
                    break;
            }

            // A header title is set only for recent radios; other types keep the header layout's
            // own text.
            if (!Utils.isNullOrEmpty(title)) {
                ((TypefacedTextView)headerView.findViewById(R.id.txtHeaderTitle)).setTypeface(Utils.loadTypeface(getActivity(), "light"));
                ((TypefacedTextView)headerView.findViewById(R.id.txtHeaderTitle)).setTextSize(28);
                ((TypefacedTextView)headerView.findViewById(R.id.txtHeaderTitle)).setText(title);

            }

            getActivity().findViewById(R.id.SearchNoItems).setVisibility(View.GONE);


        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * First visible grid position, saved in onPause and used by FinishTask to scroll back.
     */
    private int CurrentScrollIndex;

    @Override
    public void onPause() {

        if (_gridMoreStations != null)
            setCurrentScrollIndex(_gridMoreStations.getFirstVisiblePosition());

        super.onPause();

    }

    public int getCurrentScrollIndex() {
        return CurrentScrollIndex;
    }

    public void setCurrentScrollIndex(int currentScrollIndex) {
        CurrentScrollIndex = currentScrollIndex;
    }

    int lastVisibleIndex =0;
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

        try {
            // Scrolling matters to the player only while this fragment is visible and something is
            // playing.
            if (!getUserVisibleHint())
                return;

            if (CurrentPlayedItem.getInstance().getItem() == null)
                return;

            ((PostLogedInActivity)getActivity()).handlePlayerOnScroll(firstVisibleItem, lastVisibleIndex);

            // Kept so the next call can pass the previous first item: going from 3 to 5 passes 5
            // and 3 to handlePlayerOnScroll.
            lastVisibleIndex = firstVisibleItem;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

        try {
            // Without a cursor there are no more pages, so scrolling never starts a load.
            if (lastRadioId == null)
                return;

        switch (scrollState) {
            case OnScrollListener.SCROLL_STATE_IDLE:
                // Only a caller that finds the counter at zero goes on. A caller that finds it
                // above zero leaves through break, which also skips the decrement below.
                if(_inUse.getAndIncrement() > 0) {
                    break;
                }

                // With 20 stations, a last visible position of 18 or more starts a load, as long
                // as none is already running.
                if ((_gridMoreStations.getLastVisiblePosition()>=_items.size()-2) && !_loadingInProgress)
                {
                    _loadingInProgress =true;
                    log.info("start loading more ... ");
                    showListLoadingMore(true);

                    // The work function calls loadMore, which appends rows itself on the UI
                    // thread; the success callback ignores the returned list.
                    FendavexAsynTask<List<RadioInfo>> loadTask = new FendavexAsynTask<List<RadioInfo>>(new Func0<List<RadioInfo>>() {
                        public List<RadioInfo> call() {
                            loadMore();
                            return _items;
                        }
                    }, new Action1<List<RadioInfo>>() {
                        public void call(List<RadioInfo> result) {
                            showListLoadingMore(false);
                            _loadingInProgress =false;
                        }
                    }, new Action1<Exception>() {

                        // On failure the cursor is cleared, which stops all further load attempts
                        // on this screen.
                        public void call(Exception result) {
                            showListLoadingMore(false);
                            _loadingInProgress = false;
                            lastRadioId = null;
                        }
                    }, new Action0() {
                        // The last callback does the same as the failure callback, clearing the
                        // cursor as well.
                        public void call() {
                            showListLoadingMore(false);
                            _loadingInProgress = false;
                            lastRadioId = null;
                        }
                    });

                    loadTask.execute();
                }

                // Releases the counter taken above once the check and any task start are done.
                _inUse.getAndDecrement();
                break;
        }
    }
    catch (Exception e){
        // Also releases the counter when something after the increment throws, such as _items
        // being null.
        _inUse.getAndDecrement();
        e.printStackTrace();
    }

    }

    private void showListLoadingMore(boolean displayLoadingMore)
    {
        // The progress bar is looked up in the activity's views, not the fragment's.
        getActivity().findViewById(R.id.loadMoreProgressBar).setVisibility(displayLoadingMore ? View.VISIBLE : View.GONE);
    }

    public void loadMore()
    {
        try {
            // There is nothing to page from until the first page has loaded.
            if (_items == null || _items.size()==0)
                return;

            AjaxResult ajaxResult=null;

            switch (contentTypeId) {
                case 45: // recent radios
                    // Next 20 stations below the cursor.
                    ajaxResult = new RadioService().getRecentRadios(20,lastRadioId);
                    if (ajaxResult.hasError())
                    {
                        log.error("more recent stations error " + ajaxResult.getErrorData());
                        return;
                    }
                    break;
            }

            if (ajaxResult != null && ajaxResult.getResult() != null) {
                List<RadioInfo> radios = (List<RadioInfo>) ajaxResult.getResult();

                // Moves the cursor to one below the new page's last radio id, or clears it when
                // the page is empty, which ends paging.
                if (ajaxResult.getResult() != null && ((List<RadioInfo>)ajaxResult.getResult()).size() > 0)
                    lastRadioId =  ((List<RadioInfo>)ajaxResult.getResult()).get(((List<RadioInfo>)ajaxResult.getResult()).size()-1).getRadioId()-1L;
                else
                    lastRadioId = null;


                // Rows are appended and the adapter hears of them on the UI thread, since loadMore
                // is called from inside the load task.
                runOnUiThread(new Action0() {
                    @Override
                    public void call() {
                        if (_items != null && radios != null)
                            _items.addAll(radios);

                        if (_items != null && _adapter !=null)
                            _adapter.notifyDataSetChanged();
                    }
                });
            }

        } catch (Exception e) {
            // Any failure clears the cursor, so no further pages are requested.
            lastRadioId = null;
            log.error("LoadMore stations ", e);
        }

    }

    @Override
    public void updateFragmentOnOfflineModeChange() {
        super.updateFragmentOnOfflineModeChange();

        // Redraws every visible cell on the UI thread so rows can reflect the new offline state.
        Helpers.runOnUiThread(() -> {
            try {
                if (_gridMoreStations != null)
                    _gridMoreStations.invalidateViews();

            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }, log);

    }
}
