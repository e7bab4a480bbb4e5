/*
 * Shows a playlist that the user may not own, loaded from the local music store or, failing that,
 * from the library service. From there the user can play, shuffle, queue, fan, share or take the
 * playlist offline. onCreateView reads PlaylistId from the intent, and onActivityCreated looks up
 * the list, header, buttons and offline toggle. DoHeavyTask then fills the shared fields
 * PlaylistInfoModel and PlaylistTracks, and FinishTask binds them to the header views, the list
 * adapter and the offline toggle. The menu, toggle and play handlers all act on those same two
 * fields. Between onResume and onPause the fragment listens on the event bus so that download
 * progress refreshes the list.
 */
package com.fendavex.music.activities.playlist_section.fragments;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.fendavex.music.R;
import com.fendavex.music.AndroidServices.events.DownloadHolder;
import com.fendavex.music.AndroidServices.events.IntegerHolder;
import com.fendavex.music.activities.BaseFendavexActivity;
import com.fendavex.music.activities.masterbase.PostLogedInActivity;
import com.fendavex.music.activities.masterbase.PostLogedInFragment;
import com.fendavex.music.activities.playlist_section.IOnMediaItemActionListener;
import com.fendavex.music.activities.playlist_section.PlaylistActivity;
import com.fendavex.music.common.BusProvider;
import com.fendavex.music.common.ComponentLookup;
import com.fendavex.music.common.CustomToastFactory;
import com.fendavex.music.common.NavigationHelper;
import com.fendavex.music.common.images.ArtworkDefaults;
import com.fendavex.music.common.library.DownloadActions;
import com.fendavex.music.common.library.PlaylistActions;
import com.fendavex.music.common.menu.BottomSheetMenu;
import com.fendavex.music.common.menu.MenuDisplay;
import com.fendavex.music.common.menu.MenuEvent;
import com.fendavex.music.common.menu.OnMenuClickListener;
import com.fendavex.music.common.menu.PlaylistAction;
import com.fendavex.music.common.menu.PlaylistMenuBuilder;
import com.fendavex.music.common.share.ShareLinks;
import com.music.shared.Utils.Helpers;
import com.music.shared.Utils.PlaylistUtils;
import com.music.shared.Utils.TimeUtils;
import com.music.shared.auxilliary.EmptyUUID;
import com.music.shared.dal.IMusicDataDal;
import com.music.shared.delegates.Action0;
import com.music.shared.delegates.Func1;
import com.music.shared.images.ImageUtility;
import com.music.shared.ioc.Factory;
import com.music.shared.lists.Utils;
import com.music.shared.model.application.PlaylistModel;
import com.music.shared.model.application.PlaylistOfflineInfo;
import com.music.shared.model.application.TrackModel;
import com.music.shared.model.profile.UserInfo;
import com.music.shared.model.service.common.AjaxResult;
import com.music.shared.model.service.library.MobilePlaylist;
import com.music.shared.model.service.library.MobilePlaylistTrack;
import com.music.shared.model.service.library.MobilePlaylistWithItems;
import com.music.shared.services.LibraryService;

import app.ui.adapter.PlaylistTrackAdapter;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.squareup.otto.Subscribe;

import java.util.Collections;
import java.util.List;
import java.util.UUID;

/**
 * Presents a read-only playlist.
 */
public class PlaylistNotOwned extends PostLogedInFragment implements IOnMediaItemActionListener, AbsListView.OnScrollListener{

