/*
 * Shows the user's artists, sorted by name, in a header grid with a genre filter button.
 * DoHeavyTask merges up to 250 artists from LibraryService with offline artists from a data layer
 * shared by all instances, caching both lists for a minute while online and using only offline
 * artists while offline. FinishTask sorts the cached list in place, binds it to an ArtistAdapter
 * and toggles the empty-state view. Online, a genre choice in onGenresSelected clears the cache
 * and calls refresh; offline, it filters the adapter and onFiltered rebinds it. The first visible
 * position is saved in onPause and restored on every non-empty bind.
 */
package com.fendavex.music.activities.mymusic_section.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.TextView;

import com.fendavex.music.R;
import com.fendavex.music.activities.masterbase.PostLogedInActivity;
import com.fendavex.music.activities.masterbase.PostLogedInFragment;
import com.fendavex.music.activities.mymusic_section.MyMusicActivity;
import com.fendavex.music.controls.HeaderGridView;
import com.music.shared.Utils.CurrentPlayedItem;
import com.music.shared.Utils.Extensions;
import com.music.shared.Utils.Helpers;
import com.music.shared.Utils.TimeUtils;
import com.music.shared.dal.IMusicDataDal;
import com.music.shared.delegates.Action0;
import com.music.shared.delegates.Func1;
import com.music.shared.ioc.Factory;
import com.music.shared.lists.Utils;
import com.music.shared.model.application.ArtistModel;
import com.music.shared.model.application.GenreInfo;
import com.music.shared.model.service.common.AjaxResult;
import com.music.shared.model.service.common.MobilePager;
import com.music.shared.model.service.musicstore.MobileArtist;
import com.music.shared.services.LibraryService;
import com.music.shared.settings.UserSettings;

