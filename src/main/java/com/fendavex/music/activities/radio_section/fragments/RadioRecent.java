/*
 * Asks the radio service for recent stations in a background step, unless the user is offline, and
 * shows the resulting list in a grid. DoHeavyTask keeps the last list it fetched, so when offline
 * it hands back that cached list, or null if nothing was ever fetched. FinishTask puts the list
 * into a new adapter and scrolls back to the first visible position saved in onPause. While the
 * fragment is resumed it listens on the event bus and refreshes offline info after a download
 * completes. Grid scrolls are passed to the hosting activity's player handler, together with the
 * previous first visible index.
 */
package com.fendavex.music.activities.radio_section.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;

import com.fendavex.music.AndroidServices.events.IntegerHolder;
import com.fendavex.music.R;
import com.fendavex.music.activities.masterbase.PostLogedInActivity;
import com.fendavex.music.activities.masterbase.PostLogedInFragment;
import com.fendavex.music.activities.radio_section.adapters.GeneralRadioAdapter;
import com.fendavex.music.common.BusProvider;
import com.fendavex.music.controls.HeaderGridView;
import com.music.shared.Utils.CurrentPlayedItem;
import com.music.shared.Utils.Helpers;
import com.music.shared.delegates.Action0;
import com.music.shared.model.application.radio.RadioInfo;
import com.music.shared.model.service.common.AjaxResult;
import com.music.shared.services.RadioService;

import app.ui.adapter.AlbumAdapter2;
import com.squareup.otto.Subscribe;

import java.util.List;

public class RadioRecent extends PostLogedInFragment implements AbsListView.OnScrollListener
{
	private HeaderGridView mGridRecent;
	private ListView mTopTracksList;
	/**
	 * Last list fetched successfully; a failed or empty response leaves it unchanged.
	 */
	private List<RadioInfo> mRecentStationsList;

	/**
	 * First visible index from the previous scroll callback, sent to the activity together with
	 * the new one.
	 */
	private int mLastVisibleIndex = 0;

	/**
	 * Filled in onPause and read in FinishTask to bring back the scroll position after a reload.
	 */
	private int mCurrentScrollIndex;
	
	@Override
	protected Object DoHeavyTask()
	{
		try
		{			
			if(!userSettings.isOffline())
			{
				AjaxResult<List<RadioInfo>> recentStations = new RadioService().getRecentRadios(30, null);
				// A null response or a null payload keeps the previous list, so a failed request
				// falls back to cached data.
				if(recentStations != null && recentStations.getResult() != null)
					mRecentStationsList = recentStations.getResult();
			}
			return mRecentStationsList;
		}
		catch (Exception e)
		{
			e.printStackTrace();
			// Null here is ignored by FinishTask, so the grid keeps its current content.
			return null;
		}
	}

	@Override
	protected void FinishTask(Object result)
	{
		super.FinishTask(result);

		if (result == null || !(result instanceof List<?>))
			return;

		try
		{
			List<RadioInfo> recentStations;
			recentStations = (List<RadioInfo>)result;
			if(recentStations == null)
				return;
			
			// The fragment may have been detached while the task ran, and then getActivity would
			// have no activity for the adapter.
			if(isAdded())
			{
				mGridRecent.setScrollingCacheEnabled(false);
				mGridRecent.setAdapter(new GeneralRadioAdapter(getActivity(), recentStations, RadioRecent.this));
	
				// If there is a saved scrolling position, scroll to it
				if (getCurrentScrollIndex() > 0 && mCurrentScrollIndex < recentStations.size())
					mGridRecent.setSelection(getCurrentScrollIndex());
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	public int getCurrentScrollIndex() {
		return mCurrentScrollIndex;
	}

	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		// The grid is set up in onCreateView, which runs before this method, so the field is
		// already assigned here.
		mGridRecent.setOnScrollListener(this);
		((PostLogedInActivity)getActivity()).setFendavexActionBarTitle(getString(R.string.title_activity_radio));
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState)
	{

		View view = inflater.inflate(R.layout.f_radio_recent, container, false);
		mGridRecent = (HeaderGridView) view.findViewById(R.id.gridRecent);
		mTopTracksList = (ListView) view.findViewById(R.id.topTracksList);
		return view;
	}

	@Override
	public void onPause()
	{
		// Example: if row 12 is first visible on pause, the next load calls setSelection(12) as
		// long as the list has more than 12 items.
		if (mGridRecent != null)
			setCurrentScrollIndex(mGridRecent.getFirstVisiblePosition());
		// Unregistering here matches the register call in onResume, so bus events arrive only
		// while the fragment is resumed.
		BusProvider.getBus().unregister(this);
		super.onPause();
	}

	@Override
	public void onResume()
	{
		super.onResume();
		BusProvider.getBus().register(this);	
	}

	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount)
	{
		try
		{
			// Player updates happen only while this page is visible to the user and a track is
			// loaded.
			if(getUserVisibleHint() && CurrentPlayedItem.getInstance().getCurrentTrack() != null)
			{
				int firstVisibleItemIndex = Helpers.getFirstVisibleIndex(mGridRecent);
				((PostLogedInActivity) getActivity()).handlePlayerOnScroll(firstVisibleItemIndex, mLastVisibleIndex);
				// Saved so the next scroll callback can pass it as the previous index.
				mLastVisibleIndex = firstVisibleItemIndex;
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	public void onScrollStateChanged(AbsListView view, int scrollState)
	{
	}

	public void setCurrentScrollIndex(int scrollIndex)
	{
		mCurrentScrollIndex = scrollIndex;
	}

	@Override
	public void setMenuVisibility(final boolean menuVisible)
	{		
		super.setMenuVisibility(menuVisible);
		// For a temporary session, the activity's dialog opens each time this page's menu becomes
		// visible.
		if(menuVisible && userSettings.getSecureSession().isTemporary())
		{
			((PostLogedInActivity)getActivity()).getTempUserDialog().show();
		}
	}

	@Subscribe
	public void onTrackDownloadCompleted(IntegerHolder data)
	{
		// Before FinishTask sets an adapter there is nothing to refresh; the refresh is posted
		// with runOnUiThread so it runs on the UI thread.
		if(mGridRecent.getAdapter() != null)		
		{
			runOnUiThread(new Action0()
			{
				@Override
				public void call()
				{
					((AlbumAdapter2)mGridRecent.getAdapter()).refreshOfflineInfo();
				}
			});
		}
	}
	
	@Override
	public void updateFragmentOnOfflineModeChange() {
		super.updateFragmentOnOfflineModeChange();
		
		// Both views redraw their rows so the offline state they show matches the new mode.
		Helpers.invokeSafely(new Action0()
		{
			@Override
			public void call()
			{
				mTopTracksList.invalidateViews();
				mGridRecent.invalidateViews();
			}
		}, log);
	}
}
