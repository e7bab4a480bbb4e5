/*
 * Turns a list of social feed entries into RecyclerView rows of five kinds: track, album, artist,
 * playlist and followed-user events. Entries with an unknown activity type get a fallback error
 * row. getItemViewType maps each entry's type string to a code, onCreateViewHolder inflates the
 * matching layout, and onBindViewHolder passes the holder to a bind method that fills text, images
 * and click handlers. Shared click listeners find their entry through the adapter position stored
 * in the clicked view's tag and open bottom-sheet menus. Menu actions then go to playback,
 * download, sharing or fan actions, often loading tracks first through FendavexAsynTask while the
 * fragment listener shows progress.
 */
package app.ui.adapter;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.Toast;
import android.widget.ToggleButton;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.fendavex.music.R;
import com.fendavex.music.activities.FendavexAsynTask;
import com.fendavex.music.activities.masterbase.IBaseFragmentListener;
import com.fendavex.music.activities.masterbase.PostLogedInActivity;
import com.fendavex.music.common.CustomToastFactory;
import com.fendavex.music.common.ComponentLookup;
import com.fendavex.music.common.NavigationHelper;
import com.fendavex.music.common.images.ArtworkDefaults;
import com.fendavex.music.common.library.DownloadActions;
import com.fendavex.music.common.library.PlayActions;
import com.fendavex.music.common.library.PlaylistActions;
import com.fendavex.music.common.library.SocialFanActions;
import com.fendavex.music.common.menu.AlbumAction;
import com.fendavex.music.common.menu.AlbumMenuBuilder;
import com.fendavex.music.common.menu.BottomSheetMenu;
import com.fendavex.music.common.menu.ContextMenuBuilder;
import com.fendavex.music.common.menu.MenuEvent;
import com.fendavex.music.common.menu.OnMenuClickListener;
import com.fendavex.music.common.menu.PlaylistAction;
import com.fendavex.music.common.menu.PlaylistMenuBuilder;
import com.fendavex.music.common.menu.TrackAction;
import com.fendavex.music.common.share.ShareLinks;
import com.music.shared.Utils.Helpers;
import com.music.shared.Utils.RelativeDateTime;
import com.music.shared.Utils.TimeUtils;
import com.music.shared.dal.IMusicDataDal;
import com.music.shared.delegates.Action0;
import com.music.shared.delegates.Action1;
import com.music.shared.delegates.Func0;
import com.music.shared.delegates.Func1;
import com.music.shared.ioc.Factory;
import com.music.shared.lists.Utils;
import com.music.shared.logging.ILogger;
import com.music.shared.logging.ILoggerFactory;
import com.music.shared.model.DownloadDTO;
import com.music.shared.model.DownloadStatus;
import com.music.shared.model.application.AlbumModel;
import com.music.shared.model.application.AlbumOfflineInfo;
import com.music.shared.model.application.PlaylistModel;
import com.music.shared.model.application.PlaylistOfflineInfo;
import com.music.shared.model.application.TrackModel;
import com.music.shared.model.application.radio.RadioSeedType;
import com.music.shared.model.profile.UserInfo;
import com.music.shared.model.service.common.AjaxResult;
import com.music.shared.model.service.common.ModuleType;
import com.music.shared.model.service.feed.ActivityInfoAlbum;
import com.music.shared.model.service.feed.ActivityInfoArtist;
import com.music.shared.model.service.feed.ActivityInfoObject;
import com.music.shared.model.service.feed.ActivityInfoPlaylist;
import com.music.shared.model.service.feed.ActivityInfoTrack;
import com.music.shared.model.service.feed.FeedActivityType;
import com.music.shared.model.service.feed.PortalUserActivityInfoDto;
import com.music.shared.model.service.library.MobilePlaylist;
import com.music.shared.model.service.library.MobilePlaylistTrack;
import com.music.shared.model.service.library.MobilePlaylistWithItems;
import com.music.shared.model.service.musicstore.MobileAlbum;
import com.music.shared.model.service.musicstore.MobileFullTrack;
import com.music.shared.services.LibraryService;
import com.music.shared.services.SocialService;
import com.music.shared.services.StoreService;
import com.music.shared.settings.IPackageSettings;
import com.music.shared.settings.IPhoneSettings;
import com.music.shared.settings.IUserSettings;

import app.feed.holders.AlbumFeedViewHolder;
import app.feed.holders.ArtistFeedViewHolder;
import app.feed.holders.BaseFeedViewHolder;
import app.feed.holders.EmptyFeedViewHolder;
import app.feed.holders.PlaylistFeedViewHolder;
import app.feed.holders.TrackFeedViewHolder;
import app.feed.holders.UserFeedViewHolder;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;
import java.util.UUID;
import java.util.Vector;

/**
 * Apart from the item list, all state is set once in the constructor. Handlers read userSettings
 * on every click, so changes to offline mode or the session take effect without rebuilding the
 * adapter. Fan, follow and offline actions change the feed DTOs or models in place and then
 * request a rebind. The list entries are therefore mutable state shared between the listeners and
 * the bind methods.
 */
