/*
 * Shows the user's albums in a header grid with a genre filter button. DoHeavyTask merges up to
 * 250 albums from LibraryService with downloaded albums from the data layer, caching both lists
 * for a minute while online and using only downloaded albums while offline. FinishTask binds a
 * list it is given to an AlbumAdapter and toggles the empty-state view. Online, a genre choice in
 * onGenresSelected clears the merged cache and calls refresh; offline, it filters the adapter and
 * onFiltered rebinds it. The first visible position is saved in onPause and restored on the next
 * bind.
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
import com.music.shared.model.application.AlbumModel;
import com.music.shared.model.application.GenreInfo;
import com.music.shared.model.service.common.AjaxResult;
import com.music.shared.model.service.common.MobilePager;
import com.music.shared.model.service.musicstore.MobileAlbum;
import com.music.shared.services.LibraryService;
import com.music.shared.settings.UserSettings;

import app.ui.adapter.AlbumAdapter;
import app.ui.pager.FilterListener;

import java.util.ArrayList;
import java.util.List;

public class MyAlbums extends PostLogedInFragment implements AbsListView.OnScrollListener, FilterListener {
	
	/**
	 * Merged online and downloaded list; null or empty makes DoHeavyTask fetch again.
	 */
	private List<AlbumModel> MyAlbumsModel;
	/**
	 * Downloaded albums, reloaded from the data layer only when null.
	 */
	private List<AlbumModel> MyOfflineAlbums;
	private AlbumAdapter _adapter;
	private HeaderGridView gv;
	/**
	 * First visible grid position, saved in onPause and restored in FinishTask.
	 */
	private int currentScrollIndex;
	private View headerView;
	private IMusicDataDal musicDataDal = Factory.create(IMusicDataDal.class);
	private TextView btnGenreFilter;
	/**
	 * Time of the last online fetch; while online, more than 60000 ms since it clears both caches.
	 */
	private TimeUtils _lastUpdated = UserSettings.getDefaultTimestamp();
	/**
	 * Null means all genres; only its id is sent to the service or the filter.
	 */
	private GenreInfo selectedGenre = null;
	/**
	 * Keeps the header, and so the filter button, in the grid when a filtered result is empty.
	 */
	private boolean isFiltered = false;
	
	public void setCurrentScrollIndex(int currentScrollIndex) {
		this.currentScrollIndex = currentScrollIndex;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View myAlbumsView = inflater.inflate(
				R.layout.f_my_music_albums,
		        container, false);
		return myAlbumsView;
	}

	@Override
	protected Object DoHeavyTask()  {
		try {
			log.debug("In myalbums doheavytask");
			if(!userSettings.isOffline())
			{
				// For example, a run 90 seconds after the last fetch drops both lists, so both are
				// reloaded; offline the lists never expire.
				if(Extensions.millisSince(_lastUpdated) > 60000){
					MyOfflineAlbums = null;
					MyAlbumsModel = null;
				}
			}
			if (MyOfflineAlbums == null) {
				MyOfflineAlbums = musicDataDal.getDownloadedAlbums();
			}
			if (userSettings.isOffline()) {
				// In roaming, a missing offline list returns an empty list rather than null, so
				// FinishTask does not take its null early exit.
				MyAlbumsModel = (MyOfflineAlbums != null ? MyOfflineAlbums : new ArrayList<AlbumModel>());
				return MyAlbumsModel;
			}
			// An empty online result counts as missing, so it is fetched again on every run.
			if (MyAlbumsModel == null || MyAlbumsModel.size() <= 0) {

				LibraryService _libraryService = new LibraryService();
				Integer[] genres = null;
				if (selectedGenre != null)
					genres = new Integer[] { selectedGenre.getGenreId() };
				// First page of 250 items, with at most one genre id.
				AjaxResult result = _libraryService.getMyAlbums(0, 250, null,genres);
				// Set before the error check, so a failed fetch also restarts the one-minute
				// window.
				_lastUpdated = TimeUtils.now();
				if (result.hasError()) {
					// Set to empty before throwing, so the catch below returns an empty list and
					// FinishTask shows the empty state.
					MyAlbumsModel = new ArrayList<AlbumModel>();
					throw new Exception("Get MyAlbums" + result.getErrorData());					
				}
				
				@SuppressWarnings("unchecked")
				final Utils<Object, AlbumModel> utils = new Utils();
				// Each MobileAlbum is wrapped with zero offline tracks; when an album is in both
				// lists, this online entry is the one kept.
				List<AlbumModel> albums = utils.map(((MobilePager)result.getResult()).getItems(), new Func1() {
					@Override
					public Object call(Object model) {
						try {							
							
							AlbumModel album = new AlbumModel();
							album.setAlbumInfo( (MobileAlbum) model );
							album.setNumberOfOfflineTracks(0);
							return album;							
						} catch (Exception e) {
							e.printStackTrace();
							throw e;
						}
					}
				});
				// add downloaded albums missing from the online list, honouring the genre filter
				if (MyOfflineAlbums != null && MyOfflineAlbums.size() > 0){
					// For example, online ids {1,2} and downloaded {2,3} give {1,2,3} with no
					// genre; with genre 7, album 3 is added only if its genres include id 7.
					for (AlbumModel dbModel : MyOfflineAlbums){
						boolean exists = false;
						for (AlbumModel onlineModel : albums){
							if (dbModel.getAlbumInfo().getAlbumId() == onlineModel.getAlbumInfo().getAlbumId()){
								exists = true;
							}
						}
						if (!exists) {
							if (selectedGenre == null){
								albums.add(dbModel);
							}
							else if(dbModel.getAlbumInfo().getGenres() != null && dbModel.getAlbumInfo().getGenres().length > 0){
								for (GenreInfo saveGenre : dbModel.getAlbumInfo().getGenres()) {
									if (saveGenre.getGenreId() == selectedGenre.getGenreId()) {
										albums.add(dbModel);
										break;
									}
								}
							}
						}
					}
				}
				log.debug("MyAlbumsResponse: " + albums.size());
				MyAlbumsModel = albums;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
       
        // If an exception came before the list was set, this can be null, and FinishTask then
        // returns at once.
        return MyAlbumsModel;
	}
	/**
	 * Previous first visible position, passed with the new one to handlePlayerOnScroll.
	 */
	int lastVisibleIndex = 0;
	@Override
	protected void FinishTask(Object server_response) {
		super.FinishTask(server_response);
		if (server_response == null) {			
			return;
		}
		try {
		
			@SuppressWarnings("unchecked")
			List<AlbumModel> response = (List<AlbumModel>) server_response;
			if(response == null) return;
			
			//check How Many Columns.
			int numColumns = Helpers.isLargeScreen(getActivity())  ? Helpers.isLandscape(getActivity()) ? 3 : 2 : 2;
			
			// The grid keeps its header across rebinds, so it is added only once.
			if(gv.getHeaderViewCount() == 0){
			 	gv.addHeaderView(headerView);
			 }
			
			
			if (response.size() > 0) {
					gv.setNumColumns(numColumns);
					gv.setScrollingCacheEnabled(false);				
			
				// Bound to MyAlbumsModel rather than response; both are the same list when
				// DoHeavyTask returned the cache.
				_adapter = new AlbumAdapter(getActivity(),
						MyAlbumsModel, this);
				gv.setAdapter(_adapter);
				
			} else {
				// An empty unfiltered result drops the header; a filtered one keeps it so the
				// filter can be changed.
				if(!isFiltered && gv.getHeaderViewCount() > 0)
					gv.removeHeaderView(headerView);
				gv.setAdapter(null);
			}
			// Index 0 and positions past the end of the list are not restored.
			if( getCurrentScrollIndex() > 0 && getCurrentScrollIndex() < MyAlbumsModel.size())
			{
				gv.setSelection(getCurrentScrollIndex());
			}
			getActivity().findViewById(R.id.myMusicAlbumsNoItems).setVisibility(
					MyAlbumsModel == null || MyAlbumsModel.size() == 0 ? View.VISIBLE : View.GONE);
		} catch (Exception e) {
			log.error("My albums finish task error ", e);
		}

	}
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {

		super.onActivityCreated(savedInstanceState);

		 // The grid is looked up in the activity's view, so the host layout must contain it.
		 gv = (HeaderGridView) getActivity().findViewById(R.id.gridViewMyMusicAlbums);
		 gv.setOnScrollListener(MyAlbums.this);
		//Header inflater added on create
		 headerView =  View.inflate(getActivity(), R.layout.f_collection_headers_layout, null);		
		btnGenreFilter = (TextView) headerView.findViewById(R.id.btnGenreFilter);
		btnGenreFilter.setVisibility(View.VISIBLE);
		
		// Request code 50 is the code onActivityResult checks.
		btnGenreFilter.setOnClickListener(view -> {
            try {
                ((PostLogedInActivity)getActivity()).openFiltersList(
                        50, null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
		
		if (selectedGenre != null) {
			btnGenreFilter.setText(selectedGenre.getName());
		}
	
		
		// The cast requires MyMusicActivity as host.
		if(CurrentPlayedItem.getInstance().getItem() != null && getActivity()!= null)
		((MyMusicActivity) getActivity()).getMiniPlayer().setVisibility(
				View.VISIBLE);
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 50) {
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
	public void onScrollStateChanged(AbsListView view, int scrollState) {}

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

	@Override
	public void onPause() {
		// The position is saved before the base onPause runs.
		if(gv != null)
			setCurrentScrollIndex(gv.getFirstVisiblePosition());
		super.onPause();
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
				// need to start here refreshing
				MyAlbumsModel = null;
				refresh();
				_lastUpdated = _lastUpdated.add(1);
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
			// The filtered subset is only shown. The offline cache keeps every album.
			List<AlbumModel> filtered = (List<AlbumModel>) result;
			// Reattaching the adapter redraws the grid with the filtered items.
			gv.setAdapter(_adapter);
			
			getActivity().findViewById(R.id.myMusicAlbumsNoItems).setVisibility(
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
