/*
 * Shows radio genres in a header grid, loading them in DoHeavyTask and binding them in FinishTask.
 * The genre list is cached for 120 seconds and fetched from StoreService when stale. When the
 * service returns no result, the list comes from the local _musicDal. onPause saves the first
 * visible position for the next FinishTask to restore, and scrolling reports positions to the
 * activity's player while something is playing.
 */
package com.fendavex.music.activities.radio_section.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

import com.fendavex.music.R;
import com.fendavex.music.AndroidServices.events.IntegerHolder;
import com.fendavex.music.activities.masterbase.PostLogedInActivity;
import com.fendavex.music.activities.masterbase.PostLogedInFragment;
import com.fendavex.music.activities.radio_section.adapters.GenresRadioAdapter;
import com.fendavex.music.common.BusProvider;
import com.fendavex.music.controls.HeaderGridView;
import com.music.shared.Utils.CurrentPlayedItem;
import com.music.shared.Utils.Helpers;
import com.music.shared.Utils.TimeUtils;
import com.music.shared.delegates.Action0;
import com.music.shared.model.application.GenreInfo;
import com.music.shared.model.service.common.AjaxResult;
import com.music.shared.services.StoreService;

import app.ui.adapter.AlbumAdapter2;
import com.squareup.otto.Subscribe;

import java.util.List;

public class RadioGenres extends PostLogedInFragment implements AbsListView.OnScrollListener {
	
	private List<GenreInfo> _genres;
	private HeaderGridView mGridGenres;
	private int mCurrentScrollIndex;
	private TimeUtils mUpdateTime;
	private int _lastVisibleIndex = 0;
	
	@Override
	protected Object DoHeavyTask() {
		// refresh stays true when the cache is empty. A non-empty cache is reused only while it is
		// under 120 seconds old.
		boolean refresh = true;

		try {

			if (userSettings.isOffline()) {
				return -1;
			}
			if(_genres != null  && _genres.size() > 0) {
				if(TimeUtils.millisBetween(mUpdateTime, TimeUtils.now()) / 1000 >= 120)
					refresh = true;
				else
					refresh = false;
			}
			if(!refresh)
				return _genres;
			else
			{
				// The timestamp is set before fetching, so a list from the local fallback is also
				// reused for 120 seconds.
				mUpdateTime = TimeUtils.now();
				StoreService sv = new StoreService();
				AjaxResult<List<GenreInfo>> ar = sv.getGenres(300);
				// Only a null response or result switches to the local list; hasError is not
				// checked here.
				if (ar != null && ar.getResult() != null) {
					_genres = ar.getResult();
				} else
					_genres = _musicDal.getGenres();
			}
			
			// Runs only on freshly loaded lists; a cached list returned earlier was already
			// converted.
			if(_genres != null) {
				for(GenreInfo genre: _genres) {
					genre.setName(genre.getName().replace("&amp;", "&"));
				}
			}
			
			return _genres;
		} catch (Exception e) {
			e.printStackTrace();
		}

		return null;
	}

	@Override
	protected void FinishTask(Object result) {
		super.FinishTask(result);

		if (result == null || !(result instanceof List<?>)) {
			return;
		}

		try {
			List<GenreInfo> list = (List<GenreInfo>) result;
			
			if(list == null)
				return;
			
			if (!this.isAdded())
				return;
			
			mGridGenres.setScrollingCacheEnabled(false);
			// A new adapter is built on every load, which resets the grid's scroll position.
			GenresRadioAdapter gAdapter = new GenresRadioAdapter(getActivity(), list, this);
			mGridGenres.setAdapter(gAdapter);
			
			// Restores the position saved in onPause. For example, 12 with 40 genres selects item
			// 12; 0, or an index at or past the list size, leaves the grid at the top.
			if(getCurrentScrollIndex() > 0 && mCurrentScrollIndex < list.size()) {
				mGridGenres.setSelection(getCurrentScrollIndex());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.f_radio_genres, container, false);
		
		mGridGenres = (HeaderGridView)view.findViewById(R.id.gridGenres);
		
		return view;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
	    super.onActivityCreated(savedInstanceState);
	    
	    mGridGenres.setOnScrollListener(this);
	    
	    ((PostLogedInActivity)getActivity()).setFendavexActionBarTitle(getString(R.string.title_activity_radio));
	}
	
	@Override
	public void onPause() {
		if(mGridGenres != null) {
			// Saved before leaving so the next FinishTask can restore it.
			setCurrentScrollIndex(mGridGenres.getFirstVisiblePosition());
		}
		BusProvider.getBus().unregister(this);
		super.onPause();
	}

	@Override
	public void updateFragmentOnOfflineModeChange() {
		super.updateFragmentOnOfflineModeChange();
		Helpers.safeInvoke(new com.music.shared.delegates.Action0() {
			
			@Override
			public void call() {
				// Redraws the visible cells so they reflect the new offline mode.
				mGridGenres.invalidateViews();
			}
		}, log);
	}
	
	@Override
	public void onResume(){
		super.onResume();
		BusProvider.getBus().register(this);
	}
	
	/**
	 * Bus event, received only between onResume and onPause. Nothing happens before an adapter is
	 * set; otherwise the offline info is refreshed on the UI thread.
	 */
	@Subscribe
	public void onTrackDownloadCompleted(IntegerHolder result) {
		if(mGridGenres.getAdapter() != null) {
			runOnUiThread(new com.music.shared.delegates.Action0() {
				
				@Override
				public void call() {
					((AlbumAdapter2)mGridGenres.getAdapter()).refreshOfflineInfo();
				}
			});	
		}
	}
	
	public int getCurrentScrollIndex() {
		return mCurrentScrollIndex;
	}

	public void setCurrentScrollIndex(int currentScrollIndex) {
		this.mCurrentScrollIndex = currentScrollIndex;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) { }

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		try {
			// No threshold here: every scroll callback, while the fragment is visible and
			// something plays, passes the new and previous first visible positions and then stores
			// the new one.
			if (getUserVisibleHint() && CurrentPlayedItem.getInstance().getCurrentItem() != null) {
				((PostLogedInActivity)getActivity()).handlePlayerOnScroll(firstVisibleItem, _lastVisibleIndex);
				_lastVisibleIndex = firstVisibleItem;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
