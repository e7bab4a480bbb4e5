/*
 * Shows a grid of artists for one of four content types chosen by an intent extra: a search query
 * (12), a genre (32), artists similar to one artist (23), or a user's library artists (42).
 * DoHeavyTask fetches the first page of 20 into the shared _items list, and FinishTask binds that
 * list to the adapter and sets the header title. When scrolling stops near the end,
 * onScrollStateChanged starts a FendavexAsynTask that runs loadMore, which requests the next page
 * at offset _items.size() and appends it to the same list. HasMore, _loadingInProgress and the
 * static _inUse counter together stop overlapping or needless page loads.
 */
package com.fendavex.music.activities.more_items_section.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

import com.fendavex.music.R;
import com.fendavex.music.activities.FendavexAsynTask;
import com.fendavex.music.activities.masterbase.PostLogedInActivity;
import com.fendavex.music.activities.masterbase.PostLogedInFragment;
import com.fendavex.music.controls.HeaderGridView;
import com.fendavex.music.controls.typeface.TypefacedTextView;
import com.music.shared.Utils.CurrentPlayedItem;
import com.music.shared.Utils.Helpers;
import com.music.shared.delegates.Action0;
import com.music.shared.delegates.Action1;
import com.music.shared.delegates.Func0;
import com.music.shared.delegates.Func1;
import com.music.shared.lists.Utils;
import com.music.shared.model.application.ArtistModel;
import com.music.shared.model.service.common.AjaxResult;
import com.music.shared.model.service.common.MobilePager;
import com.music.shared.model.service.musicstore.MobileArtist;
import com.music.shared.services.LibraryService;
import com.music.shared.services.StoreService;
import com.music.shared.services.utils.ArtistService;

import app.ui.adapter.RelatedArtistAdapter;

import java.util.List;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

public class MoreArtists extends PostLogedInFragment implements AbsListView.OnScrollListener {
	/**
	 * Holds the same _items list instance that loadMore appends to, so notifyDataSetChanged alone
	 * shows new pages.
	 */
	private RelatedArtistAdapter _adapter;
	/**
	 * Set when a page load starts and cleared by every completion callback, so only one page
	 * request runs at a time.
	 */
	private boolean _loadingInProgress=false;
	private List<ArtistModel> _items;
	private int _artistID;
	private UUID _userID;
	private int _genreID;
	private View headerView;
	private String searchQuery;
	/**
	 * Taken from the last page's pager; while false, scrolling never asks for another page.
	 */
	private boolean HasMore;
	private int contentTypeId;



	/**
	 * Looks the progress bar up through the activity, so it only works while the fragment is
	 * attached.
	 */
	private void showListLoadingMore(boolean Show)
	{

		View footerLoading=getActivity().findViewById(R.id.loadMoreProgressBar);
		footerLoading.setVisibility( Show ? View.VISIBLE : View.GONE);

	}
	/**
	 * Static, so it is shared by every MoreArtists instance; getAndIncrement returns the old
	 * value, letting only the first caller through until the matching decrement.
	 */
	private static AtomicInteger _inUse = new AtomicInteger(0);