	/**
	 * Kept from onCreateView so that onActivityCreated can inflate the list header later.
	 */
	private LayoutInflater _inflater;
	private View emptyView;
	/**
	 * Taken from the "PlaylistId" extra, or the empty UUID when that extra is absent, in which
	 * case DoHeavyTask loads nothing.
	 */
	private UUID PlaylistId;
	private PlaylistTrackAdapter _adapter;
	private ListView lv;
	/**
	 * Set by DoHeavyTask and read by FinishTask, the menu and the handlers; it can be a fresh
	 * PlaylistModel with no playlist info when nothing was found.
	 */
	private PlaylistModel PlaylistInfoModel;
	private ToggleButton btnOffline;
	/**
	 * Stays null if loading fails, so every handler checks it for null or empty before use.
	 */
	private List<TrackModel> PlaylistTracks;
	private View topView;
	/**
	 * Copied from the "IsFeatured" extra and written into the playlist's Recommended flag when
	 * setupDBPlaylist saves it.
	 */
	private boolean isFeatured = false;
	private OnMenuClickListener onMorePlaylistActionsClick = new OnMenuClickListener() {

		@Override
		public void Click(MenuEvent act) {
			PlaylistModel playlistModel = (PlaylistModel)act.getItem();
			int menuId = act.getSelectedMenuItem().getItemId();
			// The menu item id is used as an ordinal into PlaylistAction, so menu ids must follow
			// the enum's order; an id past its end throws ArrayIndexOutOfBoundsException.
			PlaylistAction action = PlaylistAction.values()[menuId];
			switch (action) {
				case AddToQueue:
					// Queues the fragment's own PlaylistTracks, not tracks taken from the menu
					// event.
					new PlaylistActions().queueTracksAsPlaylist((PostLogedInActivity) getActivity(), PlaylistTracks);
					break;
				case PlayPlaylist:
					new PlaylistActions().playPlaylistTracks((PostLogedInActivity) getActivity(), PlaylistTracks, PlaylistInfoModel.getPlaylistInfo(), "");
					break;
				case UnFan:
					new PlaylistActions().unfanPlaylist(PlaylistId);
					CustomToastFactory.createCustomToast(getActivity(),
							playlistModel.getPlaylistInfo().getName() + " " + getString(R.string.removedFromCollectionMsg), Toast.LENGTH_SHORT).show();
					break;
				case Fan:
					// Temporary sessions get the temporary-user dialog instead of fanning.
					if (userSettings.getSecureSession().isTemporary()) {
						((PostLogedInActivity)getActivity()).getTempUserDialog().show();
					} else {
						new PlaylistActions().fanPlaylist(playlistModel);
						CustomToastFactory.createCustomToast(getActivity(),
								playlistModel.getPlaylistInfo().getName() + " " + getString(R.string.addedToCollectionMsg), Toast.LENGTH_SHORT).show();
					}
					break;
				case GetOffline:
					if(userSettings.getSecureSession().isTemporary()) {
						((PostLogedInActivity)getActivity()).getTempUserDialog().show();
					} else {
						// Does not download here: checking the toggle fires the listener set in
						// FinishTask, which runs the checks and starts the download. Because
						// CompoundButton only notifies when the state changes, nothing happens if
						// the toggle is already checked.
						if (PlaylistTracks != null && PlaylistTracks.size() > 0) {
							PlaylistNotOwned.this.btnOffline.setChecked(true);
						}
					}
					break;
				case UndoOffline:
					// Unchecking fires the toggle listener's unchecked branch, which updates the
					// tracks and the stored playlist.
					PlaylistNotOwned.this.btnOffline.setChecked(false);
					break;
				case CancelOffline:
					// Calls saveTracksOffline on the tracks and refreshes the rows; unchecking the
					// toggle afterwards also runs the listener's unchecked branch.
					new PlaylistActions().saveTracksOffline(PlaylistTracks);
					if (_adapter != null)
						_adapter.notifyDataSetChanged();
					btnOffline.setChecked(false);
					break;
				case Share:
					PostLogedInActivity activity = ((PostLogedInActivity) getActivity());
					// The share text is the listening label, the quoted playlist name and the
					// playlist link, e.g. label 'Road Mix'  link, with two spaces before the link.
					if (activity != null)
						activity.onShare(String.format("%s '%s'  %s",
								getString(R.string.listening_to_playlist),
								playlistModel.getPlaylistInfo().getName(),
								ShareLinks.playlistLink(playlistModel.getPlaylistInfo().getPlaylistId().toString())
						));
					break;

			}
		}
	};

