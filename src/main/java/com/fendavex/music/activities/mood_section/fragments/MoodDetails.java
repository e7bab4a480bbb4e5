/*
 * Shows a grid of playlists for one mood, read from the hosting activity's intent, and loads
 * further pages as the user scrolls near the end. The base fragment's DoHeavyTask fetches the
 * first page, and FinishTask appends it to mList and binds a new AlbumAdapter2 to the grid. Later
 * pages come from onScrollStateChanged, which runs loadMoodPlaylists in a FendavexAsynTask and
 * appends to the same mList. The hasMore and isLoadingMore flags decide whether another page may
 * be requested. onCreateView must run before onActivityCreated, because it sets gridView and
 * mMood.
 */
package com.fendavex.music.activities.mood_section.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

import com.fendavex.music.R;
import com.fendavex.music.activities.FendavexAsynTask;
import com.fendavex.music.activities.masterbase.PostLogedInActivity;
import com.fendavex.music.activities.masterbase.PostLogedInFragment;
import com.fendavex.music.common.CustomToastFactory;
import com.fendavex.music.controls.HeaderGridView;
import com.music.shared.delegates.Action1;
import com.music.shared.delegates.Func0;
import com.music.shared.delegates.Func1;
import com.music.shared.lists.Utils;
import com.music.shared.model.application.GenresAndMoodsModel;
import com.music.shared.model.application.PlaylistModel;
import com.music.shared.model.application.PlaylistOfflineInfo;
import com.music.shared.model.service.common.AjaxResult;
import com.music.shared.model.service.common.MobilePager;
import com.music.shared.model.service.library.MobilePlaylist;
import com.music.shared.services.StoreService;

import app.ui.adapter.AlbumAdapter2;

import java.util.ArrayList;
import java.util.List;

public class MoodDetails extends PostLogedInFragment implements AbsListView.OnScrollListener {

    private HeaderGridView gridView;
    /**
     * Backing list for the grid, which every page load appends to, so its size is also the offset
     * of the next page.
     */
    private ArrayList<PlaylistModel> mList = new ArrayList<PlaylistModel>();
    private AlbumAdapter2 mAdapter;
    private GenresAndMoodsModel mMood;
    public static final String EXTRA_MOOD_MODEL = "EXTRA_MOOD_MODEL";

    /**
     * Last value the server reported for the latest successful page; it stays false until a page
     * has loaded, which blocks scroll loading before the first result.
     */
    @SuppressWarnings("rawtypes")
    private boolean hasMore;

    /**
     * True while a scroll-triggered load is running, so repeated scroll events do not start
     * overlapping requests.
     */
    private boolean isLoadingMore;