	@Override
	protected Object DoHeavyTask() {
		AjaxResult ret = null;
		try
		{
			// Once items exist, the list is not fetched again and the count is returned instead;
			// FinishTask reads _items directly, so the return type does not matter to it.
			if(_items!=null && _items.size()>0)
				return _items.size();

			// An unknown type, including the default 0 when the extra is missing, leaves ret null,
			// so _items stays null and FinishTask shows the no-items view.
			switch (this.contentTypeId) {



				case 12:
					ret= new StoreService().searchArtistPager(0, searchQuery, 0, 20);
					if(ret.hasError())
					{
						_items=null;
						// The catch below turns this into a null return with _items cleared, which
						// FinishTask shows as the empty state.
						throw new Exception("search artists " + ret.getErrorData());
					}
					break;
				case 32:
					// The genre ID goes as text in the query position, with 1 instead of 0 as the
					// first argument.
					ret= new StoreService().searchArtistPager(1,String.valueOf(_genreID), 0, 20);
					if(ret.hasError())
					{
						_items=null;
						throw new Exception("genre artists " + ret.getErrorData());
					}
					break;

				case 23:
					ret= new ArtistService().getSimilarArtists(_artistID, 0, 20);
					if(ret.hasError())
					{
						_items=null;
						throw new Exception("similar artists " + ret.getErrorData());
					}

					break;
				case 42:
					ret= new LibraryService().getMyArtists(0, 20, _userID,null);
					if(ret.hasError())
					{
						_items=null;
						throw new Exception("profile artists " + ret.getErrorData());
					}
					break;
				default:
					break;

			}

			if(ret!=null && ret.getResult()!=null)
			{
				// Wraps each MobileArtist of the pager into a new ArtistModel through
				// setArtistInfo, keeping the server's order.
				_items = new Utils<MobileArtist, ArtistModel>().map(((MobilePager<MobileArtist>)ret.getResult()).getItems(), new Func1<MobileArtist, ArtistModel>() {
					@Override
					public ArtistModel call(MobileArtist element) {
						ArtistModel model = new ArtistModel();
						model.setArtistInfo(element);
						return model;
					}
				});

				// False when the result holds no pager, otherwise the server's hasMore flag for
				// this page.
				HasMore=ret==null || ((MobilePager<MobileArtist>)ret.getResult())==null?false:((MobilePager<MobileArtist>)ret.getResult()).getHasMore();

				log.debug("---->more artists: " + _items.size() );
			}
			return _items;

		}
		catch(Exception ex)
		{
			ex.printStackTrace();

			return null;
		}

	}