	/**
	 * Writes the playlist, each of its tracks and the playlist-to-track list to the local store on
	 * a new thread. It only does so when the model exists, there is at least one track and the
	 * playlist is not already marked metadata-offline. The caller does not wait for the thread,
	 * and exceptions on the thread are only printed.
	 */
	private void setupDBPlaylist() {
		try {
			(new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						if (PlaylistInfoModel != null
								&& PlaylistTracks != null
								&& PlaylistTracks.size() > 0
								&& !PlaylistInfoModel.getPlaylistInfo().getMetadataOffline()) {

							PlaylistInfoModel.getPlaylistInfo().setRecommended(isFeatured);
							_musicDal.savePlaylists(Collections.singletonList(PlaylistInfoModel), true);

							for (TrackModel track : PlaylistTracks) {
								_musicDal.saveTrackKeepingLikeMark(track.getTrackInfo());
							}
							_musicDal.setPlaylistTracks(PlaylistInfoModel.getPlaylistInfo().getPlaylistId(), PlaylistTracks);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			})).start();
		}catch (Exception e) {
			e.printStackTrace();
		}
	}

    /**
     * Tries the local store first and returns its tracks when the stored playlist has at least
     * one. Otherwise, unless offline, it fetches from LibraryService and maps the items into
     * TrackModels. A null return means nothing new was loaded; FinishTask reads the shared fields
     * either way.
     */
    @Override
	protected Object DoHeavyTask() {
    	if (PlaylistId.equals(EmptyUUID.emptyUuid()))
    		return null;
    	
    	// Creates the store through Factory when none has been set yet.
    	if(_musicDal == null)
    		_musicDal = Factory.create(IMusicDataDal.class);
    		
    	PlaylistInfoModel = _musicDal.getPlaylist(PlaylistId);
    	
    	if(PlaylistInfoModel != null){
    		PlaylistTracks = _musicDal.getPlaylistTracks(PlaylistId);
    		// A stored playlist with zero tracks falls through to the service fetch, keeping the
    		// stored model so its fan flag can be copied over below.
    		if(PlaylistTracks.size() > 0)
    			return PlaylistTracks;
    	}else{
    		// With no stored playlist, an empty model is created so the fetch can fill it;
    		// FinishTask shows the empty view while its playlist info is null.
    		PlaylistInfoModel = new PlaylistModel();
    	}
    	
    	if(userSettings.isOffline()){
    		// The toast must be posted with runOnUiThread from this task.
    		runOnUiThread(() -> CustomToastFactory.createCustomToast(getActivity(), getString(R.string.nonAvailableInOfflineMode), Toast.LENGTH_SHORT).show());
    		return null;
    	}else{
	    	try{
	    		AjaxResult result = new LibraryService().getPlaylist(PlaylistId);
	    		
	    		// An error is logged and nothing is loaded. Any exception is caught at the end of
	    		// the method.
	    		if(result.hasError()) {
	    			log.info("AddTracksToPlaylist Playlist " + result.getErrorData());
	    			return null;
	    		}
	    		
	    		MobilePlaylistWithItems playlist = (MobilePlaylistWithItems) result.getResult();

	    		// copy the service playlist into a MobilePlaylist
	    		MobilePlaylist mplaylist = new MobilePlaylist();
				mplaylist.setPlaylistId(playlist.getPlaylistId());
				mplaylist.setLocalPlaylistId(EmptyUUID.emptyUuid());
				mplaylist.setName(playlist.getName());
				mplaylist.setDuration(playlist.getDuration());
				mplaylist.setItemCount(playlist.getItemCount());
				mplaylist.setIsOwner(playlist.getIsOwner());
				mplaylist.setDateUpdated(playlist.getDateUpdated());
				mplaylist.setOwnerId(playlist.getOwnerId());
				mplaylist.setOwnerNickName(playlist.getOwnerNickName());
				mplaylist.setOwnerPhotoUrl(playlist.getOwnerPhotoUrl());
				mplaylist.setLargePhotoUrl(playlist.getLargePhotoUrl());
				mplaylist.setPhotoUrl(playlist.getPhotoUrl());
				mplaylist.setFanCount(playlist.getFanCount());
				// Offline counts always come from the local store, even for a playlist fetched
				// from the service.
				PlaylistOfflineInfo info = _musicDal.getPlaylistOfflineInfo(PlaylistId);
				if(PlaylistInfoModel != null && PlaylistInfoModel.getPlaylistInfo() != null){
					// The viewer-is-fan flag of a stored model carries over to the fetched copy.
					mplaylist.setFanned(PlaylistInfoModel.getPlaylistInfo().getViewerIsFan());
				}
				PlaylistInfoModel.setPlaylistInfo(mplaylist);
				PlaylistInfoModel.setNumberOfOfflineTracks(info.getNumberOfOfflineTracks());
				PlaylistInfoModel.setNumberOfOfflineRequestedTracks(info.getNumberOfOfflineRequestedTracks());
	    	
				// Each service item becomes a TrackModel tagged with its item id, its position and
				// this PlaylistId.
				PlaylistTracks = new Utils<MobilePlaylistTrack, TrackModel>().map(playlist.getItems(), new Func1<MobilePlaylistTrack, TrackModel>() {

					@Override
					public TrackModel call(MobilePlaylistTrack playlistItem) {
						TrackModel model = _musicDal.createTrackModel(playlistItem, null);
	
						((TrackModel)model).setPlaylistItemId(playlistItem.getItemId());
						model.setPlaylistPosition(playlistItem.getPosition());
						model.setPlaylistId(PlaylistId);
						
						return model;
					}
				});
				
				return PlaylistTracks;
			}catch(Exception e){
				// Any failure in the fetch or the mapping is printed and ends in the null return
				// below.
				e.printStackTrace();
			}
	        
	        return null;
    	}
	}

	/**
	 * Ignores result and binds the shared fields instead. It returns early when there is no model,
	 * and shows the empty view when the model has no playlist info.
	 */
	@Override
	protected void FinishTask(Object result) {
		super.FinishTask(result);
		
		try{
			if(PlaylistInfoModel == null)
				return;
			if(PlaylistInfoModel.getPlaylistInfo() == null){
				emptyView.setVisibility(View.VISIBLE);
				return;
			}
			if (getActivity() != null)
				((PostLogedInActivity)getActivity()).setFendavexActionBarTitle(PlaylistInfoModel.getPlaylistInfo().getName());
			// The views are looked up on the activity, because the header was inflated into the
			// activity's list in onActivityCreated.
			ImageView cover = (ImageView)getActivity().findViewById(R.id.picAlbumCover);
			TextView artistName = (TextView)getActivity().findViewById(R.id.txtArtistTitle);
			// Tapping the owner name opens a profile built from the owner's nickname, photo and
			// id.
			artistName.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					UserInfo info = new UserInfo();
					info.setNickname(PlaylistInfoModel.getPlaylistInfo().getOwnerNickName());
					info.setImageUrl(PlaylistInfoModel.getPlaylistInfo().getOwnerPhotoUrl());
					info.setUserId(PlaylistInfoModel.getPlaylistInfo().getOwnerId());
					NavigationHelper.startProfileActivity(getActivity(), false, info, false);
				}
			});
			TextView albumTitle = (TextView)getActivity().findViewById(R.id.txtAlbumTitle);
			TextView txtTrackCount = (TextView)getActivity().findViewById(R.id.txtTrackCount);
			TextView txtAlbumDuration = (TextView)getActivity().findViewById(R.id.txtAlbumDuration);
			
			artistName.setText( getString(R.string.byLabelText) + " " + PlaylistInfoModel.getPlaylistInfo().getOwnerNickName());
			albumTitle.setText(PlaylistInfoModel.getPlaylistInfo().getName());
			int total = PlaylistInfoModel.getPlaylistInfo().getItemCount();
			// For example, a total of 1 gives "1 " plus the singular label, and 12 gives "12 "
			// plus the plural label.
			txtTrackCount.setText(String.format("%s " + (total == 1 ? getString(R.string.trackSingular) : getString(R.string.trackPlural)),	PlaylistInfoModel.getPlaylistInfo().getItemCount()));
			txtAlbumDuration.setText(PlaylistUtils.formatDuration(PlaylistInfoModel.getPlaylistInfo().getDuration()));

			// These options are shared by the cover load, which adds a placeholder, and the
			// pre-Lollipop background load.
			RequestOptions options = new RequestOptions().dontAnimate().diskCacheStrategy(DiskCacheStrategy.DATA);
			ComponentLookup.getComponent(getActivity())
					.load(PlaylistInfoModel.getPlaylistInfo().getLargePhotoUrl())
					.apply(options.placeholder(ArtworkDefaults.getPlaylistPlaceholder(getActivity(), false)))
					.transition(DrawableTransitionOptions.withCrossFade())
					.into(cover);

			// Below Lollipop the background shows the large photo as it is; on newer versions it
			// shows a blurred bitmap.
			if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.LOLLIPOP) {
				ComponentLookup.getComponent(getActivity())
						.load(PlaylistInfoModel.getPlaylistInfo().getLargePhotoUrl())
						.apply(options)
						.transition(DrawableTransitionOptions.withCrossFade())
						.into((ImageView)getActivity().findViewById(R.id.imgAlbumBackground));
			} else {
				String largeImageUrl = PlaylistInfoModel.getPlaylistInfo().getLargePhotoUrl();
				// A URL such as ".../500/x.jpg" becomes ".../150/x.jpg"; URLs without "/500/" are
				// used unchanged.
				String blurImageUrl = largeImageUrl.contains("/500/") ? largeImageUrl.replace("/500/", "/150/"): largeImageUrl;
				ComponentLookup.getComponent(getActivity())
						.asBitmap()
						.load(blurImageUrl)
						.apply(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.DATA))
						.into(new SimpleTarget<Bitmap>() {
							@Override
							public void onResourceReady(Bitmap bitmap, Transition<? super Bitmap> glideAnimation) {
								try {
									// Blurs the loaded bitmap with radius 10 before placing it in
									// the background view.
									Bitmap blurredBitmap = ImageUtility.stackBlur(bitmap, 10);
									((ImageView) getActivity().findViewById(R.id.imgAlbumBackground)).setImageBitmap(blurredBitmap);
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						});
			}
			// The adapter is created only when there are tracks; otherwise only the empty view is
			// shown.
			if(PlaylistTracks != null && PlaylistTracks.size() > 0){
				emptyView.setVisibility(View.GONE);
				_adapter = new PlaylistTrackAdapter((PostLogedInActivity)getActivity(),this, PlaylistInfoModel, PlaylistTracks, false);
				lv.setAdapter(_adapter);
			}else{
				emptyView.setVisibility(View.VISIBLE);
			}
			
			// init offline switcher
			btnOffline.setChecked(PlaylistInfoModel.getNumberOfOfflineTracks()
					+ PlaylistInfoModel.getNumberOfOfflineRequestedTracks() == PlaylistInfoModel.getPlaylistInfo().getItemCount());
			btnOffline.setOnCheckedChangeListener((CompoundButton buttonView, boolean isChecked) -> {
				if (isChecked) {
					// Nothing happens with no tracks, or when every track is already requested for
					// offline.
					if (PlaylistTracks == null || PlaylistTracks.size() == 0)
						return;
					if (PlaylistInfoModel.getNumberOfOfflineRequestedTracks() == PlaylistTracks.size())
						return;
					// The local save starts before the checks below, so it runs even when a check
					// then unchecks the toggle.
					setupDBPlaylist();
					// Each failed check calls setChecked(false), which re-enters this listener and
					// runs its unchecked branch.
					if(userSettings.getSecureSession().getSubscriptionDetails().getStreamingInfo().getWhenExpires().before(TimeUtils.now())){
						CustomToastFactory.createCustomToast(getActivity(), getString(R.string.notAvailableInPreviewMode), Toast.LENGTH_SHORT).show();
						buttonView.setChecked(false);
						return;
					}
					if(userSettings.isOffline()){
						CustomToastFactory.createCustomToast(getActivity(), getString(R.string.nonAvailableInOfflineMode), Toast.LENGTH_SHORT).show();
						buttonView.setChecked(false);
						return;
					}
					if(userSettings.isDownloadOnWifiOnly() && !userSettings.isWifiConnected()){
						CustomToastFactory.createCustomToast(getActivity(), getString(R.string.downloadOnlyOnWifiMsg), Toast.LENGTH_LONG).show();
						buttonView.setChecked(false);
						return;
					}
                    new DownloadActions().downloadPlaylist(PlaylistInfoModel, PlaylistTracks, false);
					if(_adapter != null)
						_adapter.notifyDataSetChanged();
				} else {
					// Unchecked branch: calls downloadTracks on the tracks, clears the
					// metadata-offline flag and saves the playlist with the false flag.
					new PlaylistActions().downloadTracks(PlaylistTracks);
					if (_adapter != null)
						_adapter.notifyDataSetChanged();
					PlaylistInfoModel.getPlaylistInfo().setMetadataOffline(false);
					_musicDal.savePlaylists(Collections.singletonList(PlaylistInfoModel), false);
				}
				// After either branch the counts are reread from the store, so the "all requested"
				// test above uses current values.
				PlaylistOfflineInfo info = _musicDal.getPlaylistOfflineInfo(PlaylistId);
				PlaylistInfoModel.setNumberOfOfflineTracks(info.getNumberOfOfflineTracks());
				PlaylistInfoModel.setNumberOfOfflineRequestedTracks(info.getNumberOfOfflineRequestedTracks());
				PlaylistInfoModel.setNumberOfDownloadedMp3s(info.getNumberOfDownloadedMp3s());
			});
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * Any completed download refreshes every row; the track id is not used.
	 */
	@Subscribe public void onTrackDownloadCompleted(final IntegerHolder trackId){
		if(_adapter != null){
			runOnUiThread(() -> _adapter.notifyDataSetChanged());
		}		
	}

	/**
	 * Stores the download info on the first row whose track id matches, then redraws the list on
	 * the UI thread.
	 */
	@Subscribe public void onTrackProgressUpdated(DownloadHolder item){
		if(_adapter != null){
			for(int i = 0; i < _adapter.getCount(); i++){
				if(_adapter.getItem(i).getTrackInfo().getTrackId() == item.getDownload().getTrackId()){
					_adapter.getItem(i).setDownloadInfo(item.getDownload());
					break;
				}
			}
			runOnUiThread(new Action0(){

				@Override
				public void call() {
					_adapter.notifyDataSetChanged();
				}});
		}
	}

	/**
	 * Unregistering here pairs with the registration in onResume, so bus events reach this
	 * fragment only while it is resumed.
	 */
	@Override
	public void onPause() {
		BusProvider.getBus().unregister(this);
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		BusProvider.getBus().register(this);
	}
    
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		_inflater = inflater;
    	// The "PlaylistId" extra is read through toString and parsed, so it must hold a UUID
    	// string; a visit is logged only when an id is present.
    	if(getActivity().getIntent().getExtras().get("PlaylistId") == null){
    		PlaylistId = EmptyUUID.emptyUuid();
    	}else{
			PlaylistId = UUID.fromString(getActivity().getIntent().getExtras().get("PlaylistId").toString());
			sendAnalyticsActionEvent("Visit", "Playlist", String.valueOf(PlaylistId));
		}
    	if(getActivity().getIntent().hasExtra("IsFeatured"))
    		isFeatured = getActivity().getIntent().getBooleanExtra("IsFeatured", false);
		return inflater.inflate(R.layout.f_playlist_not_owned, container, false);
	}

	/**
	 * Sets the bar title from the "Name" extra; a failing cast or lookup is printed and ignored.
	 */
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
    	try{
	    	if(getActivity() != null)
	    		((PlaylistActivity)getActivity()).SetBarTitle(getActivity().getIntent().getStringExtra("Name"));
    	}catch(Exception e){
    		e.printStackTrace();
    	}
	}

	/**
	 * Wires the views shared with FinishTask. The header is added here, before FinishTask sets the
	 * adapter.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
    	emptyView = (View)getView().findViewById(R.id.fannedPlaylistTracksNoItems);
    	lv = ((ListView)getActivity().findViewById(R.id.listView));
    	View header = _inflater.inflate(R.layout.f_album_header_view, null);
    	lv.addHeaderView(header);
    	lv.setOnScrollListener(this);
    	btnOffline = (ToggleButton)getActivity().findViewById(R.id.offlineSwitch);
    	topView = getActivity().findViewById(R.id.topLayout);
    	// The top layout is given 80% of the screen height, e.g. 1920 px gives 1536.
    	topView.getLayoutParams().height = Math.round(Helpers.getScreenHeight(getActivity()) * 0.8f);
    	((Button)getActivity().findViewById(R.id.btnShufflePlay)).setText(getString(R.string.shufflePlaylistButtonText));
    	getActivity().findViewById(R.id.btnShufflePlay).setVisibility(View.VISIBLE);
    	getActivity().findViewById(R.id.btnShufflePlay).setOnClickListener(view -> {
			try{
				if(PlaylistTracks != null && PlaylistTracks.size() > 0 && PlaylistInfoModel != null)
					new PlaylistActions().shufflePlaylist((PostLogedInActivity)getActivity(), PlaylistTracks, PlaylistInfoModel.getPlaylistInfo());
			}catch(Exception e){
				e.printStackTrace();
			}
		});
    	
    	getActivity().findViewById(R.id.imgMore).setOnClickListener(OnMenuClick);
        ((ImageView)getActivity().findViewById(R.id.picAlbumCover)).setImageResource(R.drawable.no_playlist);
        ((ImageView)getActivity().findViewById(R.id.imgAlbumBackground)).setImageResource(R.drawable.no_playlist_background);
        // Below Lollipop a gradient mask at alpha 0.9 is laid over the unblurred background that
        // FinishTask loads.
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.LOLLIPOP) {
            ((ImageView) getActivity().findViewById(R.id.imgGradientMask)).setImageResource(R.drawable.blur);
            getActivity().findViewById(R.id.imgGradientMask).setAlpha(0.9f);
        }
	}

	private View.OnClickListener OnMenuClick = view -> onMorePlaylistActions(view);


	int alpha = 0;
	/**
	 * When online, and while the header is the first visible child, the action bar fades by how
	 * far the header has scrolled relative to topView's height. Otherwise the bar is shown; in
	 * offline mode it is left as it is.
	 */
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		try{
			if(!userSettings.isOffline()){
				View currentChild = lv.getChildAt(0);
				if (currentChild != null && currentChild.getId() == R.id.albumHeaderLayout) {
					((BaseFendavexActivity)getActivity()).getActionBarHelper()
							.fadeActionBar(topView.getHeight(), Math.abs(currentChild.getTop()), true);
				} else {
					((BaseFendavexActivity)getActivity()).getActionBarHelper().showActionBar();
				}
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	/**
	 * Opens a bottom-sheet menu built for this playlist, passing whether the current user is its
	 * owner; it does nothing when the view or the model is null.
	 */
	protected void onMorePlaylistActions(View view) {
		if(view == null)
			return;
		try {
			if (PlaylistInfoModel == null)
				return;
			@SuppressWarnings("unchecked")
			MenuDisplay dialog = new BottomSheetMenu<PlaylistModel>(
					view.getContext(),
					new PlaylistMenuBuilder().getOwnedPlaylistMenuItems(PlaylistInfoModel,
							userSettings.getUserId().equals(PlaylistInfoModel.getPlaylistInfo().getOwnerId()), true),
					PlaylistInfoModel
			);
			dialog.setListener(onMorePlaylistActionsClick);
			dialog.show(-1, PlaylistInfoModel);

		} catch (Exception e) {
			e.printStackTrace();
		}

    }

	/**
	 * Refuses tracks that are not offline while in offline mode, and tracks whose total bytes are
	 * zero. It then moves the queue-starter mark to the tapped track and plays the whole list. A
	 * bad position or a null list is caught and printed.
	 */
	@Override
	public void onTrackPlay(int position) {
		try{
			if(userSettings.isOffline() && PlaylistTracks.get(position).getDownloadInfo().getIsOffline() == 0){
				CustomToastFactory.createCustomToast(getActivity(), getString(R.string.trackNotAvailableInOfflineMode), Toast.LENGTH_SHORT).show();
				return;
			}
			if(PlaylistTracks.get(position).getDownloadInfo().getTotalBytes() == 0){
				CustomToastFactory.createCustomToast(getActivity(), getString(R.string.notificationTxtPlayer2), Toast.LENGTH_LONG).show();
				return;
			}
			// Only the first flagged track is cleared, which relies on at most one track being
			// marked as queue starter.
			for(TrackModel model : PlaylistTracks){
				if(model.isQueueStarter()){
					model.setQueueStarter(false);
					break;
				}
			}
			PlaylistTracks.get(position).setQueueStarter(true);
			new PlaylistActions().playPlaylistTracks((PostLogedInActivity) getActivity(), PlaylistTracks, PlaylistInfoModel.getPlaylistInfo(), "playPlaylistTracks");
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * Invalidating the list's views makes each row redraw for the new offline state.
	 */
	@Override
	public void updateFragmentOnOfflineModeChange() {
		super.updateFragmentOnOfflineModeChange();
		Helpers.runLogged(new Action0(){
			@Override
			public void call() {
				((ListView)getActivity().findViewById(R.id.listView)).invalidateViews();				
			}}, log);
	}

	@Override
	public void onGetOffline() {
		// Only saves the playlist locally; the download itself is started by the toggle listener.
		setupDBPlaylist();
	}

	@Override
	public void onCancelOffline() {
		Log.d("Fendavex PlaylistNotOwned", "onCancelOffline");
	}

	@Override
	public void removeTrack(int position) {
	}

	@Override
	public void updateAfterRemove() {
	}
}