    /**
     * Fetches one page of the mood's playlists and maps each one to a PlaylistModel that carries
     * local offline counts. Returns null when offline, when the service returns nothing or an
     * error, or when anything throws; callers treat null as a failure and show a toast.
     */
    @SuppressWarnings("rawtypes")
    private List loadMoodPlaylists(int startIndex, int numberOfItems) {
        List<Object> models = null;
        try {
            if (!userSettings.isOffline()) {
                AjaxResult<MobilePager<MobilePlaylist>> result = new StoreService().getMoodPlaylists(startIndex, numberOfItems, mMood.getId());
                if (result != null && !result.hasError()) {
                    // hasMore changes only on a successful page, so a failed request keeps the
                    // previous value.
                    hasMore = result.getResult().getHasMore();
                    models = new Utils<MobilePlaylist, Object>().map(result.getResult().getItems(), new Func1<MobilePlaylist, Object>() {

                        @Override
                        public Object call(MobilePlaylist playlist) {
                            // A failure on one playlist yields a null element rather than failing
                            // the whole page.
                            try {
                                PlaylistModel m = new PlaylistModel();
                                m.setPlaylistInfo(playlist);

                                // Offline counts are looked up locally by playlist id; with no
                                // stored info, the model keeps its default counts.
                                PlaylistOfflineInfo info = _musicDal.getPlaylistOfflineInfo(playlist.getPlaylistId());
                                if (info != null) {
                                    m.setNumberOfOfflineRequestedTracks(info.getNumberOfOfflineRequestedTracks());
                                    m.setNumberOfOfflineTracks(info.getNumberOfOfflineTracks());
                                }
                                return m;
                            } catch (Exception e) {
                                e.printStackTrace();
                                return null;
                            }
                        }
                    });

                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return models;
    }

    @SuppressWarnings({ "unchecked", "rawtypes" })
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

        // Loads more when the last visible position is within two of the list end; for example,
        // with 20 items the trigger is position 18 or later.
        if (gridView.getLastVisiblePosition() >= mList.size() - 2) {

            if (hasMore && !isLoadingMore) {
                startIndeterminateProgress();
                isLoadingMore = true;

                FendavexAsynTask<List> task = new FendavexAsynTask<List>(new Func0<List>() {
                    @Override
                    public List call() {
                        // The next page starts at the current size, as the first load starts at 0.
                        // For example, after 20 items the request begins at 20.
                        return loadMoodPlaylists(mList.size(), 20);
                    }
                }, new Action1<List>() {

                    @Override
                    public void call(List result) {
                        // The flag is cleared before the result is checked, so a failed page can
                        // be retried by the next scroll.
                        dismissIndeterminateProgress();
                        isLoadingMore = false;
                        try {
                            if (result != null) {
                                mList.addAll((ArrayList<PlaylistModel>) result);
                                mAdapter.notifyDataSetChanged();
                            } else {
                                CustomToastFactory.createCustomToast(getActivity(), getString(R.string.generalError), 0).show();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            CustomToastFactory.createCustomToast(getActivity(), getString(R.string.generalError), 0).show();
                        }
                    }
                }, null, null);
                task.execute();
            }
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }

    /**
     * Set by onPause and never cleared in this class; once true, DoHeavyTask reloads everything
     * shown so far instead of only the first page.
     */
    private boolean onPauseCalled = false;

    @SuppressWarnings("rawtypes")
    @Override
    public void onPause() {
        onPauseCalled = true;
        super.onPause();
    }

    @SuppressWarnings("rawtypes")
    @Override
    protected Object DoHeavyTask() {
        // On the first load, fetches the first 20 playlists. After a pause, it empties mList and
        // refetches from 0 as many items as were shown, e.g. 60 after three pages, so FinishTask
        // rebuilds the grid from a fresh list and hasMore is recomputed.
        if (!onPauseCalled) {
            return loadMoodPlaylists(0, 20);
        } else {
            Integer x = mList.size();
            mList.clear();
            return loadMoodPlaylists(0, x);
        }

    }

    @SuppressWarnings("unchecked")
    @Override
    protected void FinishTask(Object result) {
        // The result is appended, not swapped in, so on a reload DoHeavyTask must already have
        // emptied mList.
        super.FinishTask(result);
        try {
            if (result != null) {
                mList.addAll((ArrayList<PlaylistModel>) result);
                // A new adapter is bound on each finish, and this is the adapter the scroll
                // handler later notifies.
                mAdapter = new AlbumAdapter2(getActivity(), mList);
                gridView.setAdapter(mAdapter);
            } else {
                CustomToastFactory.createCustomToast(getActivity(), getString(R.string.generalError), 0).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
            CustomToastFactory.createCustomToast(getActivity(), getString(R.string.generalError), 0).show();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The listener is attached here because gridView only exists after onCreateView.
        gridView.setOnScrollListener(this);

        // set title to mood name
        ((PostLogedInActivity) getActivity()).setFendavexActionBarTitle(mMood.getName());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.mood_details, container, false);

        gridView = (HeaderGridView) view.findViewById(R.id.md_gridview);

        // The mood comes from the activity intent, not from fragment arguments; both the service
        // query and the title depend on it being set here.
        mMood = (GenresAndMoodsModel) getActivity().getIntent().getExtras().getSerializable(EXTRA_MOOD_MODEL);
        return view;
    }
}
