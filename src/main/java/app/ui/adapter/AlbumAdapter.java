/*
 * Shows albums in a grid of RelatedAlbumView cells, each with the album name, artist and a square
 * cover loaded through the image request component. The adapter's position is stored as an Integer
 * tag on each cover and menu button, and the click listeners read it back to find the album. A
 * cover tap opens the album screen. A menu tap counts the album's downloads from the music DAL and
 * shows a bottom sheet. The chosen action loads the album's tracks in the background before it
 * acts on them. The filter reloads albums from the DAL and replaces the albums list, which
 * getCount, getItem and the listeners all read.
 */
package app.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.Toast;

import com.fendavex.music.R;
import com.fendavex.music.activities.FendavexAsynTask;
import com.fendavex.music.activities.artist_section.ArtistActivity;
import com.fendavex.music.activities.masterbase.IBaseFragmentListener;
import com.fendavex.music.activities.masterbase.PostLogedInActivity;
import com.fendavex.music.activities.mymusic_section.MyMusicActivity;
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
import com.fendavex.music.common.menu.MenuDisplay;
import com.fendavex.music.common.menu.MenuEvent;
import com.fendavex.music.common.menu.OnMenuClickListener;
import com.fendavex.music.common.share.ShareLinks;
import com.fendavex.music.controls.RelatedAlbumView;
import com.music.shared.ApplicationContextFactory;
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
import com.music.shared.model.application.GenreInfo;
import com.music.shared.model.application.TrackModel;
import com.music.shared.model.service.common.AjaxResult;
import com.music.shared.model.service.common.ModuleType;
import com.music.shared.model.service.musicstore.MobileAlbum;
import com.music.shared.model.service.musicstore.MobileFullTrack;
import com.music.shared.services.StoreService;
import com.music.shared.settings.IUserSettings;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Album grid. A cover tap opens the album; the menu button opens a bottom sheet whose action runs
 * through an FendavexAsynTask. The filter constraint is a genre id.
 */
public class AlbumAdapter extends TypedBaseAdapter<AlbumModel> implements Filterable {
    /**
     * Backing list for every position lookup. AlbumFilter.publishResults replaces it, and the fan
     * toggle removes entries from it, so positions stored in view tags refer to whichever list is
     * current.
     */
    public List<AlbumModel> albums;
    private Activity activity;
    private RequestOptions imageOptions;
    private static final IUserSettings userSettings = Factory.get(IUserSettings.class);
    private static final IMusicDataDal musicDataDal = Factory.get(IMusicDataDal.class);

    private IBaseFragmentListener listener;
    /**
     * Static, so one counter is shared by every AlbumAdapter instance. Each cover click increments
     * it and decrements it in finally, so it returns to zero after every click.
     */
    private static AtomicInteger clickGuard = new AtomicInteger(0);
    /**
     * Passed to AlbumMenuBuilder.getAlbumMenuItems with each menu. It is 2 when built by
     * MyMusicActivity, 1 by ArtistActivity and 0 for any other activity.
     */
    private int source=0;

    /**
     * The activity must be a PostLogedInActivity for the menu actions to work, because the
     * callbacks cast it to that type. The list is kept by reference, not copied.
     */
    public AlbumAdapter(Activity act, List<AlbumModel> data, IBaseFragmentListener listener) {
        this.activity = act;
        this.albums = data;
        Helpers.init((Context) act);
        this.listener = listener;
        if (act instanceof MyMusicActivity)
        source=2;
        else if (act instanceof ArtistActivity)
            source=1;

        // Built once and reused for every cell, so all covers share the same crop, placeholder and
        // DATA disk cache strategy.
        this.imageOptions = new RequestOptions()
                .centerCrop()
                .placeholder(ArtworkDefaults.getAlbumPlaceholder(activity))
                .diskCacheStrategy(DiskCacheStrategy.DATA);
    }

    @Override
    public int getCount() {
        return albums.size();
    }

    @Override
    public AlbumModel getItem(int position) {
        return albums.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }



    /**
     * Each call returns a new AlbumFilter, which works on this adapter's albums field.
     */
    @Override
    public Filter getFilter() {
        return new AlbumFilter();
    }

