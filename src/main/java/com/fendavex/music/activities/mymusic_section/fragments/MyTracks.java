/*
 * Shows the user's saved tracks in a sticky-header list and keeps them sorted by the order stored
 * in user settings. DoHeavyTask loads and sorts the tracks, and FinishTask binds them to a
 * TrackListAdapter2; FinishTask does nothing when the load produced null. onResume registers
 * onMyTracksUpdatedAction in DataCacheManager.trackListeners and registers the fragment on the
 * bus, and onPause removes both, so track updates and download events re-sort and redraw the list
 * only while the fragment is resumed. Choosing a genre in the filter dialog ends in
 * onGenresSelected; while isFiltered is true, the update callback does nothing and DoHeavyTask
 * keeps the filtered list. The options menu changes the sort order, and sortList saves it back to
 * settings.
 */
package com.fendavex.music.activities.mymusic_section.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ListView;

import com.fendavex.music.AndroidServices.events.DownloadHolder;
import com.fendavex.music.AndroidServices.events.IntegerHolder;
import com.fendavex.music.R;
import com.fendavex.music.activities.masterbase.PostLogedInActivity;
import com.fendavex.music.activities.masterbase.PostLogedInFragment;
import com.fendavex.music.activities.mymusic_section.MyMusicActivity;
import com.fendavex.music.common.BusProvider;
import com.fendavex.music.common.DataCacheManager;
import com.fendavex.music.common.library.PlaylistActions;
import com.music.shared.Utils.CurrentPlayedItem;
import com.music.shared.Utils.Helpers;
import com.music.shared.auxilliary.Utils;
import com.music.shared.dal.IMusicDataDal;
import com.music.shared.delegates.Action0;
import com.music.shared.delegates.Action1;
import com.music.shared.ioc.Factory;
import com.music.shared.model.MyTracksSortingTypes;
import com.music.shared.model.application.GenreInfo;
import com.music.shared.model.application.TrackModel;
import com.music.shared.settings.UserSettings;

import app.ui.adapter.TrackListAdapter2;
import com.squareup.otto.Subscribe;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;

import app.ui.pager.FilterListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

public class MyTracks extends PostLogedInFragment implements AbsListView.OnScrollListener, FilterListener {

    /**
     * Current sort order. It is read from settings in DoHeavyTask and onCreateOptionsMenu, changed
     * by menu selections, and passed to the adapter so it can build section headers.
     */
    private MyTracksSortingTypes mOrder;

    /**
     * The list bound to the adapter. onMyTracksUpdatedAction clears and refills this same list in
     * place, whereas DoHeavyTask and onFiltered replace the reference.
     */
    private List<TrackModel> MyTracksModel;

    private IMusicDataDal musicDataDal;
    private TrackListAdapter2 mAdapter;

    private StickyListHeadersListView listView;
    private View headerView;

    /**
     * First visible position saved in onPause. FinishTask restores it only when it lies strictly
     * between 0 and the list size.
     */
    private int currentScrollIndex;

    private Menu mMenu;

    /**
     * Set to true before refresh() when the "all genres" entry is chosen, and reset to false at
     * the end of FinishTask.
     */
    private boolean reload = false;

    /**
     * True while a specific genre filter is applied to the adapter.
     */
    private boolean isFiltered = false;

    /**
     * First genre of the last selection. onActivityCreated puts its name back on the filter button
     * when the view is recreated.
     */
    private GenreInfo selectedGenre = null;
    private Button btnStyleFilter;


