/*
 * Adapter that shows albums, each with a cover, album and artist names, an optional radio badge
 * and a context menu button. getView uses an XML-inflated row on API 10 and below and a
 * RelatedAlbumView control above it; both bind the same data and store the row position in the
 * menu button's tag. Tapping the cover opens the album screen. Tapping the menu button reads
 * offline and queued download counts from the data layer and shows a bottom sheet. A chosen item
 * starts a FendavexAsynTask that fetches the album's tracks in the background, and its success
 * callback then performs the action on them.
 */
package app.ui.adapter;

import android.content.Context;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.fendavex.music.R;
import com.fendavex.music.activities.FendavexAsynTask;
import com.fendavex.music.activities.artist_section.ArtistActivity;
import com.fendavex.music.activities.masterbase.IBaseFragmentListener;
import com.fendavex.music.activities.masterbase.PostLogedInActivity;
import com.fendavex.music.activities.mymusic_section.MyMusicActivity;
import com.fendavex.music.common.ComponentLookup;
import com.fendavex.music.common.CustomToastFactory;
import com.fendavex.music.common.NavigationHelper;
import com.fendavex.music.common.images.ArtworkDefaults;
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
import com.fendavex.music.controls.RelatedAlbumView;
import com.music.shared.Utils.Helpers;
import com.music.shared.dal.IMusicDataDal;
import com.music.shared.delegates.Action0;
import com.music.shared.delegates.Action1;
import com.music.shared.delegates.Func0;
import com.music.shared.delegates.Func1;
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

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;

import java.lang.ref.SoftReference;
import java.util.List;
import java.util.Vector;

public class RelatedAlbumAdapter extends BaseAdapter {

    /**
     * Host screen used for inflation, navigation, dialogs, toasts and the bound playback service;
     * its class also fixes sourceType.
     */
    private PostLogedInActivity activity;

    private RequestOptions imageOptions;
    private List<AlbumModel> albums;

    private boolean showRadio;
    private LayoutInflater inflater;
    private ImageView radioButton;

    /**
     * These view fields, like radioButton, are reassigned on every buildLegacyView call, so they
     * point at the views of the most recently bound row only.
     */
    private ImageView albumCover;
    private TextView albumNameText;
    private TextView artistNameText;
    private View contextMenuButton;
    /**
     * Data layer resolved through Factory for each adapter; the menu code reads offline track
     * counts and download records from it and turns fetched store tracks into TrackModels with it.
     */
    private IMusicDataDal dataDal = Factory.resolve(IMusicDataDal.class);
    private IBaseFragmentListener fragmentListener;
    private int sourceType = 0; // 0 None, 1 - Artist Details, 2 - My Music
    /**
     * Static, so it is resolved once when the class is initialised and shared by every adapter
     * instance; it answers the session, offline, Wi-Fi and subscription checks in the menu
     * actions.
     */
    private static IUserSettings userSettings = Factory.resolve(IUserSettings.class);

    public RelatedAlbumAdapter(PostLogedInActivity activity, List<AlbumModel> albums, boolean showRadio, IBaseFragmentListener listener) {
        this.activity = activity;
        this.albums = albums;
        this.showRadio = showRadio;
        this.fragmentListener = listener;

        // sourceType is fixed here from the activity's class and later passed to AlbumMenuBuilder;
        // an activity of neither class keeps 0.
        if (activity instanceof ArtistActivity)
            sourceType = 1;
        else if (activity instanceof MyMusicActivity)
            sourceType = 2;

        // Shared request options: covers are centre-cropped, show the album placeholder while
        // loading, and Glide's DATA strategy caches the downloaded source bytes on disk.
        imageOptions = new RequestOptions().centerCrop().placeholder(ArtworkDefaults.getAlbumPlaceholder(activity)).diskCacheStrategy(DiskCacheStrategy.DATA);
        // Only the legacy row path inflates with this.
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        // Returning 0 for a null list means list binding never asks getView or getItem for a
        // position.
        if (albums != null)
            return albums.size();
        else
            return 0;
    }

    public long getItemId(int position) {
        // Overrides BaseAdapter's method even without the annotation; row ids are album ids
        // widened to long.
        if (albums != null)
            return albums.get(position).getAlbumInfo().getAlbumId();
        else
            return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // API level 10 and below get the XML-inflated row, newer levels the RelatedAlbumView
        // control; both paths bind the same fields and listeners.
        if (Build.VERSION.SDK_INT <= 10) {
            return buildLegacyView(position, convertView, parent);
        } else {
            return buildRelatedAlbumView(position, convertView, parent);
        }
    }

