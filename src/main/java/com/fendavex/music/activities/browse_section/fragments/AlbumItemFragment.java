/*
 * Shows one album tile with its name, artist and cover, sized to a square given by the caller, and
 * acts on the album through a bottom-sheet menu. instantiateWithArgs stores the album as JSON plus
 * size and position in the arguments bundle, and onCreate reads them back before onCreateView uses
 * them. A cover tap opens the album screen unless the app is offline. The "more" button counts
 * offline tracks from the local store to build the menu. A menu choice starts a background task
 * that, for most actions, fetches the album's tracks from the store service, then dispatches on
 * the action.
 */
package com.fendavex.music.activities.browse_section.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.fendavex.music.R;
import com.fendavex.music.activities.FendavexAsynTask;
import com.fendavex.music.activities.masterbase.IBaseFragmentListener;
import com.fendavex.music.activities.masterbase.PostLogedInActivity;
import com.fendavex.music.activities.masterbase.PostLogedInFragment;
import com.fendavex.music.common.ComponentLookup;
import com.fendavex.music.common.CustomToastFactory;
import com.fendavex.music.common.NavigationHelper;
import com.fendavex.music.common.library.DownloadActions;
import com.fendavex.music.common.library.PlayActions;
import com.fendavex.music.common.library.PlaylistActions;
import com.fendavex.music.common.library.SocialFanActions;
import com.fendavex.music.common.menu.AlbumAction;
import com.fendavex.music.common.menu.AlbumMenuBuilder;
import com.fendavex.music.common.menu.BottomSheetMenu;
import com.fendavex.music.common.menu.MenuDisplay;
import com.fendavex.music.common.menu.MenuEvent;
import com.fendavex.music.common.menu.OnMenuClickListener;
import com.fendavex.music.common.share.ShareLinks;
import com.google.gson.Gson;
import com.music.shared.ApplicationContextFactory;
import com.music.shared.dal.IMusicDataDal;
import com.music.shared.delegates.Action0;
import com.music.shared.delegates.Action1;
import com.music.shared.delegates.Func0;
import com.music.shared.ioc.Factory;
import com.music.shared.lists.Utils;
import com.music.shared.model.DownloadDTO;
import com.music.shared.model.DownloadStatus;
import com.music.shared.model.application.AlbumModel;
import com.music.shared.model.application.AlbumOfflineInfo;
import com.music.shared.model.application.TrackModel;
import com.music.shared.model.service.common.AjaxResult;
import com.music.shared.model.service.common.ModuleType;
import com.music.shared.model.service.musicstore.MobileAlbum;
import com.music.shared.model.service.musicstore.MobileFullTrack;
import com.music.shared.services.StoreService;
import com.music.shared.settings.IUserSettings;

import java.util.List;
import java.util.Vector;

public class AlbumItemFragment extends PostLogedInFragment {
    private AlbumModel album = null;
    /**
     * Bundle keys for the tile size and list position; the album JSON uses the literal key
     * "albumModel" in both the writer and the reader.
     */
    private static final String EXTRA_SIZE = "BUNDLE_SIZE";
    private static final String EXTRA_POSITION = "BUNDLE_POSITION";
    /**
     * Static, so both are resolved once when the class loads and are shared by every instance.
     */
    private static IUserSettings _settings = Factory.resolve(IUserSettings.class);
    private static IMusicDataDal _dal = Factory.resolve(IMusicDataDal.class);
    /**
     * Held per instance, so each instance reports progress to the listener passed to the
     * instantiateWithArgs call that created it.
     */
    private IBaseFragmentListener fragmentListener;
    /**
     * Pixel size applied to both the cover's width and height and to the info panel's width, which
     * makes the cover square.
     */
    private int size;
    private int position;
	