    /**
     * Cells are recycled. The name, artist, size, image, listeners and position tags are all set
     * again on every call, so a reused view never keeps another album's data or position.
     */
    public View getView(final int position, View convertView, ViewGroup parent) {
        final AlbumModel album = getItem(position);
        SoftReference<RelatedAlbumView> softConv;
        if (convertView == null) {
            softConv = new SoftReference<>(
                    new RelatedAlbumView(activity.getApplicationContext()));
            convertView = softConv.get();

        } else
            softConv = new SoftReference<>((RelatedAlbumView) convertView);

        softConv.get().setAlbumName(album.getAlbumInfo().getAlbumName());
        softConv.get().setArtistName(album.getAlbumInfo().getArtistName());
        softConv.get().getAlbumCover().setOnClickListener(coverClickListener);
        // Height and width use the same expression, so covers are square and half the screen width
        // minus a density-scaled margin. For example, a 1080-pixel-wide screen gives 540 minus
        // scaleRound(density, 10).
        softConv.get().getAlbumCover().getLayoutParams().height=  (Helpers.getScreenWidth(activity) / 2) - com.music.shared.auxilliary.Utils.scaleRound(activity.getResources().getDisplayMetrics().density, 10);
        softConv.get().getAlbumCover().getLayoutParams().width= Helpers.getScreenWidth(activity) / 2 - com.music.shared.auxilliary.Utils.scaleRound(activity.getResources().getDisplayMetrics().density,10);
        ComponentLookup.getComponent(activity).load(album.getAlbumInfo().getAlbumLargePhoto()).apply(imageOptions).transition(DrawableTransitionOptions.withCrossFade()).into(softConv.get().getAlbumCover());
        // The position tags on the menu button and the cover are how contextMenuListener and
        // coverClickListener find the album.
        softConv.get().getContextMenuButton().setTag(Integer.valueOf(position));
        softConv.get().getContextMenuButton().setOnClickListener(contextMenuListener);
        softConv.get().getAlbumCover().setTag(Integer.valueOf(position));
        return convertView;
    }