    private View buildLegacyView(int position, View convertView, ViewGroup parent) {
        AlbumModel album = getItem(position);
        View view = null;
        // A recycled convertView is reused as is, so it must come from this same layout for the id
        // lookups below to find their views.
        if (convertView == null) {
            view = new SoftReference<View>(this.inflater.inflate(R.layout.i_related_album_view, null)).get();
        } else {
            view = (View) convertView;
        }

        albumCover = (ImageView) view.findViewById(R.id.imgAlbumCover);
        albumNameText = (TextView) view.findViewById(R.id.txtAlbumItemName);
        artistNameText = (TextView) view.findViewById(R.id.txtAlbumArtistName);
        contextMenuButton = (View) view.findViewById(R.id.ctxMore);
        View albumInfoLayout = (View) view.findViewById(R.id.albumInfoLayout);
        radioButton = (ImageView) view.findViewById(R.id.imgRadioBtn);

        albumNameText.setText(album.getAlbumInfo().getAlbumName());
        artistNameText.setText(album.getAlbumInfo().getArtistName());
        radioButton.setVisibility(showRadio ? View.VISIBLE : View.GONE);

        // The position tag is rewritten on every bind, so a recycled button always reports the row
        // it now shows; contextMenuClickListener reads it back.
        contextMenuButton.setTag(position);
        contextMenuButton.setOnClickListener(contextMenuClickListener);

        // The cover is made square: height and width are both half the screen width minus the
        // scaleRound result for the display density and 10.
        albumCover.getLayoutParams().height = (Helpers.getScreenWidth(activity) / 2) - com.music.shared.auxilliary.Utils.scaleRound(activity.getResources().getDisplayMetrics().density, 10);
        albumCover.getLayoutParams().width = (Helpers.getScreenWidth(activity) / 2) - com.music.shared.auxilliary.Utils.scaleRound(activity.getResources().getDisplayMetrics().density, 10);

        // The large album photo is loaded through ComponentLookup's component with the shared
        // options and a cross-fade.
        ComponentLookup.getComponent(activity).load(album.getAlbumInfo().getAlbumLargePhoto()).apply(imageOptions).transition(com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions.withCrossFade()).into(albumCover);

        // Copied into finals so the click listener captures this row's album instead of looking up
        // a position later.
        final int albumId = album.getAlbumInfo().getAlbumId();
        final String albumTitle = album.getAlbumInfo().getAlbumName();

        albumCover.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    NavigationHelper.startAlbumActivity(activity, albumId, albumTitle, false);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });

        return view;
    }

    private View buildRelatedAlbumView(int position, View convertView, ViewGroup parent) {
        AlbumModel album = getItem(position);
        RelatedAlbumView view = null;

        // convertView is cast without a check, so this path relies on the list recycling only
        // RelatedAlbumView rows that this method produced.
        if (convertView != null) {
            view = (RelatedAlbumView) convertView;
        } else {
            view = new SoftReference<RelatedAlbumView>(new RelatedAlbumView(activity)).get();
        }

        view.setAlbumName(album.getAlbumInfo().getAlbumName());
        view.setArtistName(album.getAlbumInfo().getArtistName());

        view.getRadioButton().setVisibility(showRadio ? View.VISIBLE : View.GONE);

        view.getContextMenuButton().setTag(position);
        view.getContextMenuButton().setOnClickListener(contextMenuClickListener);

        view.getAlbumCover().getLayoutParams().height = (Helpers.getScreenWidth(activity) / 2) - com.music.shared.auxilliary.Utils.scaleRound(activity.getResources().getDisplayMetrics().density, 10);
        view.getAlbumCover().getLayoutParams().width = (Helpers.getScreenWidth(activity) / 2) - com.music.shared.auxilliary.Utils.scaleRound(activity.getResources().getDisplayMetrics().density, 10);

        ComponentLookup.getComponent(activity).load(album.getAlbumInfo().getAlbumLargePhoto()).apply(imageOptions).transition(com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions.withCrossFade()).into(view.getAlbumCover());

        final int albumId = album.getAlbumInfo().getAlbumId();
        final String albumTitle = album.getAlbumInfo().getAlbumName();

        view.getAlbumCover().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    NavigationHelper.startAlbumActivity(activity, albumId, albumTitle, false);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });

        return view;
    }

    @Override
    public AlbumModel getItem(int position) {
        // Returns null for a null list; the menu listeners test for null before using the album.
        if (albums != null)
            return albums.get(position);
        else
            return null;
    }

    /**
     * Runs when a row's menu button is tapped: the tag gives the position, the album at that
     * position is looked up, and its offline state is gathered before the bottom sheet opens.
     */
    private View.OnClickListener contextMenuClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try {
                if (v != null && v.getTag() != null) {
                    // The tag is the Integer set during binding, unboxed here; any other tag type
                    // throws and lands in the catch below.
                    int pos = (int) v.getTag();

                    AlbumModel album = (AlbumModel) getItem(pos);


                    if (album != null) {
                        AlbumOfflineInfo albumInfo = new AlbumOfflineInfo();
                        albumInfo.setNumberOfOfflineTracks(dataDal.getOfflineTrackCountForAlbum((int) album.getAlbumInfo().getAlbumId()));

                        List<DownloadDTO> downloads = dataDal.getAlbumDownloads((int) album.getAlbumInfo().getAlbumId());
                        // A download counts as queued when its status is not Inactive and it is
                        // still at 0 percent; records (Inactive, 0), (other status, 0) and (other
                        // status, 40) give a count of 1.
                        int countQueued = 0;

                        // A null download list leaves the queued count at 0.
                        if (downloads != null) {
                            for (DownloadDTO download : downloads) {
                                if (download.getStatus() != DownloadStatus.Inactive && download.getPercentDownloaded() == 0) {
                                    countQueued++;
                                }
                            }
                        }

                        albumInfo.setNumberOfOfflineRequestedTracks(countQueued);

                        // Menu items depend on the album, its offline and queued counts and
                        // sourceType; the chosen item reaches menuItemListener together with the
                        // position and album passed to show.
                        MenuDisplay<AlbumModel> menuContextMenu = new BottomSheetMenu<>(activity, new AlbumMenuBuilder().getAlbumMenuItems(album, albumInfo, sourceType), album);
                        menuContextMenu.setListener(menuItemListener);
                        menuContextMenu.show(pos, album);
                    }

                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    };

    /**
     * Handles a chosen album menu item: it shows progress, loads the album's tracks off the UI
     * thread when the action needs them, then applies the action in the success callback.
     */
    private OnMenuClickListener menuItemListener = new OnMenuClickListener() {
        @Override
        public void Click(MenuEvent cmenuEvent) {
            try {
                int pos = cmenuEvent.getPosition();
                final AlbumModel album = (AlbumModel) cmenuEvent.getItem();

                MenuItem menuItem;

                // ICE_CREAM_SANDWICH and later read the item from getSelectedMenuItem, older
                // levels from getMenuItem.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)
                    menuItem = cmenuEvent.getSelectedMenuItem();
                else
                    menuItem = cmenuEvent.getMenuItem();

                // The menu item's id is used as an index into AlbumAction.values(), so the
                // builder's item ids must equal the enum ordinals; an id out of range throws into
                // the outer catch before progress starts.
                final AlbumAction action = AlbumAction.values()[menuItem.getItemId()];

                // Every callback handed to the task calls onStopProgress, so whichever one runs
                // ends this indicator.
                fragmentListener.onStartProgress();

                new FendavexAsynTask<List<TrackModel>>(new Func0<List<TrackModel>>() {
                    @Override
                    public List<TrackModel> call() {
                        try {
                            // GotoArtist, Fan and UnFan need no tracks, so they skip the network
                            // fetch and receive the empty list.
                            if (action != AlbumAction.GotoArtist && action != AlbumAction.Fan && action != AlbumAction.UnFan) {
                                StoreService storeService = new StoreService();
                                // A null response, an error flag or a null result falls through to
                                // the empty list returned at the end.
                                AjaxResult<MobileAlbum> response = storeService.getAlbumDetails(album.getAlbumInfo().getAlbumId());

                                if (response != null && !response.hasError() && response.getResult() != null) {
                                    return new Utils<MobileFullTrack, TrackModel>()
                                            .map(response.getResult().toFullTrackList(), new Func1<MobileFullTrack, TrackModel>() {
                                                @Override
                                                public TrackModel call(MobileFullTrack mobileFullTrack) {
                                                    try {
                                                        // Each store track becomes a TrackModel through the
                                                        // data layer; a failure is logged and rethrown to
                                                        // the caller of this mapper.
                                                        return (TrackModel) dataDal.createTrackModel(mobileFullTrack, null);
                                                    }catch (Exception ex){
                                                        ex.printStackTrace();
                                                        throw ex;
                                                    }
                                                }
                                            });
                                }
                            }
                        }catch (Exception ex){
                            ex.printStackTrace();
                        }

                        // An empty Vector rather than null, so the success callback always gets a
                        // list; actions that need tracks test it for emptiness.
                        return new Vector<>();
                    }
                }, new Action1<List<TrackModel>>() {
                    @Override
                    public void call(List<TrackModel> result) {
                        // Progress stops before the action runs, so actions that return early also
                        // end the indicator.
                        fragmentListener.onStopProgress();

                        try {
                            List<TrackModel> tracks = result;
                            switch (action) {
                                // Opens the artist screen from the album's artist id and name and
                                // returns without further work.
                                case GotoArtist: {
                                    NavigationHelper.startArtistActivity(activity, album.getAlbumInfo().getArtistId(), album.getAlbumInfo().getArtistName(), false);
                                    return;
                                }

                                case AddToQueue: {
                                    PlayActions playActions = new PlayActions();
                                    playActions.playTrackList(activity, tracks, false, true, "album", false, null);
                                    break;
                                }

                                case PlayAlbum: {
                                    // Shuffle is turned off on the bound playback service first so
                                    // the album plays in track order; when no service is bound
                                    // this step is skipped.
                                    if (activity != null && activity.getIsBound())
                                        activity.getBoundService().setShuffle(false);

                                    PlayActions playActions = new PlayActions();
                                    playActions.playTrackList(activity, tracks, true, true, "", false, null);
                                    fragmentListener.onShowHideMiniPlayer(true);
                                    break;
                                }

                                case GetOffline: {
                                    // Checks run in order and the first match wins: temporary
                                    // session, offline mode, Wi-Fi-only setting without Wi-Fi,
                                    // then missing subscription; only after all four pass are the
                                    // fetched tracks queued for download.
                                    if (userSettings.getSecureSession().isTemporary()) {
                                        activity.getTempUserDialog().show();
                                    } else if (userSettings.isOffline()) {
                                        CustomToastFactory.createCustomToast(activity, activity.getString(R.string.nonAvailableInOfflineMode), Toast.LENGTH_SHORT).show();
                                    } else if (userSettings.isDownloadOnWifiOnly() && !userSettings.isWifiConnected()) {
                                        CustomToastFactory.createCustomToast(activity, activity.getString(R.string.downloadOnlyOnWifiMsg), Toast.LENGTH_LONG).show();
                                    } else {
                                        if (!userSettings.hasActiveSubscription()) {
                                            activity.showGetOfflineDialog();
                                        } else {
                                            if (tracks != null && tracks.size() > 0) {
                                                DownloadActions downloadActions = new DownloadActions();
                                                // A return of 0 means nothing was queued, and a
                                                // toast about it is posted to the UI thread.
                                                int queueCount = downloadActions.downloadTracks(tracks, false);
                                                if (queueCount == 0) {
                                                    activity.runOnUiThread(() -> {
                                                        CustomToastFactory.createCustomToast(activity, activity.getString(R.string.notificationTxtPlayer2), Toast.LENGTH_LONG).show();
                                                    });
                                                }
                                                notifyDataSetChanged();

                                                int countDownloaded = 0;

                                                // The album's offline count becomes the number of
                                                // tracks whose getIsmp3() is 0; for example, 10
                                                // tracks of which 4 report 0 give 4.
                                                for (TrackModel track : tracks) {
                                                    if (track.getDownloadInfo().getIsmp3() == 0) {
                                                        countDownloaded++;
                                                    }
                                                }

                                                album.setNumberOfOfflineTracks(countDownloaded);
                                            }
                                        }
                                    }
                                    break;
                                }
                                case UndoOffline: {
                                    // The list is also empty when the detail fetch failed, and
                                    // then the action does nothing.
                                    if (tracks == null || tracks.size() == 0)
                                        return;

                                    DownloadActions downloadActions = new DownloadActions();
                                    downloadActions.unsynchronize(tracks);
                                    notifyDataSetChanged();
                                    // After every track is unsynchronised, the album's offline
                                    // count is reset to 0.
                                    album.setNumberOfOfflineTracks(0L);
                                    break;
                                }

                                case CancelOffline: {
                                    if (tracks == null || tracks.size() == 0)
                                        return;

                                    DownloadActions downloadActions = new DownloadActions();
                                    // Only incomplete downloads are removed; the new offline count
                                    // is the number of tracks in the fetched list whose
                                    // getIsOffline() is 1.
                                    downloadActions.unsynchronizeIncomplete(tracks);
                                    notifyDataSetChanged();
                                    int countDownloaded = 0;
                                    for (TrackModel track : tracks) {
                                        if (track.getDownloadInfo().getIsOffline() == 1) {
                                            countDownloaded++;
                                        }
                                    }

                                    album.setNumberOfOfflineTracks(countDownloaded);
                                    break;
                                }
                                case AddToPlaylist: {
                                    if (tracks == null || tracks.size() == 0)
                                        return;

                                    PlaylistActions playlistActions = new PlaylistActions();
                                    playlistActions.addToPlaylistDialog(activity, tracks, album.getAlbumInfo());
                                    break;
                                }
                                case Fan:
                                case UnFan: {
                                    // Fan and UnFan share this branch; a temporary session gets
                                    // the temporary-user dialog instead.
                                    if (userSettings.getSecureSession().isTemporary()) {
                                        activity.getTempUserDialog().show();
                                        return;
                                    }

                                    try {
                                        // The album is looked up again by the menu position,
                                        // shadowing the outer variable, and the current fan flag,
                                        // not which of the two actions was picked, decides between
                                        // removing and adding.
                                        AlbumModel album = getItem(pos);

                                        if (album == null)
                                            return;

                                        String toast = "";

                                        if (album.getAlbumInfo().getIsUserFan()) {
                                            SocialFanActions socialFanActions = new SocialFanActions();
                                            socialFanActions.removeFan(album.getAlbumInfo().getAlbumId(), ModuleType.AC_MusicStore_Album, activity);
                                            // The local flag is flipped right after the request so
                                            // the next menu and the redraw show the new state.
                                            album.getAlbumInfo().setIsUserFan(false);
                                            toast = activity.getString(R.string.albumRemovedFromCollection);
                                        } else {
                                            SocialFanActions socialFanActions = new SocialFanActions();
                                            socialFanActions.addFan(album.getAlbumInfo().getAlbumId(), ModuleType.AC_MusicStore_Album, activity);
                                            album.getAlbumInfo().setIsUserFan(true);
                                            toast = activity.getString(R.string.albumAddedToCollection);
                                        }

                                        if (!com.music.shared.auxilliary.Utils.isNullOrEmpty(toast))
                                            CustomToastFactory.createCustomToast(activity, toast, Toast.LENGTH_SHORT).show();

                                        notifyDataSetChanged();
                                    } catch (Exception ex) {
                                        ex.printStackTrace();
                                    }
                                    break;
                                }

                                case Share: {
                                    if (activity != null) {
                                        // The text is the label, the album name in single quotes,
                                        // two spaces, then the album link; label L and album Blue
                                        // give "L 'Blue'  " followed by the link.
                                        activity.onShare(String.format("%s '%s'  %s",
                                                activity.getResources().getString(R.string.listening_to_album),
                                                album.getAlbumInfo().getAlbumName(),
                                                ShareLinks.albumLink(album.getAlbumInfo().getAlbumId(), album.getAlbumInfo().getAlbumName())));
                                    }
                                    break;
                                }
                                default: {
                                    // Any AlbumAction without a case above ends here.
                                    CustomToastFactory.createCustomToast(activity, "Not implemented", Toast.LENGTH_SHORT).show();
                                    break;
                                }
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                }, new Action1<Exception>() {
                    @Override
                    public void call(Exception e) {
                        fragmentListener.onStopProgress();

                        // On error, progress stops and a general error toast is shown.
                        CustomToastFactory.createCustomToast(activity, activity.getString(R.string.generalError), Toast.LENGTH_SHORT).show();
                    }
                }, new Action0() {
                    @Override
                    public void call() {
                        fragmentListener.onStopProgress();
                    }
                }).execute();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    };
}