	/**
	 * If there are no arguments, album stays null and size and position stay 0; any exception
	 * thrown while parsing is printed and swallowed.
	 */
	private  void initialiseArguments()
	{
		try
		{
			Bundle args = getArguments();
			if (args != null) 
			{
				String albumString = args.getString("albumModel");
				// Rebuilds the model from the JSON written in instantiateWithArgs, so only fields
				// Gson serialises survive the round trip.
				album = new Gson().fromJson(albumString, AlbumModel.class);
				size = args.getInt(EXTRA_SIZE);
				position = args.getInt(EXTRA_POSITION);
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	
	public static AlbumItemFragment instantiateWithArgs (Context context, AlbumModel theAlbum, int thePosition, int theSize, IBaseFragmentListener theFragmentListener)
	{
		// Fragment.instantiate builds the fragment through its no-argument constructor, so all
		// inputs must travel through the bundle or be set on the instance here.
		AlbumItemFragment fragment = (AlbumItemFragment) instantiate(context, AlbumItemFragment.class.getName());
		
		Bundle args = new Bundle();
		String albumString = new Gson().toJson(theAlbum);
		args.putString("albumModel", albumString);		
		args.putInt(EXTRA_SIZE,  theSize);
		args.putInt(EXTRA_POSITION, thePosition);
		fragment.fragmentListener = theFragmentListener;
		fragment.setArguments(args);
		return fragment;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		// Must run before onCreateView, which reads album, size and position.
		initialiseArguments();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// attachToRoot is false because the fragment manager attaches the returned view itself.
		View view = inflater.inflate(R.layout.promo_item_view, container , false);
		
        ((TextView) view.findViewById(R.id.txtAlbumItemName)).setText(album.getAlbumInfo().getAlbumName());
        ((TextView) view.findViewById(R.id.txtAlbumArtistName)).setText(album.getAlbumInfo().getArtistName());
		
		View menuButton = view.findViewById(R.id.ctxMore);
		menuButton.setOnClickListener(onMoreActionsClick);
		
		//Image
        ImageView img = (ImageView) view.findViewById(R.id.imgAlbumCover);
		img.setOnClickListener(OnAlbumClickListener);
		// Glide centre-crops the cover, caches the downloaded source data on disk and cross-fades
		// it in once loaded.
		ComponentLookup.getComponent(getActivity()).load(album.getAlbumInfo().getAlbumPhoto())
				.apply(new com.bumptech.glide.request.RequestOptions().centerCrop().diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.DATA))
				.transition(com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions.withCrossFade())
                .into(img);
        // Layout params are set after the load request is issued; both sides use the same size so
        // the tile is square.
        img.getLayoutParams().height = size;
        img.getLayoutParams().width = size;

        ((View) view.findViewById(R.id.albumInfoLayout)).getLayoutParams().width = size;
        
        // Tags the root view with a two-element array: a fixed 0 and this tile's position.
        view.setTag(new int[]{ 0, position });
		return view;
	}
	
	private OnClickListener OnAlbumClickListener = new OnClickListener()
    {
		public void onClick (View view )
		{
			try
            {
				// The album screen needs the network, so in offline mode only a long toast is
				// shown and navigation is skipped.
				if(_settings.isOffline())
				{
					CustomToastFactory.createCustomToast(getActivity(), Factory.resolve(ApplicationContextFactory.class).appContext.getString(R.string.albumNotAvailableInOfflineMode), Toast.LENGTH_LONG).show();
					return;
				}
                // The final false is passed unchanged to the helper.
                NavigationHelper.startAlbumActivity(getActivity(), album.getAlbumInfo().getAlbumId(), album.getAlbumInfo().getAlbumName(), false);
            } 
            catch (Exception e) 
            {
                e.printStackTrace();
            }
		}
    };
	
    /**
     * Menu item click handler
     */
    private OnMenuClickListener OnAlbumMenuItemClick = new OnMenuClickListener() {

        @Override
        public void Click(MenuEvent event) {
            try
            {
                // The menu was shown with this fragment's album (see onMoreActionsClick), so the
                // event item casts to AlbumModel; it is final so the inner callbacks can use it.
                final AlbumModel item = (AlbumModel) event.getItem();

                MenuItem selectedItem = event.getSelectedMenuItem();
                final int itemId = selectedItem.getItemId();
                // Menu item ids must equal AlbumAction ordinals; for example id 2 selects the
                // third declared constant. An id outside the range throws, which the outer catch
                // prints, and no task starts.
                final AlbumAction albumAction = AlbumAction.values()[itemId];

                // Progress starts before the task; each of the three handlers passed below stops
                // it.
                fragmentListener.onStartProgress();

                // Four handlers are passed in order: the track-loading work, the handler that
                // receives its list, an exception handler and a no-argument handler.
                new FendavexAsynTask<>(new Func0<List<TrackModel>>() {
                    @Override
                    public List<TrackModel> call() {
                        try {
                            // GotoArtist, Fan and UnFan use only the album info already held, so
                            // they skip the fetch and fall through to the empty list.
                            if(albumAction != AlbumAction.GotoArtist && AlbumAction.Fan != albumAction && albumAction != AlbumAction.UnFan) {
                                // fetch the album's tracks online
                                AjaxResult<MobileAlbum> getAlbumDetailsResult = new StoreService().getAlbumDetails(item.getAlbumInfo().getAlbumId());

                                // All three checks must pass; a null result, an error flag or a
                                // null payload falls through to the exception below.
                                if(getAlbumDetailsResult != null && !getAlbumDetailsResult.hasError() && getAlbumDetailsResult.getResult() != null) {
                                    // Maps each MobileFullTrack of the fetched album to a
                                    // TrackModel, preserving the service's track order.
                                    return new Utils<MobileFullTrack, TrackModel>().map(getAlbumDetailsResult.getResult().toFullTrackList(), new com.music.shared.delegates.Func1<MobileFullTrack, TrackModel>() {
                                        @Override
                                        public TrackModel call(MobileFullTrack input) {
                                            try {
                                                // Each fetched track is written to the local store.
                                                // A failure is rethrown, which aborts the whole
                                                // mapping, and the outer catch then passes it on to
                                                // the error callback.
                                                return _dal.createTrackModel(input, null);
                                            } catch (Exception ex) {
                                                ex.printStackTrace();
                                                throw ex;
                                            }
                                        }
                                    });
                                }
                                // Turns missing album details into an exception so the catch below
                                // handles it like any other failure.
                                throw new IllegalStateException("Album details unavailable");
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                            // Share builds its text only from the album info, so a failed fetch is
                            // ignored for it and it still goes ahead with an empty list; every
                            // other action rethrows.
                            if (albumAction != AlbumAction.Share)
                                throw new RuntimeException(ex);
                        }
                        // Reached for skipped actions. Later cases therefore check for an empty
                        // list before acting.
                        return new Vector<>();
                    }
                }, new Action1<List<TrackModel>>() {
                    @Override
                    public void call(List<TrackModel> tracks) {
                        // Progress stops before dispatch, so it also stops for actions that show
                        // nothing.
                        fragmentListener.onStopProgress();
                        try {
                            switch (albumAction) {
                                case GotoArtist:
                                    NavigationHelper.startArtistActivity(getActivity(), item.getAlbumInfo().getArtistId(), item.getAlbumInfo().getArtistName(), false);
                                    break;
                                //Replace play list with the tracks variable data set
                                case PlayAlbum:
                                    // Current playback is stopped only when the service is bound.
                                    if (getIsBound())
                                        getBoundService().stopPlayback(false);

                                    // Differs from the AddToQueue call only in its third argument
                                    // (true here, false there) and its string ("" here, "album"
                                    // there); the mini player is shown afterwards.
                                    new PlayActions()
                                            .playTrackList((PostLogedInActivity) getActivity(), tracks, true, true, "", false, null);
                                    fragmentListener.onShowHideMiniPlayer(true);
                                    break;

                                case AddToQueue:
                                    new PlayActions()
                                            .playTrackList((PostLogedInActivity) getActivity(), tracks, false, true, "album", false, null);
                                    break;

                                case AddToPlaylist:
                                    // An empty list, for example from a fetch that produced no
                                    // tracks, skips the dialog.
                                    if( tracks != null && tracks.size() != 0) {
                                        new PlaylistActions().addToPlaylistDialog((PostLogedInActivity) AlbumItemFragment.this.getActivity(),
                                                tracks, item.getAlbumInfo());
                                    }
                                    break;

                                case GetOffline:
                                    // Checks run in this order: a temporary session gets the
                                    // temp-user dialog, offline mode gets a toast, mobile data
                                    // without download permission gets the Wi-Fi-only toast, and
                                    // only then does the equaliser setting decide between the
                                    // get-offline dialog and a direct download.
                                    if(_settings.getSecureSession().isTemporary())
                                        ((PostLogedInActivity) getActivity()).getTempUserDialog().show();
                                    else {
                                        if (_settings.isOffline()) {
                                            CustomToastFactory.createCustomToast(getActivity(), getActivity().getString(R.string.nonAvailableInOfflineMode), Toast.LENGTH_SHORT).show();
                                        } else
                                        if (!_settings.isMobileConnected() || _settings.isMobileDownloadAllowed()) {
                                            if (!_settings.isEqualizerEnabled())
                                                ((PostLogedInActivity) getActivity()).showGetOfflineDialog();
                                            else
                                            {
                                                if (tracks != null && tracks.size() > 0) {
                                                    int exitCode = new DownloadActions().downloadTracks(tracks, false);

                                                    // Only exit code 0 shows the confirmation toast,
                                                    // posted through runOnUiThread; the offline count
                                                    // below is updated whatever the code is.
                                                    if (exitCode == 0) {
                                                        runOnUiThread(() -> CustomToastFactory.createCustomToast(getActivity(), getString(R.string.notificationTxtPlayer2), Toast.LENGTH_LONG).show());
                                                    }
                                                    // Counts tracks that are not previews, for example
                                                    // 10 tracks with 3 previews give 7, which is stored
                                                    // as the album's offline count.
                                                    int iCount = 0;
                                                    for (TrackModel t : tracks) {
                                                        if (t.getDownloadInfo().getIsPreview() == 0)
                                                            iCount++;
                                                    }

                                                    item.setNumberOfOfflineTracks(iCount);
                                                }
                                            }
                                        } else {
                                            CustomToastFactory.createCustomToast(AlbumItemFragment.this.getActivity(), AlbumItemFragment.this.getString(R.string.downloadOnlyOnWifiMsg), Toast.LENGTH_LONG).show();
                                        }
                                    }

                                    break;

                                case UndoOffline:
                                    if (tracks != null && tracks.size() != 0) {
                                        new DownloadActions().unsynchronize(tracks);
                                        // Undoing offline clears every track of the album, so the
                                        // count is reset to zero outright.
                                        item.setNumberOfOfflineTracks(0L);
                                    }
                                    break;

                                case CancelOffline:
                                    if (tracks != null && tracks.size() != 0) {
                                        new DownloadActions().unsynchronizeIncomplete(tracks);
                                        // After incomplete downloads are removed, the count is
                                        // rebuilt from the tracks in the list whose isOffline flag
                                        // is 1.
                                        int iTracksOfflineCnt = 0;
                                        for (TrackModel t : tracks) {
                                            if (t.getDownloadInfo().getIsOffline() == 1)
                                                iTracksOfflineCnt++;
                                        }
                                        item.setNumberOfOfflineTracks(iTracksOfflineCnt);
                                    }
                                    break;
                                case Fan:
                                case UnFan:
                                    // Fan and UnFan share this branch; the direction comes from
                                    // the album's current isUserFan flag, not from which of the
                                    // two actions was chosen.
                                    if(_settings.getSecureSession().isTemporary())
                                        ((PostLogedInActivity) getActivity()).getTempUserDialog().show();
                                    else {
                                        try {
                                            if (item == null)
                                                return;
                                            // This local shadows the fragment's album field, so
                                            // the change applies to the menu's item.
                                            final AlbumModel album = item;
                                            String messageStr = null;
                                            // Each branch makes the server call and then flips the
                                            // local flag so the next menu reflects the new state.
                                            if (album.getAlbumInfo().getIsUserFan()) {
                                                new SocialFanActions().removeFan(album.getAlbumInfo().getAlbumId(), ModuleType.AC_MusicStore_Album, getActivity());
                                                album.getAlbumInfo().setIsUserFan(false);
                                                messageStr = getString(R.string.albumRemovedFromCollection);
                                            } else {
                                                new SocialFanActions().addFan(album.getAlbumInfo().getAlbumId(), ModuleType.AC_MusicStore_Album, getActivity());
                                                album.getAlbumInfo().setIsUserFan(true);
                                                messageStr = getString(R.string.albumAddedToCollection);
                                            }

                                            if (!com.music.shared.auxilliary.Utils.isNullOrEmpty(messageStr)) {
                                                CustomToastFactory.createCustomToast(getActivity(), messageStr, Toast.LENGTH_SHORT).show();
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                    break;
                                case Share:
                                    // The text has the form: prefix, the album name in single
                                    // quotes, two spaces, then the album link.
                                    if (AlbumItemFragment.this.getActivity() != null) {
                                        ((PostLogedInActivity) AlbumItemFragment.this.getActivity()).onShare(
                                                String.format("%s '%s'  %s", AlbumItemFragment.this.getActivity().getResources().getString(R.string.listening_to_album),
                                                        item.getAlbumInfo().getAlbumName(), ShareLinks.albumLink(item.getAlbumInfo().getAlbumId(), item.getAlbumInfo().getAlbumName())));
                                    }
                                    break;
                                // Any other action only shows a "Not implemented" toast.
                                default:
                                    CustomToastFactory.createCustomToast(getActivity(), "Not implemented", Toast.LENGTH_SHORT).show();
                                    break;
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                }, new Action1<Exception>()
                {
                    @Override
                    public void call(Exception input)
                    {
                        // Stops progress and shows a generic error toast on the UI thread; the
                        // exception itself is not shown to the user.
                        fragmentListener.onStopProgress();
                        runOnUiThread(() -> CustomToastFactory.createCustomToast(getActivity(), getActivity().getString(R.string.generalError), Toast.LENGTH_SHORT).show());
                    }
                }, new Action0()
                {
                    @Override
                    public void call()
                    {
                        // Stops the progress as well, so the spinner ends along this path too.
                        fragmentListener.onStopProgress();
                    }
                }).execute();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    };
    
    private OnClickListener onMoreActionsClick = new OnClickListener() {
        public void onClick(View view) {
            try {
                // Gathers two counts for the menu builder: tracks requested for offline, and
                // tracks actually offline.
                final AlbumOfflineInfo albumOfflineInfo = new AlbumOfflineInfo();
                albumOfflineInfo.setNumberOfOfflineRequestedTracks(_dal.getOfflineTrackCountForAlbum(album.getAlbumInfo().getAlbumId()));

                List<DownloadDTO> downloadTracks = _dal.getAlbumDownloads(album.getAlbumInfo().getAlbumId());
                int tracksCnt = 0;
                if (downloadTracks != null) {
                    for (DownloadDTO dt : downloadTracks) {
                        // Only downloads that are not Inactive and flagged offline count; for
                        // example 5 downloads with 3 active offline ones and 1 inactive offline
                        // one give 3.
                        if (dt.getStatus() != DownloadStatus.Inactive && dt.getIsOffline() == 1)
                            tracksCnt++;
                    }
                }
                albumOfflineInfo.setNumberOfOfflineTracks(tracksCnt);

                // The album passed here is the object the click handler later casts back from the
                // event, so it must stay an AlbumModel.
                MenuDisplay menu = new BottomSheetMenu<>(getActivity(), new AlbumMenuBuilder().getAlbumMenuItems(album, albumOfflineInfo, 0), album);
                // The listener is set before show so that any choice made in the sheet reaches
                // OnAlbumMenuItemClick.
                menu.setListener(OnAlbumMenuItemClick);
                menu.show(position, album);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
}