import app.ui.adapter.ArtistAdapter;
import app.ui.pager.FilterListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class MyArtists extends PostLogedInFragment implements AbsListView.OnScrollListener,FilterListener {

	/**
	 * Merged online and offline list; null or empty makes DoHeavyTask fetch again.
	 */
	private List<ArtistModel> MyArtistsModel;
    /**
     * Offline artists, reloaded from the data layer only when null.
     */
    private List<ArtistModel> MyOfflineArtistsModel;
    private HeaderGridView gridMyArtists;
    /**
     * Static, so one instance serves every MyArtists fragment.
     */
    private static IMusicDataDal musicDal = Factory.create(IMusicDataDal.class) ;
    private ArtistAdapter _adapter;
    /**
     * Time of the last online fetch; while online, more than 60000 ms since it clears both caches.
     */
    private TimeUtils _lastUpdated = UserSettings.getDefaultTimestamp();
    private int currentScrollIndex;
	private View headerView;
	private TextView btnGenreFilter;
    /**
     * Null means all genres; only its id is sent to the service or the filter.
     */
    private GenreInfo selectedGenre = null;
    /**
     * Keeps the header, and so the filter button, in the grid when a filtered result is empty.
     */
    private boolean isFiltered = false;
    
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated with no parent, so the root view's layout params are not taken from the
		// container.
		View MyArtistsView = inflater.inflate(
				R.layout.f_my_music_artists, null);
		return MyArtistsView;

	}

	@Override
	protected Object DoHeavyTask()  {
		// Stays null unless the try reaches its end, so any exception, including a service error,
		// returns null and FinishTask leaves the grid as it was.
		List<ArtistModel> response = null;
		try {
			if(!userSettings.isOffline())
			{
				// For example, a run 90 seconds after the last fetch drops both lists; offline
				// they never expire.
				if(Extensions.millisSince(_lastUpdated) > 60000){
					MyOfflineArtistsModel = null;
					MyArtistsModel = null;
				}
			}
			if (MyOfflineArtistsModel == null) {
				MyOfflineArtistsModel = musicDal.getOfflineArtists();
			}
			if (userSettings.isOffline()) {
				// In roaming, a missing list returns an empty list rather than null, so FinishTask
				// does not take its null early exit.
				MyArtistsModel = MyOfflineArtistsModel != null ? MyOfflineArtistsModel : new ArrayList<ArtistModel>();
				return MyArtistsModel;
			}
			// An empty online result counts as missing, so it is fetched again on every run.
			if (MyArtistsModel == null || MyArtistsModel.size() <= 0) {
				LibraryService _libraryService = new LibraryService();
				Integer[] genres = null;
				if (selectedGenre != null)
					genres = new Integer[] { selectedGenre.getGenreId() };
				// First page of 250 items, with at most one genre id.
				AjaxResult result = _libraryService.getMyArtists(0, 250,null, genres);
				// Set before the error check, so a failed fetch also restarts the one-minute
				// window.
				_lastUpdated = TimeUtils.now();
				
				
				if (result.hasError()) {
					// The cache becomes empty, but the throw skips the assignment to response, so
					// null is returned.
					MyArtistsModel = new ArrayList<ArtistModel>();
					throw new Exception("Get MyArtists " + result.getErrorData());					
				}
				
				@SuppressWarnings("unchecked")
				final Utils<Object, ArtistModel> utils = new Utils();
				// Each MobileArtist is wrapped in an ArtistModel; when an artist is in both lists,
				// this online entry is the one kept.
				List<ArtistModel> artists = utils.map(((MobilePager)result.getResult()).getItems(), new Func1() {
					@Override
					public Object call(Object model) {
						try {							
							
							ArtistModel artist = new ArtistModel();
							artist.setArtistInfo( (MobileArtist) model );							
							return artist;							
						} catch (Exception e) {
							e.printStackTrace();
							throw e;
						}
					}
				});
				// add downloaded artists missing from the online list, honouring the genre filter
				if (MyOfflineArtistsModel != null && MyOfflineArtistsModel.size() > 0){
					// For example, online ids {4,5} and offline {5,6} give {4,5,6} with no genre;
					// with genre 7, artist 6 is added only if its genres include id 7.
					for (ArtistModel dbModel : MyOfflineArtistsModel){
						boolean exists = false;
						for (ArtistModel onlineModel : artists){
								if (dbModel.getArtistInfo().getArtistId() == onlineModel.getArtistInfo().getArtistId()){
								exists = true;
							}
						}
						if (!exists) {
							if (selectedGenre == null){
								artists.add(dbModel);
							}
							else if(dbModel.getArtistInfo().getGenres() != null && dbModel.getArtistInfo().getGenres().length > 0){
								for (GenreInfo saveGenre : dbModel.getArtistInfo().getGenres()) {
									if (saveGenre.getGenreId() == selectedGenre.getGenreId()) {
										artists.add(dbModel);
										break;
									}
								}
							}
						}
					}
				}
				log.debug("MyArtistsResponse: " + artists.size());
				MyArtistsModel = artists;
			}
			response = MyArtistsModel;
		} catch (Exception e) {
			e.printStackTrace();		  
		}
          return response;
	}

	@Override
	protected void FinishTask(Object server_response) {
		super.FinishTask(server_response);
		if (server_response == null) {			
			return;
		}
		try {
			// Sorts the cached list rather than server_response, so the cache stays in name order;
			// a comparison that throws, such as one with a null name, counts the pair as equal.
			Collections.sort(MyArtistsModel, new Comparator<ArtistModel>()
			{
				@Override
				public int compare(ArtistModel model1, ArtistModel model2) {
					try
					{
						return model1.getArtistInfo().getArtistName().compareTo(model2.getArtistInfo().getArtistName());
					}
					catch(Exception ex)
					{
						ex.printStackTrace();
					}
					return 0;
				}
			});
			
			// The grid keeps its header across rebinds, so it is added only once.
			if(gridMyArtists.getHeaderViewCount()<1){
				gridMyArtists.addHeaderView(headerView);	
			}
				
			
			if (MyArtistsModel.size() > 0) {
				_adapter = new ArtistAdapter(getActivity(), MyArtistsModel, false, this);
				gridMyArtists.setScrollingCacheEnabled(false);
				gridMyArtists.setAdapter(_adapter);
				// Unlike MyAlbums, the saved position is applied even when it is 0 or past the
				// end.
				gridMyArtists.setSelection(getCurrentScrollIndex());
				
				
			} else {
				// An empty unfiltered result drops the header; a filtered one keeps it so the
				// filter can be changed.
				if(!isFiltered && gridMyArtists.getHeaderViewCount() > 0)
					gridMyArtists.removeHeaderView(headerView);
				gridMyArtists.setAdapter(null);
			}
			// The empty-state view is looked up in this fragment's view, while onFiltered looks it
			// up in the activity.
			getView().findViewById(R.id.myMusicArtistsNoItems).setVisibility(
					MyArtistsModel == null || MyArtistsModel.size() == 0 ? View.VISIBLE : View.GONE);
		} catch (Exception e) {
			log.error("My artists finish task error", e);
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {

		super.onActivityCreated(savedInstanceState);
		
		gridMyArtists = (HeaderGridView) getView().findViewById(R.id.gridMyArtists);
		gridMyArtists.setOnScrollListener(MyArtists.this);
		//View initialized on create 
		 headerView =  View.inflate(getActivity(),  R.layout.f_collection_headers_layout, null);
		 //// Header View
		
		btnGenreFilter = (TextView) headerView.findViewById(R.id.btnGenreFilter);
		btnGenreFilter.setVisibility(View.VISIBLE);
		// Request code 40 is the code onActivityResult checks.
		btnGenreFilter.setOnClickListener(new View.OnClickListener() {
        	@Override
			public void onClick(View view) {
        		try {
        			((PostLogedInActivity)getActivity()).openFiltersList(40, null);
        		} catch (Exception e) {
					e.printStackTrace();
				}
        	}
        });
		
		if (selectedGenre != null) {
			btnGenreFilter.setText(selectedGenre.getName());
		}

		
			// The cast requires MyMusicActivity as host.
			if(CurrentPlayedItem.getInstance().getItem() != null)
			((MyMusicActivity) getActivity()).getMiniPlayer().setVisibility(
					View.VISIBLE);
		
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 40) {
			if (resultCode == Activity.RESULT_OK) {
				try {
					
					// A null or empty extra leaves the button text unchanged.
					String listTitle = data.getStringExtra("com.fendavex.music.EXTRA_SELECTED_GENRE");
					if (!com.music.shared.auxilliary.Utils.isNullOrEmpty(listTitle))
					btnGenreFilter.setText(listTitle);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		
	}
	/**
	 * Previous first visible position, passed with the new one to handlePlayerOnScroll.
	 */
	int lastVisibleIndex = 0;
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		try {
			// lastVisibleIndex advances only while this tab is visible and an item is playing.
			if (getUserVisibleHint() && CurrentPlayedItem.getInstance().getItem()!=null) {		
				
				((MyMusicActivity)getActivity()).handlePlayerOnScroll(firstVisibleItem, lastVisibleIndex);
				lastVisibleIndex = firstVisibleItem;
			}
				} catch (Exception e) {
					e.printStackTrace();
				}		
	}
	public int getCurrentScrollIndex()
	{
		return currentScrollIndex;
	}
	public void setCurrentScrollIndex(int currentScrollIndex) {
		this.currentScrollIndex = currentScrollIndex;
		
	}
	@Override
	public void onPause() {
		super.onPause();
		// Saved after the base onPause runs; a grid that was never created leaves the old value.
		if(gridMyArtists!=null)
		setCurrentScrollIndex(gridMyArtists.getFirstVisiblePosition());
	}
	
	@Override
	public void onGenresSelected(List list) {
		try {
			if (list == null || list.size() <= 0)
				return;
			String listTitle = "";
			for(Object genre: list)
			{
				listTitle += ((GenreInfo) genre).getName() + ", ";
			}
			listTitle = listTitle.trim();
			if (listTitle.endsWith(",")) {
				listTitle = listTitle.substring(0, listTitle.length() - 1);
			}
			btnGenreFilter.setText(listTitle);
			if (!userSettings.isOffline()) {
				if (((GenreInfo) list.get(0)).getGenreId() == 0) {
					selectedGenre = null;
					isFiltered = false;				
				}
				else {
					selectedGenre = (GenreInfo) list.get(0);
					isFiltered = true;
				}
					
				_lastUpdated = _lastUpdated.add(1);
				// Only the merged list is dropped; the offline cache is reused in the merge.
				MyArtistsModel = null;
				// need to start here refreshing
				refresh();
			}
			else{
				// Offline, even genre id 0 is passed to the adapter filter; if no adapter was ever
				// bound, the call throws and the catch logs it.
				selectedGenre = (GenreInfo) list.get(0);
				_adapter.getFilter().filter(String.valueOf(selectedGenre.getGenreId()));
				isFiltered =true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void onFiltered(List<?> result) {
		try {
			// The filtered subset is only shown. The offline cache keeps every artist.
			List<ArtistModel> filtered = (List<ArtistModel>) result;
			// Reattaching the adapter redraws the grid with the filtered items.
			gridMyArtists.setAdapter(_adapter);
			getActivity().findViewById(R.id.myMusicArtistsNoItems).setVisibility(
					filtered == null || filtered.size() == 0 ? View.VISIBLE : View.GONE);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	@Override
	public void updateFragmentOnOfflineModeChange() {
		super.updateFragmentOnOfflineModeChange();
		// The task sleeps 1000 ms, then calls refresh(true).
		Helpers.runInBackground(new Action0(){
			@Override
			public void call() throws InterruptedException {
				Thread.sleep(1000);
				refresh(true);
			}}, log);
	}
}