    /**
     * Registered under this class's simple name in DataCacheManager.trackListeners and called with
     * a list of track ids. It first updates the sync indicator. For a non-empty list, it reloads
     * all tracks from the DAL on the calling thread and swaps them into MyTracksModel on the UI
     * thread.
     */
    Action1<List<Integer>> onMyTracksUpdatedAction = new Action1<List<Integer>>() {
        @Override
        public void call(final List<Integer> trackList) {
            try {
                if (mAdapter != null &&!isFiltered) {

                    // The sync indicator is hidden once the last My Tracks request year differs
                    // from the default timestamp's year, or when offline. Otherwise it stays
                    // visible, meaning no sync has been recorded yet.
                    runOnUiThread(() ->
                            (getView().findViewById(R.id.synching)).setVisibility(userSettings.getLastMyTracksRequest().getYear() != UserSettings.getDefaultTimestamp().getYear() || userSettings.isOffline() ? View.GONE : View.VISIBLE));

                    // A null or empty id list means nothing changed, so the reload is skipped
                    // after the indicator update.
                    if (trackList == null||trackList.size() == 0) return;
                    // Fetched here, outside the UI runnable, so the DAL call does not run on the
                    // UI thread.
                    final List<TrackModel> list = musicDataDal.getMyTracks(false);
                  
                    runOnUiThread(() -> {
                        MyTracksModel.clear();
                        MyTracksModel.addAll(list);
                        // Re-sorts the freshly loaded data with the current order before the
                        // sections are rebuilt.
                        changeOrder(mOrder);
                        // The "no items" message shows only when the list is empty and a request
                        // later than the default timestamp exists. That is, the list is empty
                        // because the user has no tracks, not because nothing has synced yet.
                        getView().findViewById(R.id.myMusicTracksNoItems).setVisibility(MyTracksModel != null && MyTracksModel.size() != 0 || !userSettings.getLastMyTracksRequest().after(UserSettings.getDefaultTimestamp()) ? View.GONE : View.VISIBLE);
                        if (mAdapter != null) invalidateList();
                    });
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Does nothing when no order is set yet. Otherwise it sorts, saves the order to settings and
     * rebuilds the adapter sections.
     */
    private void sortList() {
        if (mOrder != null) {
            changeOrder(mOrder);
            userSettings.setMyTracksSorting(this.mOrder);
            invalidateList();
        }
    }

    @Override
    protected Object DoHeavyTask() {
        try {
            // The order is read from settings on every load, so a choice saved by sortList
            // survives a reload.
            mOrder = userSettings.getMyTracksSorting();
            // When filtered, the filtered list is kept instead of being overwritten by the full
            // collection.
            if (!isFiltered)
                this.MyTracksModel = musicDataDal.getMyTracks(false);

            changeOrder(mOrder);

            return MyTracksModel;
        } catch (Exception e) {
            // A null result makes FinishTask return before binding anything.
            return null;
        }
    }
    @Override
    protected void FinishTask(Object param) {

        super.FinishTask(param);
        if (param == null )
            return;

        ((PostLogedInActivity) getActivity()).setFendavexActionBarTitle(
                getString(R.string.title_activity_collections));


        (getActivity().findViewById(R.id.synching)).setVisibility(userSettings.getLastMyTracksRequest().getYear() != UserSettings.getDefaultTimestamp().getYear() || userSettings.isOffline() ? View.GONE : View.VISIBLE);

        updateSortingOptionsMenu(mOrder);

        // build adapter
        listView.setFastScrollEnabled(true);
        // Turns off the wrapped ListView's scrolling cache.
        listView.getWrappedList().setScrollingCacheEnabled(false);

        if (MyTracksModel == null) {
            new ArrayList<TrackModel>();
        }

        try {
            // The adapter receives the current order for its section headers, plus this fragment
            // as its FilterListener.
            mAdapter = new TrackListAdapter2((PostLogedInActivity) getActivity(),MyTracksModel, mOrder, this);
            listView.setAdapter(mAdapter);

            // add the previous index if passed
            sortList();
            // Restores the saved scroll only when it fits the list. For example, a saved index of
            // 40 with 30 tracks is skipped.
            if (getCurrentScrollIndex() > 0 && getCurrentScrollIndex() < MyTracksModel.size())
                listView.setSelection(getCurrentScrollIndex());

            // show "no items" message if needed
            getActivity().findViewById(R.id.myMusicTracksNoItems).setVisibility((MyTracksModel == null || MyTracksModel.size() == 0) && userSettings.getLastMyTracksRequest().after(UserSettings.getDefaultTimestamp()) ? View.VISIBLE : View.GONE);
        } catch (Exception exc) {
            log.error("FinishTask int topTracks error ", exc);
        }

        // Clears the flag set by onGenresSelected before it called refresh().
        reload = false;
    }

    //region TRACKS

    protected void changeOrder(MyTracksSortingTypes newOrderType) {
        try {
            // A null list or one with fewer than two tracks has nothing to sort.
            if (MyTracksModel == null || MyTracksModel.size()<2) return;

            switch (newOrderType) {
                case BY_ALBUM:
                    Collections.sort(MyTracksModel, TrackModel.Order.ByAlbums);
                    break;
                case BY_ARTIST:
                    Collections.sort(MyTracksModel, TrackModel.Order.ByArtists);
                    break;
                case BY_TRACKS:
                    Collections.sort(MyTracksModel, TrackModel.Order.ByTracks);
                    break;
                case BY_DATE:
                    Collections.sort(MyTracksModel, TrackModel.Order.ByDate);
                    break;
                case BY_OFFLINE:
                    Collections.sort(MyTracksModel, TrackModel.Order.ByOffline);
                    break;
                default:
                    // Any order without its own case sorts by track, matching the menu fallback in
                    // updateSortingOptionsMenu.
                    Collections.sort(MyTracksModel, TrackModel.Order.ByTracks);
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //endregion

    //region LIST & MENU

    public int getCurrentScrollIndex() {
        return currentScrollIndex;
    }

    /**
     * Fast scroll is turned off while the sections are rebuilt and turned back on afterwards.
     * buildSections runs before notifyDataSetChanged so the headers match the new order.
     */
    public void invalidateList() {
        try {
            if (listView != null)
                listView.setFastScrollEnabled(false);
            if (mAdapter != null) {
                mAdapter.buildSections(mOrder);
                mAdapter.notifyDataSetChanged();

            }
            if (listView != null)
                listView.setFastScrollEnabled(true);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //endregion

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Requires the layout inflated in onCreateView.
        listView = (StickyListHeadersListView) getView().findViewById(R.id.myTracksList);


        headerView = View.inflate(getActivity(),
                R.layout.f_collection_headers_layout, null);

        // The header holding the filter and shuffle buttons is added as a list header, so it
        // scrolls with the tracks.
        listView.addHeaderView(headerView);
        listView.setOnScrollListener(this);

        (this.headerView.findViewById(R.id.tracksActionLayout)).setVisibility(View.VISIBLE);

        btnStyleFilter = (Button) this.headerView.findViewById(R.id.btnStyleFilter);

        // Request code 30 is the one onActivityResult checks for the genre result.
        btnStyleFilter.setOnClickListener(v -> {
            try {

                ((PostLogedInActivity)getActivity()).openFiltersList(30, null);

            } catch (Exception e) {
                e.printStackTrace();
            }
        });

        this.headerView.findViewById(R.id.btnShufflePlay).setOnClickListener(v -> {
            try {

                if (MyTracksModel != null && MyTracksModel.size() > 0) {

                    // Shuffles a copy, so the displayed order is untouched.
                    List<TrackModel> playList = new ArrayList<>(MyTracksModel);

                    Collections.shuffle(playList);

                    // Caps the queue at 100. For example, with 250 tracks shuffled, only the first
                    // 100 are played.
                    if (playList.size() > 100)
                        playList = playList.subList(0, 100);

                    new PlaylistActions().playPlaylistTracks((PostLogedInActivity) getActivity(), playList,null, "");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
        if (selectedGenre != null) {
            btnStyleFilter.setText(selectedGenre.getName());
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only results for request 30, the filter dialog opened by the filter button, are handled
        // here.
        if (requestCode == 30 && resultCode == Activity.RESULT_OK) {
            try {

                String selected = data.getStringExtra("com.fendavex.music.EXTRA_SELECTED_GENRE");
                // The button label changes only when a non-empty genre name came back.
                if (!Utils.isNullOrEmpty(selected))
                    btnStyleFilter.setText(selected);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Inflate the menu; this adds items to the action bar if it is present.
        inflater.inflate(R.menu.my_music_menu, menu);
        this.mMenu = menu;

        // Reads the saved order on the io scheduler and stores it in mOrder, then checks the
        // matching menu item on the main thread. mMenu is assigned first so that update can find
        // the items.
        Single.fromCallable(() -> mOrder = userSettings.getMyTracksSorting()).subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(x->updateSortingOptionsMenu(x));

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {


        // The DAL is resolved from Factory when the view is created, and DoHeavyTask and the
        // update callback use it.
        musicDataDal = Factory.resolve(IMusicDataDal.class);
        // Notify the system to allow an options menu for this fragment.
        setHasOptionsMenu(true);
        return inflater.inflate(R.layout.f_my_music_tracks, null);
    }

    @Override
    public void onFiltered(List<?> filteredList) {
        // A null list is ignored. Otherwise the filtered list replaces MyTracksModel, and the "no
        // items" message follows the same rule as in the update callback.
        if (filteredList != null) {
            try {
                this.MyTracksModel = (List<TrackModel>) filteredList;
                getActivity().findViewById(R.id.myMusicTracksNoItems).setVisibility((MyTracksModel != null && MyTracksModel.size() != 0) || !userSettings.getLastMyTracksRequest().after(UserSettings.getDefaultTimestamp()) ? View.GONE : View.VISIBLE);

                }
                catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }
            }

    @Override
    public void onGenresSelected(List selectedGenre) {
        try {
            if (selectedGenre != null && selectedGenre.size() > 0) {
                // Joins the names with commas. For example, Rock and Jazz give "Rock, Jazz, ",
                // which trims to "Rock, Jazz," and then loses its final comma to become "Rock,
                // Jazz".
                String genres = "";

                for (GenreInfo g : (List<GenreInfo>) selectedGenre) {
                    genres += g.getName() + ", ";
                }

                genres = genres.trim();
                if (genres.endsWith(","))
                    genres = genres.substring(0, genres.length() - 1);
                this.btnStyleFilter.setText(genres);

                // Only the first selected genre drives filtering. Id 0 clears the filter by
                // reloading the full list through refresh(). Any other id filters the adapter by
                // that id's string under the current order.
                if (((GenreInfo) selectedGenre.get(0)).getGenreId() == 0) {
                    reload = true;
                    refresh();

                    isFiltered = false;

                } else {

                    mAdapter.filterByType(mOrder).filter(String.valueOf(((GenreInfo) selectedGenre.get(0)).getGenreId()));
                    isFiltered = true;
                }
                this.selectedGenre = ((GenreInfo) selectedGenre.get(0));
            }
        }
        catch (Exception e)
                {
                    e.printStackTrace();
                }

            }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Each known item sets the new order and then falls through to sortList. Unknown ids go to
        // super without re-sorting.
        switch (item.getItemId()) {

            case R.id.action_my_music_by_date:
                mOrder = MyTracksSortingTypes.BY_DATE;
                break;

            case R.id.action_my_music_by_offline:
                mOrder = MyTracksSortingTypes.BY_OFFLINE;
                break;

            case R.id.action_my_music_by_track:
                mOrder = MyTracksSortingTypes.BY_TRACKS;
                break;

            case R.id.action_my_music_by_artist:
                mOrder = MyTracksSortingTypes.BY_ARTIST;
                break;

            default:
                return super.onOptionsItemSelected(item);

        }

        sortList();
        // The chosen item is checked once the list has been re-sorted.
        item.setChecked(true);
        return true;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pairs with the registrations in onResume, so the listener and bus events stop reaching a
        // paused fragment.
        if(DataCacheManager.trackListeners != null)
            DataCacheManager.trackListeners.remove(MyTracks.class.getSimpleName());

        BusProvider.getBus().unregister(this);
        // Saves the scroll position for FinishTask to restore.
        if (listView != null)
            setCurrentScrollIndex(listView.getFirstVisiblePosition());
    }

    @Override
    public void onResume() {
        super.onResume();

        TrackModel currentPlayed = CurrentPlayedItem.getInstance().getCurrentTrack();
        // Shows the host's mini player when a track is playing. This cast requires the host to be
        // a MyMusicActivity.
        if(currentPlayed != null && getActivity() != null){
            MyMusicActivity activity =(MyMusicActivity) getActivity();
            activity.getMiniPlayer().setVisibility(View.VISIBLE);
        }

        BusProvider.getBus().register(this);
        if(DataCacheManager.trackListeners != null)
            DataCacheManager.trackListeners.put(MyTracks.class.getSimpleName(),onMyTracksUpdatedAction);

        (getView().findViewById(R.id.synching)).setVisibility(userSettings.getLastMyTracksRequest().getYear() != UserSettings.getDefaultTimestamp().getYear() || userSettings.isOffline() ? View.GONE : View.VISIBLE);
    }

    int lastVisibleIndex = 0;

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {

        try {

            // Acts only while the fragment is visible and a track is playing. It gives the host
            // both the new and the previous first visible item, then remembers the new one for the
            // next call.
            if (this.getUserVisibleHint() && CurrentPlayedItem.getInstance().getCurrentTrack() != null) {

                MyMusicActivity activity = (MyMusicActivity) getActivity();
                activity.handlePlayerOnScroll(firstVisibleItem, lastVisibleIndex);
                lastVisibleIndex = firstVisibleItem;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }


    /**
     * An Otto handler, so it is called only while the fragment is registered between onResume and
     * onPause. It re-sorts and redraws on the UI thread.
     */
    @Subscribe
    public void onTrackDownloadCompleted(final IntegerHolder message) {
        if (mAdapter != null) {
            runOnUiThread(() -> {
                changeOrder(mOrder);
                invalidateList();
            });
        }
    }

    @Subscribe
    public void onTrackProgressUpdated(final DownloadHolder message) {
        if (mAdapter != null) {
            // Linear search by track id that stops at the first match. The download info is
            // attached to that row before the list is re-sorted and redrawn.
            for (int i = 0; i < mAdapter.getCount(); i++) {
                if (mAdapter.getItem(i).getTrackInfo().getTrackId() == message.getDownload().getTrackId()) {
                    mAdapter.getItem(i).setDownloadInfo(message.getDownload());
                    break;
                }
            }
            runOnUiThread(new Action0() {
                @Override
                public void call() {
                    changeOrder(mOrder);
                    invalidateList();
                }
            });
        }

    }


    public void setCurrentScrollIndex(int currentScrollIndex) {
        this.currentScrollIndex = currentScrollIndex;
    }


    @Override
    public void updateFragmentOnOfflineModeChange() {
        super.updateFragmentOnOfflineModeChange();
        // Redraws the visible rows after an offline mode change. runSafely reports any failure
        // through log.
        Helpers.runSafely(() -> {
            ((StickyListHeadersListView)getActivity().findViewById(R.id.myTracksList)).getWrappedList().invalidateViews();

        }, log);
    }

    /**
     * Checks the menu item for the given order; any order without its own case falls back to the
     * track item. Nothing happens before the menu exists.
     */
    protected void updateSortingOptionsMenu(MyTracksSortingTypes orderType) {
        try {
            if (mMenu != null) {
                switch (orderType) {
                    case BY_DATE:
                        mMenu.findItem(R.id.action_my_music_by_date).setChecked(true);
                        break;

                    case BY_OFFLINE:
                        mMenu.findItem(R.id.action_my_music_by_offline).setChecked(true);
                        break;

                    case BY_TRACKS:
                        mMenu.findItem(R.id.action_my_music_by_track).setChecked(true);
                        break;

                    case BY_ARTIST:
                        mMenu.findItem(R.id.action_my_music_by_artist).setChecked(true);
                        break;

                    default:
                        mMenu.findItem(R.id.action_my_music_by_track).setChecked(true);
                        break;

                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