    /**
     * Opens the tapped album. In offline mode it only does so if the album has offline tracks, and
     * otherwise shows a toast.
     */
    private View.OnClickListener coverClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try {
                // ignore clicks while another cover click is being handled
                if (clickGuard.getAndIncrement() > 0)
                    return;

                if (v == null)
                    return;

                // Any missing tag or failed cast is caught below, and the finally block still
                // decrements the guard.
                int position = ((Integer) v.getTag()).intValue();
                AlbumModel item = getItem(position);
                // In offline mode, an album whose offline track count is 0 only shows the
                // albumNotAvailableInOfflineMode toast and never opens.
                if (userSettings.isOffline() && item.getNumberOfOfflineTracks()==0) {
                    CustomToastFactory.createCustomToast(AlbumAdapter.this.activity,
                            Factory.get(ApplicationContextFactory.class).appContext
                                    .getString(
                                            R.string.albumNotAvailableInOfflineMode),
                            Toast.LENGTH_LONG).show();
                    return;
                }
                NavigationHelper.startAlbumActivity(activity, item.getAlbumInfo().getAlbumId(), item.getAlbumInfo().getAlbumName(), false);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // Also runs on the early returns above, including the guard's own rejection, which
                // keeps the increments and decrements balanced.
                clickGuard.getAndDecrement();
            }
        }
    };

    /**
     * Builds the album's bottom sheet. The menu items depend on the album, the download counts
     * computed here and the source value.
     */
    private View.OnClickListener contextMenuListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            try {
                if (v == null || v.getTag() == null)
                    return;

                int position = ((Integer) v.getTag()).intValue();
                AlbumModel trackAlbum = getItem(position);
                if (trackAlbum == null)
                    return;
                AlbumOfflineInfo info=new AlbumOfflineInfo();
                // The requested count comes straight from the DAL. The offline count below is
                // computed from the album's download records.
                info.setNumberOfOfflineRequestedTracks(musicDataDal.getOfflineTrackCountForAlbum(trackAlbum.getAlbumInfo().getAlbumId()));
                int offCount =0;
                List <DownloadDTO> infos = musicDataDal.getAlbumDownloads(trackAlbum.getAlbumInfo().getAlbumId());
                if (infos!=null)
                for (DownloadDTO download:infos)
                {
                   // Counts records whose status is not Inactive and whose getIsmp3() is 0. For
                   // example, records with statuses Inactive, active and active, of which one has
                   // getIsmp3() of 1, give a count of 1.
                   if (download.getStatus()!=DownloadStatus.Inactive && download.getIsmp3()==0) offCount++;
                }
                info.setNumberOfOfflineTracks(offCount);
                MenuDisplay tr= new BottomSheetMenu<AlbumModel>(activity,new AlbumMenuBuilder().getAlbumMenuItems(trackAlbum,info,AlbumAdapter.this.source),trackAlbum);
                tr.setListener(menuClickListener);
                // The position and album passed here come back in the MenuEvent that
                // menuClickListener receives.
                tr.show(position,trackAlbum);

            } catch (Exception e) {
                e.printStackTrace();

            }
        }
    };

    /**
     * Runs a chosen album action in two steps: a background step fetches the album's tracks if
     * needed, then a result callback performs the action with them.
     */
    private OnMenuClickListener menuClickListener = new OnMenuClickListener() {
        @Override
        public void Click(MenuEvent e) {
            try {

                final int position = e.getPosition();
                final AlbumModel album = (AlbumModel)e.getItem();
                // Matched by the item's title text, compared case-insensitively. A temporary
                // session gets the temp-user dialog and returns before progress starts, so no task
                // runs.
                if (e.getMenuItem().getTitle().toString().equalsIgnoreCase(activity.getString(R.string.ctxGetOffline))
                        && userSettings.getSecureSession().isTemporary()) {
                    ((PostLogedInActivity) activity).getTempUserDialog().show();
                    return;
                }
                // On API 14 and above the selected item comes from getSelectedMenuItem, and below
                // that from getMenuItem. Its item id is used as an index into
                // AlbumAction.values(), so menu ids must equal the action ordinals.
                final int selectedItem = (Build.VERSION.SDK_INT >= 14 ? e.getSelectedMenuItem() : e.getMenuItem()).getItemId();
                final AlbumAction action = AlbumAction.values()[selectedItem];
                // Progress starts here. The result callback, the Exception callback and the final
                // Action0 each call onStopProgress.
                listener.onStartProgress();
                new FendavexAsynTask<>(new Func0<List<TrackModel>>() {
                    @Override
                    public List<TrackModel> call() {
                        try {
                            // GotoArtist, Fan and UnFan make no network call. Every other action,
                            // Share included, fetches the album details from StoreService.
                            if (action!=AlbumAction.GotoArtist && action!=AlbumAction.Fan && action!=AlbumAction.UnFan)
                            {
                                AjaxResult<MobileAlbum> response = new StoreService().getAlbumDetails(album.getAlbumInfo().getAlbumId());
                                if (response != null && !response.hasError() && response.getResult() != null) {
                                    // Each track is passed through createTrackModel. If one
                                    // throws, the exception is rethrown, the whole mapping stops,
                                    // and the outer catch passes the failure on.
                                    return new Utils<MobileFullTrack, TrackModel>().map(response.getResult().toFullTrackList(),
                                            new Func1<MobileFullTrack, TrackModel>() {
                                                @Override
                                                public TrackModel call(MobileFullTrack obj) {
                                                    try {

                                                        return musicDataDal.createTrackModel(
                                                                obj, null);
                                                    } catch (Exception e) {
                                                        e.printStackTrace();
                                                        throw e;
                                                    }
                                                }
                                            });
                                }
                                // Reached when the response is null, reports an error or has no
                                // result. The catch below then decides whether the action fails.
                                throw new RuntimeException("Album details unavailable");
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                            // Only Share tolerates a failed fetch, because it needs just the album
                            // info. It continues with an empty list. Every other action gets the
                            // exception rethrown, wrapped in a RuntimeException.
                            if (action != AlbumAction.Share)
                                throw new RuntimeException(ex);
                        }
                        // Actions that need no tracks end here. The action
                        // callback then gets an empty list, not null.
                        return new Vector<TrackModel>();
                    }

                }, new Action1<List<TrackModel>>() {
                    @Override
                    public void call(List<TrackModel> tracks) {
                        // Progress stops before the switch, so the early returns inside the cases
                        // leave no spinner running.
                        listener.onStopProgress();
                        try {
                            // A counter shared by the cases. Each case that uses it counts from
                            // zero once, because only one case runs per call.
                            int tmp=0;
                            switch (action) {
                                case AddToQueue: {
                                    new PlayActions().playTrackList((PostLogedInActivity)activity,tracks,false, true, "album",false,null);
                                    break;
                                }

                                case PlayAlbum: {
                                    new PlayActions().playTrackList((PostLogedInActivity)activity,tracks,true,true,"",false,null);
                                    listener.onShowHideMiniPlayer(true);
                                    break;
                                }
                                case GetOffline: {
                                    // In offline mode GetOffline only shows the
                                    // nonAvailableInOfflineMode toast, with toast duration 0,
                                    // which is Toast.LENGTH_SHORT.
                                    if (userSettings.isOffline()) {
                                        CustomToastFactory.createCustomToast(activity,
                                                activity.getString(R.string.nonAvailableInOfflineMode), 0).show();
                                        return;
                                    }
                                    // Downloads go ahead when the device is not on a mobile
                                    // connection, or when mobile downloads are allowed. Otherwise
                                    // the downloadOnlyOnWifiMsg toast appears with duration 1,
                                    // which is Toast.LENGTH_LONG.
                                    if (!userSettings.isMobileConnected() || userSettings.isMobileDownloadAllowed()) {
                                    if (!userSettings.isEqualizerEnabled()){
                                        ((PostLogedInActivity) activity).showGetOfflineDialog();
                                    } else if (tracks != null && tracks.size() > 0) {
                                            // When downloadTracks returns 0, the
                                            // notificationTxtPlayer2 toast is posted through
                                            // runOnUiThread.
                                            if (new DownloadActions().downloadTracks(tracks, false)==0)
                                                activity.runOnUiThread(() -> CustomToastFactory.createCustomToast(activity, activity.getString(R.string.notificationTxtPlayer2), Toast.LENGTH_LONG).show());
                                        notifyDataSetChanged();
                                        // The album's offline count becomes the number of
                                        // non-preview tracks. For example, 12 tracks of which 2
                                        // are previews store 10.
                                        for (TrackModel track : tracks)
                                            if (track.getDownloadInfo().getIsPreview()==0) tmp++;
                                        album.setNumberOfOfflineTracks(tmp);
                                    }
                                    }
                                    else
                                        CustomToastFactory.createCustomToast(activity,activity.getString(R.string.downloadOnlyOnWifiMsg),1).show();
                                    break;
                                }
                                case UndoOffline: {
                                    // An empty track list ends the action silently. Progress has
                                    // already been stopped above.
                                    if (tracks == null || tracks.size() == 0)
                                    return;

                                    // After unsynchronize the count is set to 0, whatever each
                                    // track's state was.
                                    new DownloadActions().unsynchronize(tracks);
                                    notifyDataSetChanged();
                                    album.setNumberOfOfflineTracks(0L);
                                    break;
                                }
                                case CancelOffline: {
                                    if (tracks == null || tracks.size() == 0)
                                        return;
                                    new DownloadActions().unsynchronizeIncomplete(tracks);
                                    notifyDataSetChanged();
                                    for (TrackModel track : tracks)
                                        if (track.getDownloadInfo().getIsOffline()==1)  tmp++;
                                    album.setNumberOfOfflineTracks(tmp);
                                    break;
                                }
                                case AddToPlaylist: {
                                    if (tracks == null || tracks.size() == 0)
                                        return;

                                    new PlaylistActions().addToPlaylistDialog((PostLogedInActivity) activity, tracks, album.getAlbumInfo());

                                    break;
                                }
                                case Fan:
                                case UnFan: {
                                    // Same temporary-session rule as GetOffline. The dialog is
                                    // shown and no fan change is made.
                                    if (userSettings.getSecureSession().isTemporary()) {
                                        ((PostLogedInActivity) activity).getTempUserDialog().show();
                                        return; // cannot fan
                                    }

                                    try {
                                        // Reads the item at the event position again into a local
                                        // that hides the outer album. A null item ends the case
                                        // without a change.
                                        AlbumModel album = getItem(position);
                                        if (album == null)
                                            return;

                                        String toastMessage;
                                        // The direction depends on the album's isUserFan flag, not
                                        // on whether Fan or UnFan was chosen. A fan is removed,
                                        // and the album is also taken out of the list, so the grid
                                        // shrinks after notifyDataSetChanged. A non-fan is added
                                        // and stays in the list.
                                        if (album.getAlbumInfo().getIsUserFan()) {
                                            (new SocialFanActions()).removeFan(album.getAlbumInfo().getAlbumId(),
                                                    ModuleType.AC_MusicStore_Album, activity);
                                            album.getAlbumInfo().setIsUserFan(false);
                                            toastMessage = activity.getString(R.string.albumRemovedFromCollection);
                                            AlbumAdapter.this.albums.remove(position);
                                        } else {
                                            (new SocialFanActions()).addFan(album.getAlbumInfo().getAlbumId(),
                                                    ModuleType.AC_MusicStore_Album, activity);
                                            album.getAlbumInfo().setIsUserFan(true);
                                            toastMessage = activity.getString(R.string.albumAddedToCollection);
                                        }
                                        if (!com.music.shared.auxilliary.Utils.isNullOrEmpty(toastMessage)) {
                                            CustomToastFactory.createCustomToast(activity, toastMessage, 0).show();
                                        }
                                        notifyDataSetChanged();
                                    } catch (Exception ex) {

                                        ex.printStackTrace();
                                    }
                                    break;
                                }
                                case Share: {
                                        // The message joins the listening_to_album text, the album
                                        // name in single quotes and the album link, with two
                                        // spaces before the link. For example: listening-text
                                        // 'Name'  link.
                                        if (activity!= null)
                                        ((PostLogedInActivity) activity).onShare(String.format("%s '%s'  %s",
                                                    activity.getResources().getString(R.string.listening_to_album),
                                                album.getAlbumInfo().getAlbumName(),
                                                ShareLinks.albumLink(album.getAlbumInfo().getAlbumId(),album.getAlbumInfo().getAlbumName())
                                            ));
                                    break;
                                }
                                 case GotoArtist: {
                                     NavigationHelper.startArtistActivity(activity, album.getAlbumInfo().getArtistId(), album.getAlbumInfo().getArtistName(), false);
                                     break;
                                 }

                                // Every AlbumAction without a case above ends here and shows a
                                // short literal toast.
                                default: {
                                    CustomToastFactory.createCustomToast(activity, "Not implemented", 0).show();

                                    break;
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, new Action1<Exception>() {
                    @Override
                    public void call(Exception p1) {
                        // Receives the failures rethrown by the background step. It stops progress
                        // and posts the generalError toast on the UI thread.
                        listener.onStopProgress();
                        activity.runOnUiThread(() -> CustomToastFactory.createCustomToast(activity,
                                activity.getString(R.string.generalError), 0).show());
                    }
                }, new Action0() {
                    @Override
                    public void call() {
                        // A fourth callback that also stops progress.
                        listener.onStopProgress();
                    }
                }).execute();

            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    };

    // inner filter class
    private class AlbumFilter extends Filter {
        /**
         * Every call reloads albums from the DAL: downloaded albums only while roaming, otherwise
         * all albums. The constraint is then applied to the reloaded list.
         */
        protected FilterResults performFiltering(CharSequence prefix) {
            // The album list is reloaded on every call, so the previous filter result is never the
            // input. Offline mode uses downloaded albums, and any other mode uses the user's
            // albums.
            try {
                List<AlbumModel> loaded;
                if (userSettings.isOffline())
                    loaded = musicDataDal.getDownloadedAlbums();
                else
                    loaded = musicDataDal.getMyAlbums();

                // A null or empty reload, or an empty constraint, falls through to return null.
                // publishResults then leaves the current albums unchanged.
                if (loaded != null && loaded.size() > 0 && prefix != null
                        && prefix.length() > 0) {
                    List<AlbumModel> temp = new ArrayList<>();
                    // A non-numeric constraint throws NumberFormatException, which is caught, so
                    // null is returned. A constraint of "7" keeps the albums that have a genre
                    // with id 7.
                    int categoryId = Integer.parseInt(prefix.toString());
                    FilterResults result = new FilterResults();
                    if (categoryId == 0) { // 0 selects every album
                        temp = loaded;
                    } else {
                        for (AlbumModel album : loaded) {
                            // Albums with null or empty genres never match a non-zero id.
                            if (album.getAlbumInfo().getGenres() == null || album.getAlbumInfo()
                                    .getGenres().length <= 0)
                                continue;

                            GenreInfo[] info = album.getAlbumInfo().getGenres();

                            // The break adds each album at most once, even if a genre id appears
                            // twice in its array.
                            for (GenreInfo category : info)
                                if (category.getGenreId() == categoryId) {
                                    temp.add(album);
                                    break;
                                }
                        }
                    }

                    result.count = temp.size();
                    result.values = temp;
                    return result;
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            // Also returned after any exception, which publishResults treats as no change.
            return null;

        }

        @Override
        protected void publishResults(CharSequence constraint,
                                      FilterResults results) {
            try {
                // A null result or null values leaves the list and the display as they are.
                if (results == null || results.values == null)
                    return;

                // The list reference is replaced, so getCount and getItem read the filtered list.
                // For id 0 this is the DAL's own returned list.
                albums = (List<AlbumModel>) results.values;
                AlbumAdapter.this.notifyDataSetChanged();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }
}