public class FeedAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Holds the count that the most recent single-track GetOffline action in trackMenuListener got
     * back from downloadTracks. A zero result shows the toast there.
     */
    int downloadResult;
    /**
     * Holds the feed entries backing the rows, kept by reference as the constructor received them.
     * Positions stored in view tags and in menu events index straight into this list, so its size
     * must not change without a matching notify call.
     */
    private List<PortalUserActivityInfoDto> items;
    private IUserSettings userSettings;
    private IMusicDataDal musicDal;
    private ILogger logger;
    private PostLogedInActivity activity;
    /**
     * Edge length in pixels of the square album, artist and playlist artwork. The constructor
     * computes it once from the screen width and the column count.
     */
    private int coverSize;
    /**
     * Position bound just before the current one. It starts at -1, so the first row bound counts
     * as moving down the list and gets the pull-in animation.
     */
    private int lastPosition = -1;
    /**
     * Starts false, so rows do not animate until setAnimateItems(true) is called.
     * trackLikeListener turns it off around a single-row refresh.
     */
    private boolean animateItems;
    /**
     * When a bound position equals this value, setAnimation skips the animation once and resets
     * the value to -1. No real position matches -1.
     */
    private int pendingAnimPosition = -1;
    private IBaseFragmentListener fragmentListener;
    /**
     * Base Glide options for user avatars: no animation, the artist placeholder, and disk caching
     * of the source data.
     */
    private RequestOptions imageOptions;


    /**
     * Resolves the settings, the data store and the logger from the Factory container, then stores
     * the list. Cover size example: on a tablet in landscape with a 1280-pixel-wide screen,
     * columnsRatio is 2 and each column's share is 640. If scaleRound returns 30 for the density
     * and 10, twice that is subtracted and coverSize becomes 580. On a phone the ratio stays 1 and
     * a single margin is taken from the full width.
     */
    public FeedAdapter(PostLogedInActivity activity, List<PortalUserActivityInfoDto> itemsList, IBaseFragmentListener fragmentListener) {

        userSettings = Factory.get(IUserSettings.class);
        musicDal = Factory.get(IMusicDataDal.class);
        logger = Factory.get(ILoggerFactory.class).createLogger(PostLogedInActivity.class);
        this.activity = activity;
        updateItems(itemsList);
        IPhoneSettings phoneSettings = Factory.get(IPhoneSettings.class);
        IPackageSettings packageSettings = Factory.get(IPackageSettings.class);

        int columnsRatio = 1;
        // Two columns are used only when the device is a tablet and also in landscape. A tablet in
        // portrait or a phone in landscape keeps one column.
        if (Helpers.isTablet((Context) activity) && Helpers.isLandscape(activity)) {
            columnsRatio = 2;
        }
        coverSize = Helpers.getScreenWidth(activity) / columnsRatio - com.music.shared.auxilliary.Utils.scaleRound(activity.getResources().getDisplayMetrics().density, 10) * columnsRatio;

        this.fragmentListener = fragmentListener;

        // These options are reused by several bind methods for avatars. Album, track,
        // artist-background and playlist artwork build their own options with their own
        // placeholders.
        imageOptions = new RequestOptions().dontAnimate().placeholder(ArtworkDefaults.getArtistPlaceholder(activity)).diskCacheStrategy(DiskCacheStrategy.DATA);
    }

    @Override
    public int getItemCount() {
        // Throws if the list is null, because the constructor stores whatever list it receives
        // without checking.
        return items.size();
    }

    /**
     * Adds each track's getTrackDuration value into one int, so the result is a total duration;
     * callers store it as the playlist duration. For example, tracks of 180, 240 and 200 give 620.
     * An empty list gives 0, and a track with null track info throws.
     */
    private int totalTrackCount(List<TrackModel> list) {
        int result = 0;
        for (TrackModel track : list) {
            result += track.getTrackInfo().getTrackDuration();
        }
        return result;
    }

    @Override
    public int getItemViewType(int position) {
        // Maps the entry's type string to the view-type codes shared with onCreateViewHolder and
        // onBindViewHolder: 0 track, 1 album, 2 artist, 3 playlist, 4 user profile. A null, empty
        // or unrecognised type yields -1, which leads to the error row.
        String actTyp = getItems().get(position).getType();
        if (!com.music.shared.auxilliary.Utils.isNullOrEmpty(actTyp)) {
            if (actTyp.equals(FeedActivityType.TYPE_MUSIC_LISTENS)
                    || actTyp.equals(FeedActivityType.TYPE_SERVICE_TRACK_READY)
                    || actTyp.equals(FeedActivityType.TYPE_FAN_TRACK))
                return 0;

            if (actTyp.equals(FeedActivityType.TYPE_SERVICE_RELEASE_READY)
                    || actTyp.equals(FeedActivityType.TYPE_FAN_ALBUM))
                return 1;

            if (actTyp.equals(FeedActivityType.TYPE_FAN_ARTIST))
                return 2;

            if (actTyp.equals(FeedActivityType.TYPE_FAN_PLAYLIST)
                    || actTyp.equals(FeedActivityType.TYPE_MUSIC_PLAYLIST_CREATE))
                return 3;

            if (actTyp.equals(FeedActivityType.TYPE_FAN_PROFILE)
                    || actTyp.equals(FeedActivityType.TYPE_FAN_MY_PROFILE))
                return 4;
        }
        return -1;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        // Switches on the holder's own view type rather than recomputing it from the item. Each
        // cast below therefore matches the class onCreateViewHolder created for the same code.
        // Error rows of type -1 are left unbound.
        switch (holder.getItemViewType()) {
            case 0:
                bindTrackHolder((TrackFeedViewHolder) holder, position);
                break;
            case 1:
                bindAlbumHolder((AlbumFeedViewHolder) holder, position);
                break;
            case 2:
                bindArtistHolder((ArtistFeedViewHolder) holder, position);
                break;
            case 3:
                bindPlaylistHolder((PlaylistFeedViewHolder) holder, position);
                break;
            case 4:
                bindProfileHolder((UserFeedViewHolder) holder, position);
                break;
            default:
                break;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int type) {

        BaseFeedViewHolder mHolder;
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View v;
        switch (type) {
            case 0:
                v = inflater.inflate(R.layout.i_feed_track_new, parent, false);
                mHolder = new TrackFeedViewHolder(v);
                break;
            case 1:
                v = inflater.inflate(R.layout.i_feed_album_new, parent, false);
                mHolder = new AlbumFeedViewHolder(v);
                break;
            case 2:
                v = inflater.inflate(R.layout.i_feed_artist_new, parent, false);
                mHolder = new ArtistFeedViewHolder(v);
                break;
            case 3:
                v = inflater.inflate(R.layout.i_feed_playlist_new, parent, false);
                mHolder = new PlaylistFeedViewHolder(v);
                break;
            case 4:
                v = inflater.inflate(R.layout.i_feed_follow_new, parent, false);
                mHolder = new UserFeedViewHolder(v);
                break;
            default:
                v = inflater.inflate(R.layout.i_feed_error, parent, false);
                mHolder = new EmptyFeedViewHolder(v);
                break;
        }
        return mHolder;
    }

    private void setItems(List<PortalUserActivityInfoDto> items) {
        this.items = items;
    }

    /**
     * Only swaps the reference and makes no notify call. The constructor is the only caller shown,
     * before anything is displayed.
     */
    private void updateItems(List<PortalUserActivityInfoDto> items) {
        setItems(items);
    }

    private List<PortalUserActivityInfoDto> getItems() {
        return this.items;
    }

    /**
     * Handles choices from the playlist bottom sheet opened by playlistMoreListener. The menu item
     * id is used as an index into PlaylistAction.values(), so menu ids must equal the enum
     * ordinals. Tracks are loaded through FendavexAsynTask, and its result callback then performs
     * the chosen action.
     */
    private OnMenuClickListener playlistMenuListener = new OnMenuClickListener() {

        @Override
        public void Click(MenuEvent me) {
            try {

                // This check runs before the menu item is read, so in offline mode no playlist
                // action runs at all, sharing and fanning included.
                if (userSettings.isOffline()) {
                    CustomToastFactory.createCustomToast(activity, activity.getString(R.string.actionNotAvailableInOfflineMode), Toast.LENGTH_LONG).show();
                    return;
                }

                // An id outside the enum range throws ArrayIndexOutOfBoundsException at the
                // values() lookup. The outer catch absorbs it before progress starts.
                int id = me.getSelectedMenuItem().getItemId();
                final PlaylistModel playlist = (PlaylistModel) me.getItem();
                final PlaylistAction action = PlaylistAction.values()[id];

                // Progress is started here and stopped in each of the three later callbacks, so it
                // is closed whichever of them runs.
                fragmentListener.onStartProgress();
                new FendavexAsynTask<>(
                        new Func0<List<TrackModel>>() {

                            @Override
                            public List<TrackModel> call() {

                                try {
                                    // Share, Fan and UnFan need no tracks, so they return an empty
                                    // list without touching the store or the network.
                                    if (action == PlaylistAction.Share
                                            || action == PlaylistAction.Fan
                                            || action == PlaylistAction.UnFan)
                                        return new Vector<TrackModel>();

                                    // Uses the tracks already stored for this playlist when there
                                    // are any. Only a null or empty local list leads to the
                                    // network request below.
                                    List<TrackModel> downloadTrackList = musicDal.getPlaylistTracks(playlist.getPlaylistInfo().getPlaylistId());
                                    if (downloadTrackList != null && downloadTrackList.size() > 0) {
                                        // On the local path the playlist duration is reset to 0
                                        // instead of being summed. The network path below sets it
                                        // from the loaded tracks.
                                        playlist.getPlaylistInfo().setDuration(0);
                                        return downloadTrackList;
                                    } else {
                                        // download complete MobilePlaylist with items
                                        AjaxResult<MobilePlaylistWithItems> tmpPlaylist = new LibraryService().getPlaylist(playlist.getPlaylistInfo().getPlaylistId());
                                        // All three conditions must hold: a response exists, it
                                        // reports no error, and it carries a result. Any other
                                        // response becomes an empty list.
                                        if (tmpPlaylist != null && !tmpPlaylist.hasError() && tmpPlaylist.getResult() != null) {
                                            // Converts each server item into a TrackModel and
                                            // copies its playlist position, its item id and the
                                            // playlist id, tying each track to its place in this
                                            // playlist. An exception in the mapping is printed,
                                            // rethrown and then caught by the outer handler, which
                                            // returns an empty list.
                                            List<TrackModel> trackList = new Utils<MobilePlaylistTrack, TrackModel>()
                                                    .map(tmpPlaylist.getResult().getItems(),
                                                            new Func1<MobilePlaylistTrack, TrackModel>() {

                                                                @Override
                                                                public TrackModel call(MobilePlaylistTrack item) {
                                                                    try {

                                                                        TrackModel trackModel = musicDal.createTrackModel(item, null);
                                                                        trackModel.setPlaylistPosition(item.getPosition());
                                                                        trackModel.setPlaylistItemId(item.getItemId());
                                                                        trackModel.setPlaylistId(playlist.getPlaylistInfo().getPlaylistId());
                                                                        return trackModel;
                                                                    } catch (Exception e) {

                                                                        e.printStackTrace();
                                                                        throw e;
                                                                    }

                                                                }
                                                            });
                                            // Example: three loaded tracks of 200, 180 and 220
                                            // give a stored duration of 600.
                                            playlist.getPlaylistInfo().setDuration(totalTrackCount(trackList));
                                            return trackList;
                                        } else {
                                            return new Vector<>();
                                        }
                                    }
                                } catch (Exception e) {

                                    e.printStackTrace();
                                }
                                // Reached only after an exception above. An empty list makes every
                                // track-dependent action below do nothing.
                                return new Vector<>();

                            }
                        }, new Action1<List<TrackModel>>() {
                    @Override
                    public void call(List<TrackModel> trackList) {
                        // Progress stops before the action runs, so dialogs and toasts opened by
                        // the action are not shown under the progress indicator.
                        fragmentListener.onStopProgress();
                        try {
                            // Share, Fan and UnFan arrive here with the empty list from the
                            // background step. Their cases do not read it.
                            switch (action) {
                                case PlayPlaylist:
                                    // An empty result, whether from a failed load or an empty
                                    // playlist, is ignored without a message.
                                    if (trackList != null && trackList.size() > 0) {
                                        new PlaylistActions().playPlaylistTracks(activity, trackList, playlist.getPlaylistInfo(), "");
                                    }
                                    break;
                                case AddToQueue:
                                    if (trackList != null && trackList.size() > 0) {
                                        PlayActions action = new PlayActions();
                                        action.playTrackList(activity, trackList, false, true, "playlist", false, null);
                                    }
                                    break;
                                case GetOffline:
                                    // GetOffline checks its rules in this order: offline mode,
                                    // mobile data without download permission, a temporary
                                    // session, then the isEqualizerEnabled setting. Downloads are
                                    // queued only when all of them pass and tracks exist.
                                    if (userSettings.isOffline()) {
                                        CustomToastFactory.createCustomToast(activity, activity.getString(R.string.nonAvailableInOfflineMode), Toast.LENGTH_SHORT).show();
                                    } else {
                                        // Refuses only when the device is on mobile data and the
                                        // user has not allowed mobile downloads. Any other
                                        // connection goes on.
                                        if (userSettings.isMobileConnected() && !userSettings.isMobileDownloadAllowed()) {
                                            CustomToastFactory.createCustomToast(activity, activity.getString(R.string.downloadOnlyOnWifiMsg), Toast.LENGTH_LONG).show();
                                        } else {
                                            // A temporary session shows the temporary-user dialog
                                            // and queues nothing.
                                            if (userSettings.getSecureSession().isTemporary()) {
                                                activity.getTempUserDialog().show();
                                            } else {
                                                // When isEqualizerEnabled is false,
                                                // showGetOfflineDialog opens and no download is
                                                // queued.
                                                if (!userSettings.isEqualizerEnabled()) {
                                                    activity.showGetOfflineDialog();
                                                } else {
                                                    if (trackList != null && trackList.size() > 0) {
                                                        // If the playlist metadata is not yet marked
                                                        // offline, the store first receives the playlist,
                                                        // then each track, then the track order. The
                                                        // downloaded files then have local records to belong
                                                        // to.
                                                        if (!playlist.getPlaylistInfo().getMetadataOffline()) {
                                                            musicDal.savePlaylists(Collections.singletonList(playlist), true);
                                                            for (TrackModel tm : trackList) {
                                                                musicDal.saveTrackKeepingLikeMark(tm.getTrackInfo());
                                                            }
                                                            musicDal.setPlaylistTracks(playlist.getPlaylistInfo().getPlaylistId(), trackList);
                                                        }
                                                        // downloadTracks returns how many tracks were
                                                        // queued. A result of 0 means nothing new was queued
                                                        // and shows a toast, posted to the UI thread with
                                                        // runOnUiThread.
                                                        int insertedCount = new DownloadActions().downloadTracks(trackList, false);
                                                        if (insertedCount == 0) {
                                                            activity.runOnUiThread(() -> CustomToastFactory.createCustomToast(activity, activity.getString(R.string.notificationTxtPlayer2), Toast.LENGTH_LONG).show());
                                                        }
                                                        // The same count becomes the playlist's
                                                        // requested-track number. For example, 8 tracks with
                                                        // 3 already queued might return 5, which is stored
                                                        // here.
                                                        playlist.setNumberOfOfflineRequestedTracks(insertedCount);
                                                    }
                                                }
                                            }
                                        }
                                    }
                                    break;
                                case CancelOffline:
                                    new PlaylistActions().saveOfflinePlaylist(playlist.getPlaylistInfo().getPlaylistId());
                                    // Reads the pending count back from the store after
                                    // saveOfflinePlaylist runs, instead of computing it here.
                                    playlist.setNumberOfOfflineRequestedTracks(musicDal.getPlaylistOfflineInfo(playlist.getPlaylistInfo().getPlaylistId()).getNumberOfOfflineRequestedTracks());
                                    // The offline flag is cleared and persisted only when fewer
                                    // than 1 track is still pending in the store.
                                    if (playlist.getNumberOfOfflineRequestedTracks() < 1) {
                                        playlist.getPlaylistInfo().setMetadataOffline(false);
                                        Factory.get(IMusicDataDal.class).savePlaylists(Collections.singletonList(playlist), false);
                                    }
                                    break;
                                case UndoOffline:
                                    // Calls downloadPlaylist with the id, then resets both
                                    // counters and the offline flag on the model. The model is
                                    // saved with false as the second argument, as in
                                    // CancelOffline.
                                    new PlaylistActions().downloadPlaylist(playlist.getPlaylistInfo().getPlaylistId());
                                    playlist.setNumberOfOfflineRequestedTracks(0);
                                    playlist.setNumberOfDownloadedMp3s(0);
                                    playlist.getPlaylistInfo().setMetadataOffline(false);
                                    Factory.get(IMusicDataDal.class).savePlaylists(Collections.singletonList(playlist), false);
                                    break;
                                case Share:
                                    if (activity != null) {
                                        // Builds the share text from the localized prefix, the
                                        // playlist name in single quotes and a link made from the
                                        // playlist id, separated by spaces.
                                        activity.onShare(String.format("%s '%s'  %s", activity.getString(R.string.listening_to_playlist), playlist.getPlaylistInfo().getName(), ShareLinks.playlistLink(playlist.getPlaylistInfo().getPlaylistId().toString())));
                                    }
                                    break;
                                // Fan and UnFan both call fanPlaylistModel, which chooses the
                                // direction from the playlist's current fan state. Each of them
                                // therefore acts as a toggle.
                                case Fan:
                                    fanPlaylistModel(playlist);
                                    break;
                                case UnFan:
                                    fanPlaylistModel(playlist);
                                    break;
                            }

                        } catch (Exception ex) {

                            ex.printStackTrace();
                        }
                    }
                }, new Action1<Exception>() {

                    @Override
                    public void call(Exception exception) {

                        // Error callback of the background task: stops progress and shows a
                        // generic error toast.
                        fragmentListener.onStopProgress();
                        CustomToastFactory.createCustomToast(activity, activity.getString(R.string.generalError), Toast.LENGTH_SHORT).show();
                    }
                }, new Action0() {

                    @Override
                    public void call() {

                        fragmentListener.onStopProgress();
                    }
                }).execute();
            } catch (Exception e) {

                // Catches failures while the task is being set up, such as an id outside the
                // PlaylistAction range.
                e.printStackTrace();
            }

        }


    };

    /**
     * Handles choices from the album bottom sheet opened by albumMoreListener. The menu event
     * position is the feed position that listener passes to show, and the Fan and UnFan cases use
     * it to reach the feed entry. As with playlists, the menu item id indexes
     * AlbumAction.values().
     */
    private OnMenuClickListener albumMenuListener = new OnMenuClickListener() {

        @Override
        public void Click(MenuEvent me) {
            try {
                // Finds GetOffline by matching the menu title against the localized string. This
                // temporary-session check therefore runs before the offline check and before the
                // id becomes an action.
                if (me.getMenuItem().getTitle().toString()
                        .equalsIgnoreCase(activity.getString(R.string.ctxGetOffline))) {
                    if (userSettings.getSecureSession().isTemporary()) {
                        activity.getTempUserDialog().show();
                        return;
                    }
                }
                if (userSettings.isOffline()) {
                    CustomToastFactory.createCustomToast(activity, activity.getString(R.string.albumNotAvailableInOfflineMode), Toast.LENGTH_LONG).show();
                    return;
                }

                int id = me.getSelectedMenuItem().getItemId();

                // The position is final because the result callback reads it later for the Fan and
                // UnFan cases.
                final int position = me.getPosition();
                final AlbumModel album = (AlbumModel) me.getItem();
                final AlbumAction action = AlbumAction.values()[id];

                fragmentListener.onStartProgress();
                new FendavexAsynTask<>(new Func0<List<TrackModel>>() {


                    @Override
                    public List<TrackModel> call() {

                        try {

                            // GotoArtist, Fan and UnFan need no track list and skip the store
                            // request.
                            if (action == AlbumAction.GotoArtist
                                    || action == AlbumAction.Fan
                                    || action == AlbumAction.UnFan)
                                return new Vector<TrackModel>();

                            // Album tracks always come from the store service. Unlike playlists,
                            // there is no local lookup first.
                            AjaxResult<MobileAlbum> fullAlbum = new StoreService().getAlbumDetails(album.getAlbumInfo().getAlbumId());

                            // Each MobileFullTrack from toFullTrackList is turned into a
                            // TrackModel with createTrackModel. A mapping failure is rethrown and
                            // ends in the empty list below.
                            if (fullAlbum != null && !fullAlbum.hasError() && fullAlbum.getResult() != null) {
                                List<TrackModel> trackList = new Utils<MobileFullTrack, TrackModel>()
                                        .map(fullAlbum.getResult().toFullTrackList(),
                                                new Func1<MobileFullTrack, TrackModel>() {

                                                    @Override
                                                    public TrackModel call(MobileFullTrack item) {

                                                        try {
                                                            return musicDal
                                                                    .createTrackModel(item, null);
                                                        } catch (Exception e) {

                                                            e.printStackTrace();
                                                            throw e;
                                                        }

                                                    }
                                                });

                                return trackList;
                            }

                        } catch (Exception e1) {
                            e1.printStackTrace();
                        }
                        // Returned after a failed or erroneous response or an exception.
                        // AddToPlaylist, CancelOffline and UndoOffline return early on an empty
                        // list. PlayAlbum and AddToQueue pass it on unchanged.
                        return new Vector<>();
                    }
                }, new Action1<List<TrackModel>>() {

                    @Override
                    public void call(List<TrackModel> trackList) {
                        // Stops progress first, for the same reason as in the playlist listener.
                        fragmentListener.onStopProgress();
                        try {
                            switch (action) {
                                case GotoArtist:
                                    NavigationHelper.startArtistActivity(activity, album.getAlbumInfo().getArtistId(), album.getAlbumInfo().getArtistName(), false);
                                    break;
                                case PlayAlbum:
                                    // PlayAlbum starts the list and shows the mini player.
                                    // AddToQueue differs only in passing false as the third
                                    // argument and "album" as the source label.
                                    new PlayActions().playTrackList(activity, trackList, true, true, "", false, null);
                                    fragmentListener.onShowHideMiniPlayer(true);
                                    break;
                                case AddToQueue:
                                    new PlayActions().playTrackList(activity, trackList, false, true, "album", false, null);
                                    break;
                                case GetOffline:

                                    // Uses the same order of checks as the playlist GetOffline,
                                    // without the temporary-session check. That check ran on the
                                    // menu title before the task started.
                                    if (userSettings.isOffline()) {
                                        CustomToastFactory.createCustomToast(activity, activity.getString(R.string.nonAvailableInOfflineMode), Toast.LENGTH_SHORT).show();
                                    } else {
                                        if (userSettings.isMobileConnected() && !userSettings.isMobileDownloadAllowed()) {
                                            CustomToastFactory.createCustomToast(activity, activity.getString(R.string.downloadOnlyOnWifiMsg), Toast.LENGTH_LONG).show();
                                        } else {
                                            if (!userSettings.isEqualizerEnabled()) {
                                                activity.showGetOfflineDialog();
                                            } else {
                                                if (trackList != null && trackList.size() > 0) {

                                                    int insertedCount = new DownloadActions().downloadTracks(trackList, false);
                                                    if (insertedCount == 0) {
                                                        activity.runOnUiThread(() -> CustomToastFactory.createCustomToast(activity, activity.getString(R.string.notificationTxtPlayer2), Toast.LENGTH_LONG).show());
                                                    }
                                                    // Requests a full rebind so the rows show the new
                                                    // download state before the album counter is
                                                    // updated.
                                                    notifyDataSetChanged();

                                                    int count = 0;

                                                    // Counts tracks whose download info is not a preview after
                                                    // queuing. For example, 12 tracks with 2 previews give
                                                    // a downloaded count of 10.
                                                    for (TrackModel track : trackList) {
                                                        if (track.getDownloadInfo().getIsPreview() == 0) {
                                                            count++;
                                                        }
                                                    }

                                                    album.setNumberOfOfflineTracks(count);
                                                }
                                            }
                                        }
                                    }
                                    break;
                                case CancelOffline:
                                    if (trackList != null && trackList.size() != 0) {
                                        // Calls unsynchronizeIncomplete on the loaded tracks, then
                                        // counts those whose getIsOffline is still 1. If 4 of 10
                                        // are still flagged, the album's offline count becomes 4.
                                        new DownloadActions().unsynchronizeIncomplete(trackList);
                                    } else
                                        return;

                                    notifyDataSetChanged();

                                    int count = 0;

                                    for (TrackModel track : trackList) {
                                        if (track.getDownloadInfo().getIsOffline() == 1) {
                                            count++;
                                        }
                                    }

                                    album.setNumberOfOfflineTracks(count);
                                    break;
                                case UndoOffline:
                                    if (trackList != null && trackList.size() != 0) {
                                        // Calls unsynchronize on every track and sets the album's
                                        // offline count to 0 without counting.
                                        new DownloadActions().unsynchronize(trackList);
                                    } else
                                        return;


                                    notifyDataSetChanged();

                                    album.setNumberOfOfflineTracks(0);
                                    break;
                                case AddToPlaylist:
                                    if (trackList != null && trackList.size() != 0) {
                                        // Opens the add-to-playlist dialog with the loaded tracks
                                        // and the album info.
                                        new PlaylistActions().addToPlaylistDialog(activity, trackList, album.getAlbumInfo());
                                    } else
                                        return;
                                    break;
                                case Share:
                                    if (activity != null) {
                                        activity.onShare(String.format("%s '%s'  %s", activity.getResources().getString(R.string.listening_to_album), album.getAlbumInfo().getAlbumName(), ShareLinks.albumLink(album.getAlbumInfo().getAlbumId(), album.getAlbumInfo().getAlbumName())));
                                    }
                                    break;
                                case Fan:
                                    // Fan is refused for temporary sessions before the feed entry
                                    // is touched.
                                    if (userSettings.getSecureSession().isTemporary()) {
                                        activity.getTempUserDialog().show();
                                        return;
                                    }

                                    try {
                                        // Reads the feed entry at the menu position. Its fan flag,
                                        // not the album model's, decides the direction, so
                                        // choosing Fan for an album the viewer is already a fan of
                                        // removes it. Integer.valueOf throws for a non-numeric id,
                                        // and the local catch absorbs that.
                                        ActivityInfoObject infoObject = items.get(position).getActivityObject();
                                        if (infoObject != null) {

                                            String statusMsg = null;
                                            if (infoObject.getViewerIsFan()) {
                                                new SocialFanActions().removeFan(
                                                        Integer.valueOf(infoObject.getId()),
                                                        ModuleType.AC_MusicStore_Album, activity);
                                                // Updates the feed object's fan flag at once so the
                                                // rebind below shows the new state without reloading
                                                // the feed.
                                                infoObject.setViewerIsFan(false);
                                                statusMsg = activity.getString(R.string.albumRemovedFromCollection);
                                            } else {
                                                new SocialFanActions().addFan(
                                                        Integer.valueOf(infoObject.getId()).intValue(),
                                                        ModuleType.AC_MusicStore_Album, activity);
                                                infoObject.setViewerIsFan(true);
                                                statusMsg = activity.getString(R.string.albumAddedToCollection);
                                            }

                                            if (!com.music.shared.auxilliary.Utils.isNullOrEmpty(statusMsg))
                                                CustomToastFactory.createCustomToast(activity, statusMsg, Toast.LENGTH_SHORT).show();

                                            notifyDataSetChanged();
                                        }
                                    } catch (Exception ex) {
                                        ex.printStackTrace();
                                    }

                                    break;
                                case UnFan:
                                    // Behaves exactly like Fan: both toggle on the feed entry's
                                    // current fan flag and show the matching collection message.
                                    if (userSettings.getSecureSession().isTemporary()) {
                                        activity.getTempUserDialog().show();
                                        return;
                                    }

                                    try {
                                        ActivityInfoObject infoObject = items.get(position).getActivityObject();
                                        if (infoObject != null) {

                                            String statusMsg = null;
                                            if (infoObject.getViewerIsFan()) {
                                                new SocialFanActions().removeFan(
                                                        Integer.valueOf(infoObject.getId()),
                                                        ModuleType.AC_MusicStore_Album, activity);
                                                infoObject.setViewerIsFan(false);
                                                statusMsg = activity.getString(R.string.albumRemovedFromCollection);
                                            } else {
                                                new SocialFanActions().addFan(
                                                        Integer.valueOf(infoObject.getId()).intValue(),
                                                        ModuleType.AC_MusicStore_Album, activity);
                                                infoObject.setViewerIsFan(true);
                                                statusMsg = activity.getString(R.string.albumAddedToCollection);
                                            }

                                            if (!com.music.shared.auxilliary.Utils.isNullOrEmpty(statusMsg))
                                                CustomToastFactory.createCustomToast(activity, statusMsg, Toast.LENGTH_SHORT).show();

                                            notifyDataSetChanged();
                                        }
                                    } catch (Exception ex) {
                                        ex.printStackTrace();
                                    }

                                    break;

                            }

                        } catch (Exception ex) {

                            ex.printStackTrace();
                        }
                    }
                }, new Action1<Exception>() {

                    @Override
                    public void call(Exception exception) {

                        fragmentListener.onStopProgress();
                        CustomToastFactory.createCustomToast(activity, activity.getString(R.string.generalError), Toast.LENGTH_SHORT).show();
                    }
                }, new Action0() {

                    @Override
                    public void call() {

                        fragmentListener.onStopProgress();
                    }
                }).execute();
            } catch (Exception e) {

                e.printStackTrace();
            }

        }


    };

    /**
     * Opens the playlist bottom sheet for the row whose position bindPlaylistHolder stored in the
     * button's tag. The PlaylistModel comes from the local store. When none is stored, it is built
     * from the feed entry so the menu has an id, name, fan state and owner to work with.
     */
    private View.OnClickListener playlistMoreListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try {

                int item = (Integer) (v.getTag());
                PortalUserActivityInfoDto feedItem = FeedAdapter.this.items.get(item);

                // UUID.fromString throws for an id that is not a UUID. The outer catch then drops
                // the click and no menu opens.
                PlaylistModel playlist = musicDal.getPlaylist(UUID.fromString(feedItem.getActivityObject().getId()));
                if (playlist == null) {
                    playlist = new PlaylistModel();
                }
                // A playlist model without info, whether just created above or returned empty by
                // the store, is filled from the feed entry.
                if (playlist.getPlaylistInfo() == null) {
                    // create playlist which doesn't exist locally
                    playlist.setPlaylistInfo(new MobilePlaylist());

                    playlist.getPlaylistInfo().setPlaylistId(UUID.fromString(feedItem.getActivityObject().getId()));
                    playlist.getPlaylistInfo().setName(feedItem.getActivityObject().getName());
                    playlist.getPlaylistInfo().setFanned(feedItem.getActivityObject().getViewerIsFan());
                    playlist.getPlaylistInfo().setIsOwner(false);

                    // The owner id comes from the playlist-specific feed object, so this cast
                    // needs a playlist feed entry.
                    playlist.getPlaylistInfo().setOwnerId(UUID.fromString(((ActivityInfoPlaylist) feedItem.getActivityObject()).getOwnerId()));
                    playlist.getPlaylistInfo().setOwnerNickName(((ActivityInfoPlaylist) feedItem.getActivityObject()).getName());
                    playlist.getPlaylistInfo().setOwnerNickName("");
                    playlist.getPlaylistInfo().setDateUpdated(TimeUtils.utcNow());

                }
                // Offline counters come from the store whether or not the playlist itself was
                // found locally. With no info, the counters keep their defaults.
                PlaylistOfflineInfo info = musicDal.getPlaylistOfflineInfo(UUID.fromString(feedItem.getActivityObject().getId()));
                if (info != null) {
                    playlist.setNumberOfDownloadedMp3s(info.getNumberOfDownloadedMp3s());
                    playlist.setNumberOfOfflineRequestedTracks(info.getNumberOfOfflineRequestedTracks());
                    playlist.setNumberOfOfflineTracks(info.getNumberOfOfflineTracks());
                }

                // In offline mode the menu opens only when the store reports at least one
                // downloaded file for this playlist.
                if (userSettings.isOffline() && (info == null || info.getNumberOfDownloadedMp3s() == 0)) {
                    CustomToastFactory.createCustomToast(activity, activity.getString(R.string.actionNotAvailableInOfflineMode), Toast.LENGTH_LONG).show();
                } else {
                    // The ownership flag passed to getOwnedPlaylistMenuItems is true only when the
                    // current user id equals the owner id. The position given to show is -1
                    // because playlistMenuListener does not read it.
                    BottomSheetMenu playlistContextMenu = new BottomSheetMenu<>(
                            v.getContext(),
                            new PlaylistMenuBuilder().getOwnedPlaylistMenuItems(playlist, userSettings.getUserId().equals(playlist.getPlaylistInfo().getOwnerId()), false),
                            playlist);
                    playlistContextMenu.setListener(playlistMenuListener);
                    playlistContextMenu.show(-1, playlist);
                }
            } catch (Exception e) {

                e.printStackTrace();
            }
        }
    };

    /**
     * Follows or unfollows the artist of the row whose position is in the clicked view's tag. The
     * feed object's fan flag decides the direction. The local follower count moves by one in the
     * same direction, and then the rows are rebound.
     */
    private View.OnClickListener artistFollowListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            if (userSettings.isOffline()) {
                CustomToastFactory.createCustomToast(activity, activity.getString(R.string.actionNotAvailableInOfflineMode), Toast.LENGTH_SHORT).show();
                return;
            }

            try {
                // A missing tag means the button was never bound, so there is no position to read.
                if (v == null || v.getTag() == null) {
                    return;
                }

                int i = (Integer) v.getTag();
                // The cast needs an artist feed object. Any other type throws and is caught below.
                ActivityInfoObject infoObject = (ActivityInfoArtist) FeedAdapter.this.items.get(i).getActivityObject();

                if (infoObject == null) {
                    return;
                }

                String statusMessage = null;

                // The server action and the local changes run together, and nothing waits for the
                // server to confirm.
                if (infoObject.getViewerIsFan()) {
                    new SocialFanActions().removeFan(Integer.valueOf(infoObject.getId()), ModuleType.AC_MusicStore_Artist, activity);
                    infoObject.setViewerIsFan(false);
                    // Example: 41 followers become 40 on unfollow, or 42 on follow, without asking
                    // the server for a new total.
                    infoObject.setFansNumber((infoObject.getFansNumber()) - 1);
                    statusMessage = activity.getString(R.string.youAreNotFollowingMsg) + " " + infoObject.getName();
                } else {
                    new SocialFanActions().addFan(Integer.valueOf(infoObject.getId()), ModuleType.AC_MusicStore_Artist, activity);
                    infoObject.setViewerIsFan(true);
                    infoObject.setFansNumber((infoObject.getFansNumber()) + 1);
                    statusMessage = activity.getString(R.string.youAreFollowingMsg) + " " + infoObject.getName();
                }

                // Sets the toggle to the new state directly, so it is right even before the rebind
                // below.
                ToggleButton followBtn = v.findViewById(R.id.btnFollowArtist);
                followBtn.setChecked(infoObject.getViewerIsFan());

                if (!com.music.shared.auxilliary.Utils.isNullOrEmpty(statusMessage))
                    CustomToastFactory.createCustomToast(activity, statusMessage, Toast.LENGTH_SHORT).show();

                // The full rebind also redraws the follower figures from the changed feed object.
                notifyDataSetChanged();
            } catch (Exception e) {

                e.printStackTrace();
            }


        }
    };

    /**
     * Likes or unlikes the track of the row whose position is in the toggle's tag, then refreshes
     * only that row.
     */
    private View.OnClickListener trackLikeListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            if (userSettings.isOffline()) {
                CustomToastFactory.createCustomToast(activity, activity.getString(R.string.actionNotAvailableInOfflineMode), Toast.LENGTH_SHORT).show();
                return;
            }

            try {
                // The tag is the position set in bindTrackHolder, refreshed on every bind.
                int position = (Integer) v.getTag();
                ActivityInfoTrack trackInfo = (ActivityInfoTrack) items.get(position).getActivityObject();
                if (trackInfo == null) {
                    return;
                }

                // The feed object's current fan flag decides between removeFan and addFan, and the
                // flag is flipped at once.
                if (trackInfo.getViewerIsFan()) {
                    new SocialFanActions().removeFan(Integer.valueOf(trackInfo.getId()), ModuleType.AC_MusicStore_Track, activity);
                    trackInfo.setViewerIsFan(false);
                } else {
                    new SocialFanActions().addFan(Integer.valueOf(trackInfo.getId()), ModuleType.AC_MusicStore_Track, activity);
                    trackInfo.setViewerIsFan(true);
                }
                ToggleButton btn = v.findViewById(R.id.f_player_like_tgl);
                btn.setChecked(trackInfo.getViewerIsFan());

                // Turns animation off while the single row is refreshed. It is left true
                // afterwards, whatever its value was before the click.
                setAnimateItems(false);
                // Rebinds only this row rather than the whole list.
                notifyItemChanged(position);
                setAnimateItems(true);

            } catch (Exception e) {
                logger.error("fan track click action exception", e);
            }

        }
    };

    /**
     * Opens the album bottom sheet for the row whose position is in the button's tag. The album
     * comes from the local store or is built from the feed entry. An AlbumOfflineInfo is assembled
     * from the store's offline track count and pending downloads, and it decides the menu items.
     */
    private View.OnClickListener albumMoreListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            try {

                int i = (Integer) view.getTag();
                // The position tag was set by bindAlbumHolder on the latest bind of this row.
                PortalUserActivityInfoDto feedItem = items.get(i);
                AlbumModel album = musicDal.getAlbumById(Integer.valueOf(feedItem.getActivityObject().getId()));
                if (album == null) {
                    album = new AlbumModel();
                }
                if (album.getAlbumInfo() == null) {
                    // create album which doesn't exist locally
                    album.setAlbumInfo(new MobileAlbum());
                    album.getAlbumInfo().setAlbumId(Integer.valueOf(feedItem.getActivityObject().getId()));
                    album.getAlbumInfo().setAlbumName(feedItem.getActivityObject().getName());
                    // No track count is taken from the feed entry; -1 is written instead.
                    album.getAlbumInfo().setAlbumTrackCount(-1);
                    album.getAlbumInfo().setIsUserFan(feedItem.getActivityObject().getViewerIsFan());
                    album.getAlbumInfo().setArtistId(Integer.parseInt(((ActivityInfoAlbum) feedItem.getActivityObject()).getArtistId()));
                    album.getAlbumInfo().setArtistName(((ActivityInfoAlbum) feedItem.getActivityObject()).getArtistName());
                    album.getAlbumInfo().setIsStreamable(true);

                }

                // A new info object is filled from the store rather than read whole, so only the
                // offline count and the requested count below are set.
                AlbumOfflineInfo info = new AlbumOfflineInfo();
                info.setNumberOfOfflineTracks(musicDal.getOfflineTrackCountForAlbum(Integer.valueOf(feedItem.getActivityObject().getId())));

                // In offline mode the menu opens only if at least one track of this album is
                // stored offline.
                if (userSettings.isOffline() && info.getNumberOfOfflineTracks() == 0) {
                    CustomToastFactory.createCustomToast(activity, activity.getString(R.string.albumNotAvailableInOfflineMode), Toast.LENGTH_LONG).show();
                } else {
                    List<DownloadDTO> downloads = musicDal.getAlbumDownloads(Integer.valueOf(feedItem.getActivityObject().getId()));
                    int count = 0;
                    if (downloads != null) {

                        for (DownloadDTO download : downloads) {
                            // Counts downloads that are not Inactive and have not started. For
                            // example, two active at 0 percent, one active at 40 percent and one
                            // Inactive at 0 percent give 2 requested tracks.
                            if (download.getStatus() != DownloadStatus.Inactive && download.getPercentDownloaded() == 0) {
                                count++;
                            }
                        }
                    }
                    info.setNumberOfOfflineRequestedTracks(count);

                    // The menu items come from the album, its offline info and a final argument of
                    // 0.
                    BottomSheetMenu albumContextMenu = new BottomSheetMenu<>(
                            activity,
                            new AlbumMenuBuilder().getAlbumMenuItems(
                                    album, info, 0),
                            album);
                    albumContextMenu.setListener(albumMenuListener);
                    // Passes the feed position so albumMenuListener can reach the feed entry for
                    // Fan and UnFan.
                    albumContextMenu.show(i, album);
                }
            } catch (Exception e) {

                e.printStackTrace();
            }
        }
    };

    /**
     * Handles choices from the track bottom sheet opened by trackMoreListener. The action is
     * TrackAction.values() indexed by the menu item id. The menu event position picks the feed
     * entry whose fan flag and count Fan and UnFan update.
     */
    private OnMenuClickListener trackMenuListener = new OnMenuClickListener() {

        @Override
        public void Click(MenuEvent me) {
            try {
                int id = me.getSelectedMenuItem().getItemId();
                int position = me.getPosition();
                final TrackModel track = (TrackModel) me.getItem();
                // The feed entry is read before the action is known. An invalid position throws
                // here and the outer catch logs it.
                PortalUserActivityInfoDto feedItem = items.get(position);

                // Offline mode blocks every action on tracks not stored offline. For offline
                // tracks the switch still runs, and the download cases there refuse again.
                if ((userSettings.isOffline() && track.getDownloadInfo().getIsOffline() == 0)) {
                    CustomToastFactory.createCustomToast(activity, activity.getString(R.string.trackNotAvailableInOfflineMode), Toast.LENGTH_LONG).show();
                    return;
                }

                TrackAction action = TrackAction.values()[id];
                // Each case either finishes its work, shows a message, or returns early after a
                // toast.
                switch (action) {
                    case AddToPurchases:
                        if (userSettings.isOffline()) {
                            CustomToastFactory.createCustomToast(activity, activity.getString(R.string.nonAvailableInOfflineMode), Toast.LENGTH_SHORT).show();
                            return;
                        }

                        if (userSettings.isMobileConnected() && !userSettings.isMobileDownloadAllowed()) {
                            CustomToastFactory.createCustomToast(activity, activity.getString(R.string.downloadOnlyOnWifiMsg), Toast.LENGTH_LONG).show();
                            return;
                        }
                        // A null package status shows nothing. Otherwise one of two fixed literal
                        // messages appears, chosen by whether getRemainingTrackCount is above 0.
                        if (userSettings.getMp3PackageStatus() != null) {
                            if (userSettings.getMp3PackageStatus().getRemainingTrackCount() > 0) {
                                CustomToastFactory.createCustomToast(activity.getApplicationContext(), "Pobieranie...", Toast.LENGTH_LONG).show();
                            } else {
                                CustomToastFactory.createCustomToast(activity.getApplicationContext(), "Wykorzystałeś(aś) już wszystkie dostępne pobrania z Twojego Pakietu MP3 w tym miesiącu", Toast.LENGTH_SHORT).show();
                            }
                        }
                        break;
                    case Download:
                        if (userSettings.isOffline()) {
                            CustomToastFactory.createCustomToast(activity, activity.getString(R.string.nonAvailableInOfflineMode), Toast.LENGTH_SHORT).show();
                            return;
                        }

                        if (userSettings.isMobileConnected() && !userSettings.isMobileDownloadAllowed()) {
                            CustomToastFactory.createCustomToast(activity, activity.getString(R.string.downloadOnlyOnWifiMsg), Toast.LENGTH_LONG).show();
                            return;
                        }


                        break;
                    case GotoArtist:
                        NavigationHelper.startArtistActivity(activity, track.getTrackInfo().getArtistId(), track.getTrackInfo().getArtistName(), false);
                        break;
                    case GotoAlbum:
                        NavigationHelper.startAlbumActivity(activity, track.getTrackInfo().getAlbumId(), track.getTrackInfo().getAlbumName(), false);
                        break;
                    case AddToQueue:
                        // Queues a one-track list with the source label "track", using the same
                        // flags as the album and playlist queue actions.
                        List<TrackModel> list = new ArrayList<>();
                        list.add(track);
                        PlayActions action2 = new PlayActions();
                        action2.playTrackList(activity, list, false, true, "track", false, null);
                        break;
                    case DeleteMp3:
                        // Calls unsynchronize for this single track; UndoOffline below makes the
                        // same call.
                        new DownloadActions().unsynchronize(Collections.singletonList(track));
                        break;
                    case GetOffline:
                        if (userSettings.isOffline()) {
                            CustomToastFactory.createCustomToast(activity, activity.getString(R.string.nonAvailableInOfflineMode), Toast.LENGTH_LONG).show();
                        } else {
                            if (userSettings.isMobileConnected() && !userSettings.isMobileDownloadAllowed()) {
                                CustomToastFactory.createCustomToast(activity, activity.getString(R.string.downloadOnlyOnWifiMsg), Toast.LENGTH_LONG).show();
                            } else {
                                if (!userSettings.isEqualizerEnabled()) {
                                    activity.showGetOfflineDialog();
                                } else {
                                    // Stores the queued count in downloadResult. A result of 0
                                    // means nothing was queued and shows the toast on the UI
                                    // thread.
                                    downloadResult = new DownloadActions().downloadTracks(Collections.singletonList(track), false);
                                    if(downloadResult==0){
                                        activity.runOnUiThread(() -> CustomToastFactory.createCustomToast(activity, activity.getString(R.string.notificationTxtPlayer2), Toast.LENGTH_LONG).show());
                                    }
                                }
                            }
                        }
                        break;
                    case UndoOffline:
                        new DownloadActions().unsynchronize(Collections.singletonList(track));


                        break;
                    case Fan:
                        // A temporary session opens the temporary-user dialog instead of adding
                        // the fan.
                        if (userSettings.getSecureSession().isTemporary()) {
                            activity.getTempUserDialog().show();
                            return;
                        }
                        // Updates the track model first, then the feed entry's fan flag and count,
                        // so the rebind shows the new like state and a count one higher.
                        new SocialFanActions().addFan(track.getTrackInfo().getTrackId(), ModuleType.AC_MusicStore_Track, activity);
                        track.getTrackInfo().setIsUserFan(true);

                        // Example: a feed count of 7 becomes 8 locally. No server total is read
                        // back.
                        feedItem.getActivityObject().setViewerIsFan(true);
                        feedItem.getActivityObject().setFansNumber(feedItem.getActivityObject().getFansNumber() + 1);

                        notifyDataSetChanged();
                        try {
                            // Records the current time as the date added and stores the track in
                            // the user's tracks. A failure here is printed and does not stop the
                            // toast.
                            track.getTrackInfo().setDateUserAdded(TimeUtils.now());
                            musicDal.saveMyTracks(Collections.singletonList(track.getTrackInfo()));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        CustomToastFactory.createCustomToast(activity, track.getTrackInfo().getTrackName() + " " + activity.getString(R.string.addedToCollectionMsg), Toast.LENGTH_SHORT).show();

                        break;
                    case UnFan:
                        // Mirrors Fan: removes the fan, clears both flags and lowers the feed
                        // count by one.
                        new SocialFanActions().removeFan(track.getTrackInfo().getTrackId(), ModuleType.AC_MusicStore_Track, activity);
                        track.getTrackInfo().setIsUserFan(false);

                        feedItem.getActivityObject().setViewerIsFan(false);
                        feedItem.getActivityObject().setFansNumber(feedItem.getActivityObject().getFansNumber() - 1);


                        // Rebinds all rows so the changed feed entry shows the removed like.
                        notifyDataSetChanged();

                        CustomToastFactory.createCustomToast(activity, track.getTrackInfo().getTrackName() + " " + activity.getString(R.string.removedFromCollectionMsg), Toast.LENGTH_SHORT).show();
                        break;
                    case AddToPlaylist:
                        // Once the playlist dialog opens, the track is also stored in the user's
                        // tracks with the current time, whether or not a playlist is then chosen.
                        new PlaylistActions().addToPlaylistDialog((AppCompatActivity) activity, Collections.singletonList(track), (MobileAlbum) null);
                        try {
                            track.getTrackInfo().setDateUserAdded(TimeUtils.now());
                            musicDal.saveMyTracks(Collections.singletonList(track.getTrackInfo()));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                    case Share:
                        if (activity != null) {
                            try {
                                // Builds the share text from the localized prefix, the quoted
                                // track name and a link made from the track and album ids and
                                // names.
                                activity.onShare(String.format("%s '%s'  %s", activity.getResources().getString(R.string.listening_to_track), track.getTrackInfo().getTrackName(), ShareLinks.shareTrackLink(track.getTrackInfo().getTrackId(), track.getTrackInfo().getTrackName(), track.getTrackInfo().getAlbumId(), track.getTrackInfo().getAlbumName())));
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }
                        break;
                    case StartRadio:
                        // Seeds the radio with the track id as a string. Control then falls
                        // through to default, which only breaks.
                        fragmentListener.onStartRadio(RadioSeedType.Track.name(), String.valueOf(track.getTrackInfo().getTrackId()));
                    default:
                        break;
                }
            } catch (Exception e) {
                logger.error("OnItemMenuItemClick", e);
            }

        }
    };

    /**
     * Builds a TrackModel from the track feed entry at the tagged position and opens the track
     * bottom sheet for it. The position is passed to show so trackMenuListener finds the same feed
     * entry.
     */
    private View.OnClickListener trackMoreListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try {
                int item = (Integer) (v.getTag());
                final int position = item;
                // The cast needs a track feed object, which bindTrackHolder rows provide.
                ActivityInfoTrack trackInfo = (ActivityInfoTrack) FeedAdapter.this.items.get(item).getActivityObject();
                MobileFullTrack fullTrack = new MobileFullTrack();
                // Integer.valueOf and UUID.fromString throw on malformed ids from the feed. The
                // menu is then skipped and the error logged.
                fullTrack.setAlbumId(Integer.valueOf(trackInfo.getAlbumId()));
                fullTrack.setArtistId(Integer.valueOf(trackInfo.getArtistId()));
                fullTrack.setAlbumName(trackInfo.getAlbumName());
                fullTrack.setArtistName(trackInfo.getArtistName());
                fullTrack.setLargeImageUrl(trackInfo.getLargePhotoUrl());
                fullTrack.setTrackId(Integer.valueOf(trackInfo.getId()));
                fullTrack.setModuleId(UUID.fromString(trackInfo.getModuleId()));
                fullTrack.setIsUserFan(trackInfo.getViewerIsFan());
                fullTrack.setTrackName(trackInfo.getName());
                fullTrack.setTrackDuration(trackInfo.getDuration());
                fullTrack.setImageUrl(trackInfo.getPhotoUrl());
                fullTrack.setIsStreamable(true);
                // createTrackModel receives the assembled track, and the offline check below reads
                // the download info of the model it returns.
                TrackModel track = musicDal.createTrackModel(fullTrack, null);

                // In offline mode a track with no offline copy gets a toast instead of the menu.
                if (userSettings.isOffline() && track.getDownloadInfo().getIsOffline() == 0) {
                    CustomToastFactory.createCustomToast(activity, activity.getString(R.string.trackNotAvailableInOfflineMode), Toast.LENGTH_LONG).show();
                } else {
                    // ContextMenuBuilder is built with 1 and asked for the items for this track.
                    BottomSheetMenu trackContentMenu = new BottomSheetMenu<>(
                            activity,
                            new ContextMenuBuilder(1)
                                    .buildMenu(track),
                            track);
                    trackContentMenu.setListener(trackMenuListener);
                    trackContentMenu.show(position, track);
                }
            } catch (Exception ex) {
                logger.error("MoreTrackClick", ex);
            }

        }
    };

    /**
     * False stops setAnimation from starting new row animations. Animations already running are
     * unaffected.
     */
    public void setAnimateItems(boolean animateItems) {
        this.animateItems = animateItems;
    }
    /**
     * Refuses navigation in offline mode. The feed object's id is parsed as an int artist id; a
     * non-numeric id is logged and nothing opens.
     */
    private void openArtist(PortalUserActivityInfoDto feedItem) {
        if (userSettings.isOffline()) {
            CustomToastFactory.createCustomToast(activity, activity.getString(R.string.actionNotAvailableInOfflineMode), Toast.LENGTH_SHORT).show();
            return;
        }

        try {
            // Passes the feed object's name as the title, with the final flag false.
            NavigationHelper.startArtistActivity(activity, Integer.valueOf(feedItem.getActivityObject().getId()).intValue(), feedItem.getActivityObject().getName(), false);
        } catch (Exception ex) {
            logger.error("artist click", ex);
        }
    }
    /**
     * Works like openArtist but for albums, using the feed object's id and name.
     */
    private void openAlbum(PortalUserActivityInfoDto feedItem) {
        if (userSettings.isOffline()) {
            CustomToastFactory.createCustomToast(activity, activity.getString(R.string.actionNotAvailableInOfflineMode), Toast.LENGTH_SHORT).show();
            return;
        }
        try {
            NavigationHelper.startAlbumActivity(activity, Integer.valueOf(feedItem.getActivityObject().getId()).intValue(), feedItem.getActivityObject().getName(), false);
        } catch (Exception e) {
            logger.error("artist click exception", e);
        }
    }
    /**
     * Opens the profile of the user who performed the activity, built from the actor's id, images,
     * fan flag and name. Unlike the other open methods there is no offline check. A malformed
     * actor UUID is caught and printed.
     */
    private void openUserProfile(PortalUserActivityInfoDto feedItem) {
        try {
            UserInfo userProfile = new UserInfo();

            // The actor id must be a UUID string, otherwise fromString throws.
            userProfile.setUserId(UUID.fromString(feedItem.getActivityActor().getId()));
            userProfile.setImageUrl(feedItem.getActivityActor().getPhotoUrl());
            userProfile.setImageUrl(feedItem.getActivityActor().getLargePhotoUrl());
            userProfile.setViewerIsFan(feedItem.getActivityActor().getViewerIsFan());
            userProfile.setNickname(feedItem.getActivityActor().getName());
            NavigationHelper.startProfileActivity(activity, false, userProfile, false);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    /**
     * Refuses in offline mode, then navigates using the feed object's module id rather than its
     * id.
     */
    private void openPlaylist(PortalUserActivityInfoDto feedItem) {
        if (userSettings.isOffline()) {
            CustomToastFactory.createCustomToast(activity, activity.getString(R.string.actionNotAvailableInOfflineMode), Toast.LENGTH_SHORT).show();
            return;
        }
        try {
            // Ownership is decided by comparing the current user id, as a string, with the owner
            // id string from the feed.
            boolean isOwnerId = userSettings.getUserId().toString().equals(((ActivityInfoPlaylist) feedItem.getActivityObject()).getOwnerId());
            NavigationHelper.startPlaylistActivity(activity, UUID.fromString(feedItem.getActivityObject().getModuleId()), feedItem.getActivityObject().getName(), isOwnerId, false);
        } catch (Exception ex) {
            logger.error("action", ex);
        }
    }
    /**
     * Loads and plays a playlist built from a feed entry. Tracks come from the local store when
     * there are any; otherwise the playlist is fetched from LibraryService and its duration is set
     * from the loaded tracks. Progress starts before execute and stops in each callback.
     */
    private void playPlaylist(final MobilePlaylist playlist) {
        try {
            final UUID playlistId = playlist.getPlaylistId();

            // The progress started here is closed by whichever of the three callbacks runs.
            fragmentListener.onStartProgress();
            new FendavexAsynTask<>(
                    new Func0<List<TrackModel>>() {

                        @Override
                        public List<TrackModel> call() {

                            try {
                                // Unlike playlistMenuListener, a local hit returns without
                                // changing the duration.
                                List<TrackModel> downloadTrackList = musicDal.getPlaylistTracks(playlistId);
                                if (downloadTrackList != null && downloadTrackList.size() > 0)
                                    return downloadTrackList;
                                else {
                                    // download complete MobilePlaylist with items
                                    AjaxResult<MobilePlaylistWithItems> tmpPlaylist = new LibraryService().getPlaylist(playlistId);
                                    // As in playlistMenuListener, the response must exist, report
                                    // no error and carry a result.
                                    if (tmpPlaylist != null && !tmpPlaylist.hasError() && tmpPlaylist.getResult() != null) {
                                        List<TrackModel> trackList = new Utils<MobilePlaylistTrack, TrackModel>()
                                                .map(tmpPlaylist.getResult().getItems(),
                                                        new Func1<MobilePlaylistTrack, TrackModel>() {

                                                            @Override
                                                            public TrackModel call(MobilePlaylistTrack item) {
                                                                try {
                                                                    TrackModel trackModel = musicDal.createTrackModel(item, null);
                                                                    trackModel.setPlaylistPosition(item.getPosition());
                                                                    trackModel.setPlaylistItemId(item.getItemId());
                                                                    trackModel.setPlaylistId(playlistId);
                                                                    return trackModel;

                                                                } catch (Exception e) {

                                                                    e.printStackTrace();
                                                                    throw e;
                                                                }

                                                            }
                                                        });
                                        // Example: tracks of 210 and 190 set the duration to 400
                                        // on the passed MobilePlaylist.
                                        playlist.setDuration(totalTrackCount(trackList));
                                        return trackList;
                                    } else {
                                        return new Vector<>();
                                    }
                                }
                            } catch (Exception e) {

                                e.printStackTrace();
                            }

                            // A failed response and an exception both end in an empty list, which
                            // the result callback ignores.
                            return new Vector<>();
                        }
                    }, new Action1<List<TrackModel>>() {
                @Override
                public void call(List<TrackModel> trackList) {
                    // Progress stops before playback starts, whether or not any tracks arrived.
                    fragmentListener.onStopProgress();

                    if (trackList != null && trackList.size() > 0) {
                        new PlaylistActions().playPlaylistTracks(activity, trackList, playlist, "");
                    }

                }
            }, new Action1<Exception>() {

                @Override
                public void call(Exception exception) {

                    fragmentListener.onStopProgress();
                    CustomToastFactory.createCustomToast(activity, activity.getString(R.string.generalError), Toast.LENGTH_SHORT).show();
                }
            }, new Action0() {

                @Override
                public void call() {
                    fragmentListener.onStopProgress();
                }
            }).execute();
        } catch (Exception e) {

            e.printStackTrace();
        }
    }

    /**
     * Shuffle-plays an album. It fetches the tracks from StoreService, turns shuffle on and repeat
     * off on the bound service, marks a random track as the queue starter and plays the list.
     * Three seconds later the mini player is shown and autoplay enabled.
     */
    private void playAlbum(final int albumId) {
        try {
            fragmentListener.onStartProgress();
            new FendavexAsynTask<>( new Func0<List<TrackModel>>() {


                @Override
                public List<TrackModel> call() {

                    try {

                        // Tracks always come from the store service. No local copy is checked
                        // first.
                        AjaxResult<MobileAlbum> fullAlbum = new StoreService().getAlbumDetails(albumId);

                        if (fullAlbum != null && !fullAlbum.hasError() && fullAlbum.getResult() != null) {
                            return new Utils<MobileFullTrack, TrackModel>()
                                    .map(fullAlbum.getResult().toFullTrackList(),
                                            new Func1<MobileFullTrack, TrackModel>() {

                                                @Override
                                                public TrackModel call(MobileFullTrack item) {

                                                    try {
                                                        TrackModel trackToAdd =
                                                                musicDal.createTrackModel(item, null);

                                                        return trackToAdd;
                                                    } catch (Exception e) {

                                                        e.printStackTrace();
                                                        throw e;
                                                    }

                                                }
                                            });
                        }


                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }
                    return new Vector<>();


                }
            }, new Action1<List<TrackModel>>() {

                @Override
                public void call(List<TrackModel> trackList) {
                    // Progress stops before playback starts, whatever the result.
                    fragmentListener.onStopProgress();

                    if (trackList != null && trackList.size() > 0) {
                        try {
                            // Shuffle and repeat are set on the bound service before the list is
                            // played.
                            activity.getBoundService().setShuffle(true);
                            activity.getBoundService().setRepeat(false);
                            Random randomGenerator = new Random();
                            // nextInt(size) gives a value from 0 to size-1, so any track of a
                            // 12-track album, index 0 to 11, can start the queue. The size check
                            // above keeps nextInt from receiving 0, which would throw.
                            int index = randomGenerator.nextInt(trackList.size());
                            TrackModel selectedTrack = trackList.get(index);
                            selectedTrack.setQueueStarter(true);
                            new PlayActions().playTrackList(activity, trackList, true, true, "", false, null);
                            // A Handler created without arguments posts to the current thread's
                            // looper. The delayed task runs 3000 ms later and catches its own
                            // failures.
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        fragmentListener.onShowHideMiniPlayer(true);
                                        activity.getBoundService().setAutoplay(true);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }, 3000);

                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                }
            }, new Action1<Exception>() {

                @Override
                public void call(Exception exception) {

                    fragmentListener.onStopProgress();
                    CustomToastFactory.createCustomToast(activity, activity.getString(R.string.generalError), Toast.LENGTH_SHORT).show();
                }
            }, new Action0() {

                @Override
                public void call() {
                    fragmentListener.onStopProgress();

                }
            }).execute();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Flips the follow state of a user from a profile feed entry. isActor chooses whether the
     * actor or the object of the activity is followed; bindProfileHolder passes false. The server
     * call runs on a new plain Thread and is not awaited, so the feed flag and the toast change at
     * once even if the request later fails.
     */
    private void toggleFollow(final PortalUserActivityInfoDto feedDto, boolean isActor) {

        try {
            final UserInfo userProfile = new UserInfo();
            if (isActor) {
                userProfile.setUserId(UUID.fromString(feedDto.getActivityActor().getId()));
                userProfile.setImageUrl(feedDto.getActivityActor().getPhotoUrl());
                userProfile.setImageUrl(feedDto.getActivityActor().getLargePhotoUrl());
                userProfile.setViewerIsFan(feedDto.getActivityActor().getViewerIsFan());
                userProfile.setNickname(feedDto.getActivityActor().getName());
            } else {
                userProfile.setNickname(feedDto.getActivityObject().getName());
                userProfile.setUserId(UUID.fromString(feedDto.getActivityObject().getId()));
                userProfile.setImageUrl(feedDto.getActivityObject().getPhotoUrl());
                userProfile.setImageUrl(feedDto.getActivityObject().getLargePhotoUrl());
                userProfile.setViewerIsFan(feedDto.getActivityObject().getViewerIsFan());
            }

            // Example: a viewer who already follows gets follow false, so the request unfollows
            // and the message says they are no longer following.
            boolean follow = !userProfile.getViewerIsFan();
            final boolean followValue = follow;
            final UUID userId = userProfile.getUserId();
            new Thread(new Runnable() {

                @Override
                public void run() {

                    try {
                        // The module type is sent as its toString value together with the target
                        // user id and the new follow state.
                        new SocialService().fanItem(userId, ModuleType.AC_Profiles.toString(), followValue);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            }).start();
            userProfile.setViewerIsFan(follow);
            if (isActor) {
                feedDto.getActivityActor().setViewerIsFan(follow);
            } else {
                feedDto.getActivityObject().setViewerIsFan(follow);
            }


            // Builds the message from the localized following or not-following text, a space and
            // the user's nickname.
            String statusMessage = (follow ? activity.getString(R.string.youAreFollowingMsg) : activity.getString(R.string.youAreNotFollowingMsg)) + " " + userProfile.getNickname();

            CustomToastFactory.createCustomToast(activity, statusMessage, Toast.LENGTH_SHORT).show();
        } catch (Exception e) {

            e.printStackTrace();
        }

    }

    /**
     * Toggles the viewer's fan state on a playlist. A temporary session, offline mode and a null
     * playlist each stop early, in that order. Fanning is skipped silently when the playlist id
     * matches one of the user's own stored playlists, meaning those whose owner id equals the user
     * id.
     */
    private void fanPlaylistModel(PlaylistModel playlist) {
        if (userSettings.getSecureSession().isTemporary()) {
            activity.getTempUserDialog().show();
            return;
        }

        if (userSettings.isOffline()) {
            CustomToastFactory.createCustomToast(activity, activity.getString(R.string.actionNotAvailableInOfflineMode), Toast.LENGTH_SHORT).show();
            return;
        }

        if (playlist == null)
            return;

        try {
            // getViewerIsFan decides the direction, and setFanned writes the new state.
            if (playlist.getPlaylistInfo().getViewerIsFan()) {
                new PlaylistActions().unfanPlaylist(playlist.getPlaylistInfo().getPlaylistId());
                playlist.getPlaylistInfo().setFanned(false);
            } else {
                // The user's playlists are read fresh from the store each time fanning is tried.
                List<PlaylistModel> userPlaylists = Factory.get(IMusicDataDal.class).getPlaylists();
                List<PlaylistModel> filteredPlaylists = new ArrayList<>();
                for (PlaylistModel pl : userPlaylists)
                    if (pl.getPlaylistInfo().getOwnerId().equals(userSettings.getUserId()))
                        filteredPlaylists.add(pl);

                for (PlaylistModel pl : filteredPlaylists)
                    if (pl.getPlaylistInfo().getPlaylistId().equals(playlist.getPlaylistInfo().getPlaylistId())) // check if user own this playlist
                        return;

                playlist.getPlaylistInfo().setFanned(true);
                new PlaylistActions().fanPlaylist(playlist);
            }
            // Runs after either direction, so the rows show the new fan state.
            notifyDataSetChanged();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Animates a row as it is bound. Moving down the list, to a position above the last bound one,
     * uses pull_in_bottom; moving up or rebinding the same row uses stop. For example, binding 5
     * after 4 pulls in, and binding 3 after 5 uses stop.
     */
    private void setAnimation(int position, final View item) {
        try {
            if (pendingAnimPosition != position) {
                if (animateItems)
                    item.startAnimation(AnimationUtils.loadAnimation(
                            activity,
                            position > lastPosition ? R.anim.pull_in_bottom : R.anim.stop));
            } else
                pendingAnimPosition = -1;
            // lastPosition is updated even when animation is off, so the direction is still right
            // once animation is turned back on.
            lastPosition = position;
        } catch (Exception e) {

            e.printStackTrace();
        }

    }

    /**
     * Formats relative time to string text
     */
    private String formatRelativeTime(TimeUtils createdTime, TimeUtils currentTime) {
        // Example: a 3-hour gap gives unit HOURS and value 3, so hourPlural is formatted with 3; a
        // value of 1 picks hourSingular. The unit strings are format patterns that receive the
        // value, and String.format ignores the extra argument for the plain now text. Any
        // exception, including a malformed pattern, falls back to the plain now string.
        try {
            RelativeDateTime rdt = RelativeDateTime.between(createdTime, currentTime);
            String displayTextToFormat = "";
            switch (rdt.getUnit()) {
                case NOW:
                    displayTextToFormat = activity.getString(R.string.now);
                    break;
                case SECS:
                    // Singular is chosen only for exactly 1. Zero and every other value use the
                    // plural pattern.
                    displayTextToFormat = rdt.getValue() == 1 ? activity.getString(R.string.secondSingular) : activity.getString(R.string.secondPlural);
                    break;
                case MINUTES:
                    displayTextToFormat = rdt.getValue() == 1 ? activity.getString(R.string.minuteSingular) : activity.getString(R.string.minutePlural);
                    break;
                case HOURS:
                    displayTextToFormat = rdt.getValue() == 1 ? activity.getString(R.string.hourSingular) : activity.getString(R.string.hourPlural);
                    break;
                case DAYS:
                    displayTextToFormat = rdt.getValue() == 1 ? activity.getString(R.string.daySingular) : activity.getString(R.string.dayPlural);
                    break;
                case MONTHS:
                    displayTextToFormat = rdt.getValue() == 1 ? activity.getString(R.string.monthSingular) : activity.getString(R.string.monthPlural);
                    break;
                case YEARS:
                    displayTextToFormat = rdt.getValue() == 1 ? activity.getString(R.string.yearSingular) : activity.getString(R.string.yearPlural);
                    break;
                default:
                    displayTextToFormat = activity.getString(R.string.now);
                    break;

            }
            // An empty pattern skips formatting and returns the plain now text.
            if (!com.music.shared.auxilliary.Utils.isNullOrEmpty(displayTextToFormat))
                return String.format(displayTextToFormat, rdt.getValue());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return activity.getString(R.string.now);
    }

    /**
     * Plays one track straight from a feed entry without a store lookup. A MobileFullTrack and a
     * DownloadDTO marked streamable are built from the feed fields and wrapped in a new
     * TrackModel, which is played before the mini player is shown. Offline mode refuses playback
     * outright, even for stored tracks.
     */
    private void playTrackFromFeed(final PortalUserActivityInfoDto feedItem) {
        try {
            if (userSettings.isOffline()) {
                CustomToastFactory.createCustomToast(activity, activity.getString(R.string.actionNotAvailableInOfflineMode), Toast.LENGTH_LONG).show();
                return;
            }

            // The cast needs a track feed object, and every id below must be numeric or a UUID.
            // Otherwise the catch logs the error and nothing plays.
            ActivityInfoTrack trackInfo = (ActivityInfoTrack) feedItem.getActivityObject();
            final MobileFullTrack track = new MobileFullTrack();
            track.setAlbumId(Integer.valueOf(trackInfo.getAlbumId()));
            track.setArtistId(Integer.valueOf(trackInfo.getArtistId()));
            track.setAlbumName(trackInfo.getAlbumName());
            track.setArtistName(trackInfo.getArtistName());
            track.setLargeImageUrl(trackInfo.getLargePhotoUrl());
            track.setTrackId(Integer.valueOf(trackInfo.getId()));
            track.setModuleId(UUID.fromString(trackInfo.getModuleId()));
            track.setIsUserFan(trackInfo.getViewerIsFan());
            track.setTrackName(trackInfo.getName());
            track.setTrackDuration(trackInfo.getDuration());
            track.setImageUrl(trackInfo.getPhotoUrl());
            track.setIsStreamable(true);

            // The download record is built here instead of read from the store, with the current
            // user and the track, artist and album ids.
            DownloadDTO newDownloadDTO = new DownloadDTO();
            newDownloadDTO.setUserId(userSettings.getUserId());
            newDownloadDTO.setTrackId(Integer.valueOf(trackInfo.getId()));
            newDownloadDTO.setArtistId(Integer.valueOf(trackInfo.getArtistId()));
            newDownloadDTO.setAlbumId(Integer.valueOf(trackInfo.getAlbumId()));
            newDownloadDTO.setIsStreamable(1);
            final TrackModel trackModel = new TrackModel();
            trackModel.setTrackInfo(track);
            trackModel.setDownloadInfo(newDownloadDTO);

            // Plays a one-item list; the flags match the album PlayAlbum call.
            new PlayActions().playTrackList(activity, Collections.singletonList(trackModel), true, true, "", false, null);
            fragmentListener.onShowHideMiniPlayer(true);
        } catch (Exception e) {

            logger.error("OnTrackClick", e);
        }

    }

    /**
     * Fills a profile row. For TYPE_FAN_PROFILE the followed user's name is shown and opens that
     * profile. For TYPE_FAN_MY_PROFILE the name is hidden with INVISIBLE, which keeps its space.
     * Both types set the follow toggle from the object's fan flag, and toggleFollow flips it.
     */
    private void bindProfileHolder(UserFeedViewHolder holder, int position) {

        final PortalUserActivityInfoDto feedItem = items.get(position);

        String fanOfText = "";
        // The type string is not null here, because getItemViewType sends null types to the error
        // row.
        if(feedItem.getType().equals(FeedActivityType.TYPE_FAN_PROFILE)){
            fanOfText = activity.getString(R.string.follow);
            holder.getUserText().setVisibility(View.VISIBLE);
            holder.getUserText().setText(feedItem.getActivityObject().getName());
            holder.getUserText().setOnClickListener(v -> {
                try {
                    UserInfo userProfile = new UserInfo();

                    userProfile.setNickname(feedItem.getActivityObject().getName());
                    userProfile.setUserId(UUID.fromString(feedItem.getActivityObject().getId()));
                    userProfile.setImageUrl(feedItem.getActivityObject().getPhotoUrl());
                    userProfile.setImageUrl(feedItem.getActivityObject().getLargePhotoUrl());
                    userProfile.setViewerIsFan(feedItem.getActivityObject().getViewerIsFan());

                    NavigationHelper.startProfileActivity(activity, false, userProfile, false);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            });

            holder.getFollowUserButton().setChecked(feedItem.getActivityObject().getViewerIsFan());
        }

        // TYPE_FAN_MY_PROFILE hides the followed name but keeps the same follow toggle logic.
        if(feedItem.getType().equals(FeedActivityType.TYPE_FAN_MY_PROFILE)) {
            fanOfText = activity.getString(R.string.followYou);
            holder.getUserText().setVisibility(View.INVISIBLE);
            holder.getFollowUserButton().setChecked(feedItem.getActivityObject().getViewerIsFan());
        }

        // The follow button always targets the activity object, not the actor.
        holder.getFollowUserButton().setOnClickListener(v -> toggleFollow(feedItem, false));

        holder.getActorNameText().setText(feedItem.getActivityActor().getName());
        holder.getActorNameText().setOnClickListener(v -> openUserProfile(feedItem));
        holder.getUserPic().setOnClickListener(v -> openUserProfile(feedItem));
        holder.getFollowText().setText(fanOfText);
        // The time is formatted against the current moment at bind, so it changes only when the
        // row is rebound.
        holder.getTimeText().setText(formatRelativeTime(feedItem.getActivityDate(), TimeUtils.now()));

        setAnimation(position, holder.getParentLayout());

        ComponentLookup.getComponent(activity)
                .load(feedItem.getActivityActor().getPhotoUrl())
                .apply(imageOptions.dontTransform())
                .into(holder.getUserPic());
    }

    /**
     * Fills an album row. The whole row opens the album, the more button stores the position for
     * albumMoreListener, and the shuffle view starts playAlbum with the id parsed as an int. The
     * description text depends on whether the entry is a release or a fanned album.
     */
    private void bindAlbumHolder(AlbumFeedViewHolder holder, int position) {

        final PortalUserActivityInfoDto feedItem = items.get(position);

        // Tapping the row goes through openAlbum, which refuses in offline mode.
        holder.getParentLayout().setOnClickListener(v -> openAlbum(feedItem));
        holder.getMoreOptionsButton().setTag(position);
        holder.getMoreOptionsButton().setOnClickListener(albumMoreListener);

        // A non-numeric album id throws in parseInt, is caught and printed, and nothing plays.
        holder.getShufflePlayView().setOnClickListener(v -> {
            try {
                playAlbum(Integer.parseInt(feedItem.getActivityObject().getId()));
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        });

        // Any type other than the two album types leaves the description empty.
        String fanOfText = "";
        if (feedItem.getType().equals(FeedActivityType.TYPE_SERVICE_RELEASE_READY))
            fanOfText = activity.getString(R.string.boughtAlbum);
        if (feedItem.getType().equals(FeedActivityType.TYPE_FAN_ALBUM))
            fanOfText = activity.getString(R.string.addedAlbum);

        // The cover is made square at coverSize on every bind by editing the existing layout
        // params in place.
        holder.getAlbumCover().getLayoutParams().width = coverSize;
        holder.getAlbumCover().getLayoutParams().height = coverSize;

        holder.getFanOfText().setText(fanOfText);
        holder.getActorNameText().setText(feedItem.getActivityActor().getName());
        holder.getUserPic().setOnClickListener(v -> openUserProfile(feedItem));
        holder.getActorNameText().setOnClickListener(v -> openUserProfile(feedItem));
        holder.getArtistTitleText().setText(((ActivityInfoAlbum) feedItem.getActivityObject()).getArtistName());
        holder.getArtistTitleText().setOnClickListener(v -> {
            if (userSettings.isOffline()) {
                CustomToastFactory.createCustomToast(activity, activity.getString(R.string.actionNotAvailableInOfflineMode), Toast.LENGTH_LONG).show();
                return;
            }

            NavigationHelper.startArtistActivity(activity, Integer.valueOf(((ActivityInfoAlbum) feedItem.getActivityObject()).getArtistId()), ((ActivityInfoAlbum) feedItem.getActivityObject()).getArtistName(), false);
        });
        // A long press shows the full artist name in a toast and reports the event as handled. A
        // failure returns false.
        holder.getArtistTitleText().setOnLongClickListener(v -> {
            try {
                CustomToastFactory.createCustomToast(activity, ((ActivityInfoAlbum) feedItem.getActivityObject()).getArtistName(), Toast.LENGTH_SHORT).show();
                return true;
            } catch (Exception ex) {
                ex.printStackTrace();
                return false;
            }
        });
        // The relative time is recomputed on every bind.
        holder.getHoursAgoText().setText(formatRelativeTime(feedItem.getActivityDate(), TimeUtils.now()));
        holder.getAlbumNameText().setText(feedItem.getActivityObject().getName());

        setAnimation(position, holder.getParentLayout());

        ComponentLookup.getComponent(activity)
                .load(feedItem.getActivityActor().getPhotoUrl())
                .apply(imageOptions.dontTransform())
                .into(holder.getUserPic());

        // The album cover uses its own options with the album placeholder and a cross-fade. The
        // avatar uses the shared imageOptions.
        ComponentLookup.getComponent(activity)
                .load(feedItem.getActivityObject().getPhotoUrl())
                .apply(new RequestOptions()
                        .dontAnimate()
                        .placeholder(ArtworkDefaults.getAlbumPlaceholder(activity))
                        .diskCacheStrategy(DiskCacheStrategy.DATA))
                .transition(DrawableTransitionOptions.withCrossFade())
                .into(holder.getAlbumCover());

    }

    /**
     * Fills a track row. The position tags on the more button and the like toggle are refreshed on
     * every bind, so the shared listeners read the current row. The actions view and the play
     * button both start playTrackFromFeed.
     */
    private void bindTrackHolder(TrackFeedViewHolder holder, int position) {
        final PortalUserActivityInfoDto feedItem = items.get(position);
        final ActivityInfoTrack track = (ActivityInfoTrack) feedItem.getActivityObject();

        // The tag is set before the listener, and both are set again on every bind because holders
        // are recycled.
        holder.getMoreOptionsButton().setTag(position);
        holder.getMoreOptionsButton().setOnClickListener(trackMoreListener);
        // Both views start playback of this entry, with no store lookup.
        holder.getActionsView().setOnClickListener(v -> playTrackFromFeed(feedItem));
        holder.getPlayButton().setOnClickListener(v -> playTrackFromFeed(feedItem));
        holder.getLikeToggle().setTag(position);
        holder.getLikeToggle().setOnClickListener(trackLikeListener);
        holder.getUserPic().setOnClickListener(v -> openUserProfile(feedItem));
        holder.getArtistTitleText().setOnClickListener(v -> {
            if (userSettings.isOffline()) {
                CustomToastFactory.createCustomToast(activity, activity.getString(R.string.actionNotAvailableInOfflineMode), Toast.LENGTH_LONG).show();
                return;
            }

            NavigationHelper.startArtistActivity(activity, Integer.valueOf(((ActivityInfoTrack) feedItem.getActivityObject()).getArtistId()),
                    ((ActivityInfoTrack) feedItem.getActivityObject()).getArtistName(), false);
        });
        holder.getArtistTitleText().setOnLongClickListener(v -> {
            try {
                CustomToastFactory.createCustomToast(activity, ((ActivityInfoTrack) feedItem.getActivityObject()).getArtistName(), Toast.LENGTH_SHORT).show();
                return true;
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return false;
        });
        holder.getActorNameText().setOnClickListener(v -> openUserProfile(feedItem));
        // The like toggle follows the feed object's fan flag, which trackLikeListener and
        // trackMenuListener change in place.
        holder.getLikeToggle().setChecked(feedItem.getActivityObject().getViewerIsFan());

        String fanOfText = "";
        // Each track type sets the visibility of both the like toggle and the play button, so a
        // recycled holder never keeps another type's state. Listened and bought tracks show play;
        // fanned tracks show the like toggle.
        if (feedItem.getType().equals(FeedActivityType.TYPE_MUSIC_LISTENS)) {
            fanOfText = activity.getString(R.string.listened);
            holder.getLikeToggle().setVisibility(View.GONE);
            holder.getPlayButton().setVisibility(View.VISIBLE);
        }

        if (feedItem.getType().equals(FeedActivityType.TYPE_SERVICE_TRACK_READY)) {
            fanOfText = activity.getString(R.string.boughtTrack);
            holder.getLikeToggle().setVisibility(View.GONE);
            holder.getPlayButton().setVisibility(View.VISIBLE);
        }

        if (feedItem.getType().equals(FeedActivityType.TYPE_FAN_TRACK)) {
            fanOfText = activity.getString(R.string.favoredTrack);
            holder.getLikeToggle().setVisibility(View.VISIBLE);
            holder.getPlayButton().setVisibility(View.GONE);
        }

        holder.getFanOfText().setText(fanOfText);

        holder.getHoursAgoText().setText(formatRelativeTime(feedItem.getActivityDate(), TimeUtils.now()));

        holder.getActorNameText().setText(feedItem.getActivityActor().getName());
        holder.getArtistTitleText().setText(track.getArtistName());
        holder.getArtistNameText().setText(track.getArtistName());
        holder.getTrackNameText().setText(feedItem.getActivityObject().getName());

        setAnimation(position, holder.getParentLayout());

        ComponentLookup.getComponent(activity)
                .load(feedItem.getActivityActor().getPhotoUrl())
                .apply(imageOptions.dontTransform())
                .into(holder.getUserPic());

        // Track artwork uses the large photo URL, while album and artist rows use the regular one.
        ComponentLookup.getComponent(activity)
                .load(feedItem.getActivityObject().getLargePhotoUrl())
                .apply(new RequestOptions()
                        .dontAnimate()
                        .placeholder(ArtworkDefaults.getTrackPlaceholder(activity))
                        .diskCacheStrategy(DiskCacheStrategy.DATA))
                .transition(DrawableTransitionOptions.withCrossFade())
                .into(holder.getTrackCover());
    }

    /**
     * Fills an artist row. Clicks on the row and on the title both open the artist. The follow
     * toggle stores the position for artistFollowListener and is checked from the object's fan
     * flag.
     */
    private void bindArtistHolder(ArtistFeedViewHolder holder, final int position) {

        final PortalUserActivityInfoDto feedItem = items.get(position);

        // Tapping the row goes through openArtist, which refuses in offline mode.
        holder.getParentLayout().setOnClickListener(v -> openArtist(feedItem));
        holder.getFanOfText().setText(activity.getString(R.string.follow));
        holder.getHoursAgoText().setText(formatRelativeTime(feedItem.getActivityDate(), TimeUtils.now()));

        holder.getActorNameText().setText(feedItem.getActivityActor().getName());
        holder.getUserPic().setOnClickListener(v -> openUserProfile(feedItem));
        holder.getActorNameText().setOnClickListener(v -> openUserProfile(feedItem));

        holder.getArtistTitleText().setText(feedItem.getActivityObject().getName());
        holder.getArtistTitleText().setOnClickListener(v -> {
            if (userSettings.isOffline()) {
                CustomToastFactory.createCustomToast(activity, activity.getString(R.string.actionNotAvailableInOfflineMode), Toast.LENGTH_LONG).show();
                return;
            }

            NavigationHelper.startArtistActivity(activity, Integer.valueOf(feedItem.getActivityObject().getId()).intValue(), feedItem.getActivityObject().getName(), false);
        });
        holder.getArtistTitleText().setOnLongClickListener(v -> {
            try {
                CustomToastFactory.createCustomToast(activity, feedItem.getActivityObject().getName(), Toast.LENGTH_SHORT).show();

                return true;

            } catch (Exception e) {

                e.printStackTrace();
            }
            return false;
        });

        // The listener reads the tag only when clicked, so setting it after the listener is
        // enough.
        holder.getFollowArtistButton().setOnClickListener(artistFollowListener);
        holder.getFollowArtistButton().setTag(position);
        holder.getFollowArtistButton().setChecked(feedItem.getActivityObject().getViewerIsFan());

        setAnimation(position, holder.getParentLayout());

        ComponentLookup.getComponent(activity)
                .load(feedItem.getActivityActor().getPhotoUrl())
                .apply(imageOptions.dontTransform())
                .into(holder.getUserPic());

        // The same photo URL feeds both the cover and the background, each with different options.
        ComponentLookup.getComponent(activity)
                .load(feedItem.getActivityObject().getPhotoUrl())
                .apply(imageOptions.dontTransform())
                .into(holder.getArtistCover());

        ComponentLookup.getComponent(activity)
                .load(feedItem.getActivityObject().getPhotoUrl())
                .apply(new RequestOptions()
                                .dontAnimate()
                                .placeholder(ArtworkDefaults.getArtistBackground(activity))
                                .diskCacheStrategy(DiskCacheStrategy.DATA)
                )
                .transition(DrawableTransitionOptions.withCrossFade())
                .into(holder.getArtistBackground());

        // The cover and background are made square at coverSize. The mask gets only the height and
        // keeps its own width.
        holder.getArtistCover().getLayoutParams().width = coverSize;
        holder.getArtistCover().getLayoutParams().height = coverSize;

        holder.getArtistBackground().getLayoutParams().width = coverSize;
        holder.getArtistBackground().getLayoutParams().height = coverSize;

        holder.getBackgroundMask().getLayoutParams().height = coverSize;

    }

    /**
     * Fills a playlist row. The play view builds a MobilePlaylist from the feed fields with
     * duration 0 and passes it to playPlaylist, and it refuses in offline mode. The more button
     * stores the position for playlistMoreListener, and the photo opens the playlist page.
     */
    private void bindPlaylistHolder(PlaylistFeedViewHolder holder, final int position) {

        final PortalUserActivityInfoDto feedItem = items.get(position);

        holder.getPlaylistPlay().setOnClickListener(v -> {
            if (userSettings.isOffline()) {
                CustomToastFactory.createCustomToast(activity, activity.getString(R.string.actionNotAvailableInOfflineMode), Toast.LENGTH_LONG).show();
                return;
            }

            MobilePlaylist mPlaylist = new MobilePlaylist();

            // The feed object id is taken as the playlist UUID; a malformed id throws inside the
            // click handler.
            mPlaylist.setPlaylistId(UUID.fromString(feedItem.getActivityObject().getId()));
            mPlaylist.setName(feedItem.getActivityObject().getName());
            mPlaylist.setFanned(feedItem.getActivityObject().getViewerIsFan());
            mPlaylist.setIsOwner(false);

            // The owner id comes from the playlist-specific feed object, so this cast needs a
            // playlist entry.
            mPlaylist.setOwnerId(UUID.fromString(((ActivityInfoPlaylist) feedItem.getActivityObject()).getOwnerId()));
            mPlaylist.setOwnerNickName(((ActivityInfoPlaylist) feedItem.getActivityObject()).getName());
            mPlaylist.setOwnerNickName("");
            mPlaylist.setDateUpdated(TimeUtils.utcNow());

            mPlaylist.setDuration(0);
            playPlaylist(mPlaylist);
            // The mini player is shown right after loading starts, before any track is known to
            // play.
            fragmentListener.onShowHideMiniPlayer(true);
        });

        // The listener is shared across rows; the tag set next tells it which row was clicked.
        holder.getMoreOptionsButton().setOnClickListener(playlistMoreListener);
        holder.getMoreOptionsButton().setTag(position);
        holder.getPlaylistPhoto().setOnClickListener(v -> openPlaylist(feedItem));

        holder.getPlaylistPhoto().getLayoutParams().width = coverSize;
        holder.getPlaylistPhoto().getLayoutParams().height = coverSize;

        holder.getActorNameText().setText(feedItem.getActivityActor().getName());
        holder.getUserPic().setOnClickListener(v -> openUserProfile(feedItem));
        holder.getActorNameText().setOnClickListener(v -> openUserProfile(feedItem));

        // Only creation and fan entries get a description. Any other type leaves it empty.
        String fanOfText = "";
        if (feedItem.getType().equals(FeedActivityType.TYPE_MUSIC_PLAYLIST_CREATE))
            fanOfText = activity.getString(R.string.created);
        if (feedItem.getType().equals(FeedActivityType.TYPE_FAN_PLAYLIST))
            fanOfText = activity.getString(R.string.addedPlaylist);
        holder.getFanOfText().setText(fanOfText);

        holder.getHoursAgoText().setText(formatRelativeTime(feedItem.getActivityDate(), TimeUtils.now()));
        holder.getPlaylistNameText().setText(feedItem.getActivityObject().getName());

        setAnimation(position, holder.getParentLayout());

        // The avatar here uses the shared imageOptions with a cross-fade rather than dontTransform
        // as the other rows do.
        ComponentLookup.getComponent(activity)
                .load(feedItem.getActivityActor().getPhotoUrl())
                .apply(imageOptions)
                .transition(DrawableTransitionOptions.withCrossFade())
                .into(holder.getUserPic());

        // The playlist artwork uses the playlist placeholder, with false as its second argument.
        ComponentLookup.getComponent(activity)
                .load(feedItem.getActivityObject().getPhotoUrl())
                .apply(new RequestOptions()
                        .dontAnimate()
                        .placeholder(ArtworkDefaults.getPlaylistPlaceholder(activity, false))
                        .diskCacheStrategy(DiskCacheStrategy.DATA))
                .transition(DrawableTransitionOptions.withCrossFade())
                .into(holder.getPlaylistPhoto());

    }

}