	@Override
	protected void FinishTask(Object results) {

		super.FinishTask(results);
		try{

			// The results argument is ignored; the display depends only on _items.
			if(_items==null || _items.size()==0)
			{
				getActivity().findViewById(R.id.SearchArtistsNoItems).setVisibility(View.VISIBLE);
				return;
			}
			// The radio flag comes from the launching intent and defaults to false when absent.
			_adapter = new RelatedArtistAdapter(getActivity(), _items, getActivity().getIntent().getBooleanExtra("com.fendavex.music.EXTRA_FOR_RADIO",false));

			gridMoreArtists.setAdapter(_adapter);
			getActivity().findViewById(R.id.SearchArtistsNoItems).setVisibility(View.GONE);
			String headerText = null;

			switch (this.contentTypeId) {

				case 12:
					// Upper-cases only the first character of the resource text, so "all artists"
					// becomes "All artists".
					headerText = getString(R.string.allArtistsButtonText).substring(0,1).toUpperCase() + getString(R.string.allArtistsButtonText).substring(1);
					break;
				case 32:
					headerText = getString(R.string.keyArtistsTitle);
					break;
				case 42:
					headerText = getString(R.string.searchSeperatorArtists);
					break;
				case 23:
					headerText = getString(R.string.similarArtistsTitle);
					break;
				default:
					break;
			}
			// Types without a case above keep whatever title the header layout already shows.
			if(!com.music.shared.auxilliary.Utils.isNullOrEmpty(headerText))
			{

				((TypefacedTextView) headerView.findViewById(R.id.txtHeaderTitle)).setTypeface(com.music.shared.auxilliary.Utils.loadTypeface(getActivity(), "light"));
				((TypefacedTextView) headerView.findViewById(R.id.txtHeaderTitle)).setTextSize(28);
				((TypefacedTextView) headerView.findViewById(R.id.txtHeaderTitle)).setText(headerText);

			}

		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
	}

	/**
	 * Uses the current item count as the offset: after a first page of 20, the next request is
	 * offset 20, count 20, and after that 40.
	 */
	public void loadMore() {
		AjaxResult ret = null;
		try {
			// Nothing to extend until the first page has loaded.
			if(_items==null || _items.size()==0)
			{
				return;
			}
			switch (this.contentTypeId) {



				// For search and genre an error only logs and returns, keeping the loaded items
				// and HasMore as they were.
				case 12:
					ret= new StoreService().searchArtistPager(0, searchQuery, _items.size(), 20);
					if(ret==null || ret.hasError())
					{
						log.error("search artists " + ret.getErrorData());
						return;
					}
					break;
				case 32:
					ret= new StoreService().searchArtistPager(1,String.valueOf(_genreID), _items.size(), 20);
					if(ret==null || ret.hasError())
					{
						log.error("genre artists " + ret.getErrorData());
						return;
					}
					break;

				// For similar and profile artists an error clears _items and throws, and the catch
				// then sets HasMore to false.
				case 23:
					ret= new ArtistService().getSimilarArtists(_artistID, _items.size(), 20);
					if(ret.hasError())
					{
						_items=null;
						throw new Exception("similar artists " + ret.getErrorData());
					}

					break;
				case 42:
					ret= new LibraryService().getMyArtists(_items.size(), 20, _userID,null);
					if(ret.hasError())
					{
						_items=null;
						throw new Exception("profile artists " + ret.getErrorData());
					}
					break;
				default:
					break;

			}

			if(ret!=null && ret.getResult()!=null)
			{
				List<ArtistModel> temp = new Utils<MobileArtist, ArtistModel>().map(((MobilePager<MobileArtist>)ret.getResult()).getItems(), new Func1<MobileArtist, ArtistModel>() {
					@Override
					public ArtistModel call(MobileArtist element) {
						ArtistModel model = new ArtistModel();
						model.setArtistInfo(element);
						return model;
					}
				});

				// append the new page to the current items
				if(_items!=null && temp!=null)
					_items.addAll(temp);

				// Recomputed from each new page, so the last page stops further loading.
				HasMore = ret==null || ((MobilePager<MobileArtist>)ret.getResult())==null?false:((MobilePager<MobileArtist>)ret.getResult()).getHasMore();

				// The list has already grown at this point; the adapter refresh is handed to
				// runOnUiThread.
				runOnUiThread(new Action0() {
					public void call() {

						if(_items!=null && _adapter!=null)

							_adapter.notifyDataSetChanged();

					}
				});

			}
		}
		catch(Exception ex)
		{
			// Any failure stops further paging for this fragment.
			HasMore=false;
			log.error("LoadMore", ex);

		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// headerView was inflated in onCreateView, which runs before this method, and is added
		// here before FinishTask sets an adapter.
		gridMoreArtists = (HeaderGridView) getView().findViewById(R.id.gridMoreArtists);

		gridMoreArtists.setScrollingCacheEnabled(false);

		gridMoreArtists.setOnScrollListener(this);

		//adding headerview
		gridMoreArtists.addHeaderView(headerView);

		this.contentTypeId = getActivity().getIntent().getIntExtra("com.fendavex.music.EXTRA_CONTENT_SCREEN_TYPE", 0);

		// IDs arrive as strings; a non-numeric ID makes parseInt throw, and a malformed user ID
		// makes UUID.fromString throw.
		if(getActivity().getIntent().hasExtra("com.fendavex.music.MoreItemsActivity.EXTRA_ARTIST_ID"))
			_artistID = Integer.parseInt(getActivity().getIntent().getStringExtra("com.fendavex.music.MoreItemsActivity.EXTRA_ARTIST_ID"));
		if(getActivity().getIntent().hasExtra("com.fendavex.music.MoreItemsActivity.EXTRA_GENRE_ID"))
			_genreID = Integer.parseInt(getActivity().getIntent().getStringExtra("com.fendavex.music.MoreItemsActivity.EXTRA_GENRE_ID"));
		if(getActivity().getIntent().hasExtra("com.fendavex.music.MoreItemsActivity.EXTRA_USER_ID"))
			_userID = UUID.fromString(getActivity().getIntent().getStringExtra("com.fendavex.music.MoreItemsActivity.EXTRA_USER_ID"));
		String actionBarTitle = null;
		// For search, the title extra doubles as the query text, and the bar title gets the search
		// header string in front of it.
		if(this.contentTypeId == 12) {
			actionBarTitle = getString(R.string.search_header_bar) + " " + getActivity().getIntent().getStringExtra("com.fendavex.music.EXTRA_MORE_SCREEN_TITLE");
			searchQuery = getActivity().getIntent().getStringExtra("com.fendavex.music.EXTRA_MORE_SCREEN_TITLE");
		} else {
			actionBarTitle =  getActivity().getIntent().getStringExtra("com.fendavex.music.EXTRA_MORE_SCREEN_TITLE");
		}
		((PostLogedInActivity)getActivity()).setFendavexActionBarTitle(actionBarTitle);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		headerView = inflater.inflate(R.layout.list_header_title, container, false);
		View v = inflater.inflate(R.layout.f_more_results_artists, container, false);

		return v;
	}

	/**
	 * The first visible position from the previous onScroll call, passed to the player handler
	 * with the current one.
	 */
	int lastVisibleIndex=0;
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		try {


			if(!getUserVisibleHint())
				return;

			// The player is only told about scrolling while something is playing; on these early
			// returns lastVisibleIndex is not updated.
			if (CurrentPlayedItem.getInstance().getCurrentItem() == null)
				return;
			((PostLogedInActivity) getActivity()).handlePlayerOnScroll(firstVisibleItem, lastVisibleIndex);

			lastVisibleIndex = firstVisibleItem;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Fires a load only once scrolling goes idle; every path past the increment decrements _inUse
	 * again, including the catch.
	 */
	public void onScrollStateChanged(final AbsListView view, int scrollState) {
		try
		{
			if(!HasMore)
				return;
			if(scrollState!=SCROLL_STATE_IDLE)
				return;

			if(_inUse.getAndIncrement() >0)
				return;

			// Loads when the last visible position is within five of the end: with 20 items,
			// position 15 or later starts the next page.
			if(gridMoreArtists.getLastVisiblePosition()>=_items.size()-5 && _loadingInProgress==false)
			{
				_loadingInProgress=true;
				log.info( "start loading more ... ");
				showListLoadingMore(true);
				// The success, error and final callbacks all hide the footer and clear
				// _loadingInProgress; the error and final ones also turn paging off.
				new FendavexAsynTask<List<ArtistModel>>(
						new Func0<List<ArtistModel>>() {

							@Override
							public List<ArtistModel> call() {
								System.gc();
								loadMore();
								// The success callback ignores this value; the adapter already
								// holds _items.
								return _items;
							}
						},
						new Action1<List<ArtistModel>>() {

							@Override
							public void call(List<ArtistModel> xx) {
								showListLoadingMore(false);
								_loadingInProgress=false;
							}
						},
						new Action1<Exception>() {

							@Override
							public void call(Exception ex) {
								showListLoadingMore(false);
								_loadingInProgress=false;
								HasMore = false;
							}
						},
						new Action0() {

					public void call() {
						showListLoadingMore(false);
						_loadingInProgress=false;
						HasMore = false;
					}
				}
				).execute();
			}
			_inUse.getAndDecrement();
		}catch(Exception ex)
		{
			_inUse.getAndDecrement();
			ex.printStackTrace();
		}
	}

	/**
	 * Null until onActivityCreated assigns it, which is why the offline-mode handler checks it.
	 */
	private HeaderGridView gridMoreArtists;

	/**
	 * invalidateViews redraws the visible cells so they reflect the new offline mode without
	 * reloading data.
	 */
	@Override
	public void updateFragmentOnOfflineModeChange() {
		super.updateFragmentOnOfflineModeChange();
		Helpers.runSafely(() -> {
			if (gridMoreArtists != null) {
				gridMoreArtists.invalidateViews();
			}
		}, log);
	}
}
