/*
 * Keeps the local music store (IMusicDataDal) in step with the library, social and store services.
 * Two methods push queued offline fan and playlist actions to the server and delete each queued
 * action once the server accepts it. The others pull genres, fanned tracks, playlists and liked
 * tracks into the local store. Every method except syncFavorites first checks for a non-empty user
 * id and online mode, and returns true without doing anything otherwise. Changes are reported
 * through the static listener maps, which all instances share, and exceptions are caught so
 * callers only see a true or false result.
 */
package com.fendavex.music.common;

import com.music.shared.Utils.TimeUtils;
import com.music.shared.auxilliary.EmptyUUID;
import com.music.shared.dal.DatabaseHandler;
import com.music.shared.dal.IMusicDataDal;
import com.music.shared.delegates.Action1;
import com.music.shared.delegates.Func1;
import com.music.shared.ioc.Factory;
import com.music.shared.lists.Utils;
import com.music.shared.logging.ILogger;
import com.music.shared.logging.ILoggerFactory;
import com.music.shared.model.DownloadDTO;
import com.music.shared.model.FanOfflineAction;
import com.music.shared.model.PlaylistOfflineAction;
import com.music.shared.model.application.GenreInfo;
import com.music.shared.model.application.PlaylistModel;
import com.music.shared.model.application.TrackModel;
import com.music.shared.model.application.TrackWithDateAdded;
import com.music.shared.model.service.common.AjaxResult;
import com.music.shared.model.service.common.MobilePager;
import com.music.shared.model.service.library.MobilePlaylist;
import com.music.shared.model.service.library.MobilePlaylistTrack;
import com.music.shared.model.service.library.MobilePlaylistWithItems;
import com.music.shared.model.service.musicstore.MobileFullTrack;
import com.music.shared.model.service.musicstore.MobileTrack;
import com.music.shared.services.LibraryService;
import com.music.shared.services.SocialService;
import com.music.shared.services.StoreService;
import com.music.shared.settings.IUserSettings;
import com.music.shared.settings.UserSettings;

import java.io.UncheckedIOException;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class DataCacheManager {

    /**
     * Shared by all instances and created once in the static initializer, so Factory must already
     * resolve ILoggerFactory when the class is first loaded.
     */
    protected static ILogger log;
    /**
     * Callbacks keyed by a caller-chosen string. syncPlaylists calls each of them with the ids of
     * the playlists it saved, refreshed or deleted; registering with an existing key replaces the
     * earlier callback.
     */
    public static HashMap<String, Action1<List<UUID>>> playlistListeners;
    /**
     * Callbacks that receive track ids changed by syncMyTracks, or added to my tracks by
     * syncPlaylists. They run on the thread that is doing the sync.
     */
    public static HashMap<String, Action1<List<Integer>>> trackListeners;
    private final IMusicDataDal dataDal;
    private IUserSettings userSettings;
    static {
        // Static initialization runs before any constructor, so the listener maps exist before the
        // first sync method can iterate them.
        log = Factory.resolve(ILoggerFactory.class).createLogger("DataCacheManager");
        playlistListeners = new HashMap<>();
        trackListeners = new HashMap<>();
    }

    /**
     * Resolves the data layer and user settings once per instance; both must be registered with
     * Factory before a DataCacheManager is created.
     */
    public DataCacheManager() {
        this.dataDal = Factory.resolve(IMusicDataDal.class);
        this.userSettings = Factory.resolve(IUserSettings.class);
    }

    /**
     * Replays queued fan and unfan actions through SocialService. An action whose result is
     * anything other than "success" stays queued for the next call. Returns true when nothing is
     * queued, when the loop finishes, or when the user is logged out or offline, and false only
     * when an exception escapes.
     */
    public boolean syncFanOfflineActions() {
        try {
            if (!userSettings.getUserId().equals(EmptyUUID.emptyUuid()) &&
                    !userSettings.isOffline()) {
                // A null or empty queue counts as success, so no network request is made.
                List<FanOfflineAction> fanOfflineActions = this.dataDal.getFanOfflineActions();
                if (fanOfflineActions == null || fanOfflineActions.size() == 0) {
                    return true;
                }

                for (FanOfflineAction fan : fanOfflineActions) {
                    AjaxResult result =
                            new SocialService().fanItem(
                                    fan.getItemId(),
                                    fan.getItemType(),
                                    fan.getStatus()
                            );
                    // The result is cast to String, so a null or non-string result throws. The
                    // exception ends the whole loop in the catch block, which leaves this action
                    // and all later ones queued and returns false.
                    if (((String) result.getResult()).equals("success")) {
                        log.debug("deleteFanOfflineAction");
                        // The status picks the local update: true goes to fanArtist, false to
                        // unfanArtist.
                        if (fan.getStatus()) {
                            this.dataDal.fanArtist(fan.getItemId());
                        } else {
                            this.dataDal.unfanArtist(fan.getItemId());
                        }
                        // The queued action is removed only after the local fan state is updated,
                        // so a failure inside the local update keeps the action for a retry.
                        this.dataDal.deleteFanOfflineAction(fan.getItemId(), fan.getItemType());
                    }
                }
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Pushes queued playlist actions in two passes. The first pass compares the earliest action of
     * each server playlist with the server's update time. The second pass replays every action by
     * its status string, skipping those the first pass dropped.
     */
    public boolean syncPlaylistOfflineActions() {
        // Server playlist id mapped to its large photo URL, later handed to
        // fillMissingPlaylistPhotos so local playlists can get their pictures.
        Map<UUID, String> nameMap = new HashMap<>();
        // Actions deleted in the first pass. The second pass checks against this list so they are
        // not replayed; it holds the same objects taken from playlistOfflineActions.
        List<PlaylistOfflineAction> droppedActions = new ArrayList<>();
        try {
            if (!userSettings.getUserId().equals(EmptyUUID.emptyUuid()) &&
                    !userSettings.isOffline()) {
                List<PlaylistOfflineAction> playlistOfflineActions =
                        this.dataDal.getPlaylistOfflineActions();
                if (playlistOfflineActions == null || playlistOfflineActions.size() == 0) {
                    return true;
                }
                // Only the first 200 server playlists are compared in the first pass. Actions for
                // playlists outside that page, or that exist only locally (such as creates), skip
                // the staleness check and go straight to the second pass.
                AjaxResult<MobilePager<MobilePlaylist>> pager =
                        new LibraryService().getMyPlaylists(0, 200, null);
                // On a service error nothing has been deleted yet, so every queued action stays
                // for the next call.
                if (pager.hasError()) {
                    return false;
                }
                MobilePager<MobilePlaylist> playlistPager = pager.getResult();

                // Difference between local time and the time the server reports. Action timestamps
                // are shifted by it so they can be compared with the server's dateUpdated.
                int serviceOffset =
                        TimeUtils.getOffset
                                (
                                        TimeUtils.now(),
                                        playlistPager.getServerTime()
                                );
                // Gathers this playlist's queued actions. Actions with a null playlist id never
                // match here, so they are never dropped in this pass.
                for (MobilePlaylist playlist : playlistPager.getItems()) {
                    List<PlaylistOfflineAction> actions = new ArrayList<>();
                    nameMap.put(playlist.getPlaylistId(), playlist.getLargePhotoUrl());
                    for (PlaylistOfflineAction action : playlistOfflineActions) {
                        if (action.getPlaylistId() != null &&
                                action.getPlaylistId().equals(playlist.getPlaylistId())) {
                            actions.add(action);
                        }
                    }

                    if (actions.size() == 0) {
                        continue;
                    }

                    // Ascending by getWhen, so actions.get(0) is the earliest action. If a
                    // comparison throws, the pair counts as equal and keeps its relative order,
                    // because Collections.sort is stable.
                    Collections.sort(actions, new Comparator<PlaylistOfflineAction>() {
                        @Override
                        public int compare(PlaylistOfflineAction l, PlaylistOfflineAction r) {
                            try {
                                if (l.getWhen().after(r.getWhen())) {
                                    return 1;
                                } else if (l.getWhen().isBefore(r.getWhen())) {
                                    return -1;
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            return 0;
                        }
                    });

                    PlaylistOfflineAction action = actions.get(0);

                    // If even the earliest local action is older than the server's last update
                    // once the offset is applied, every action for that playlist is dropped
                    // (deletePlaylistAction with its own status).
                    if (action != null &&
                            action.getWhen().withOffset(serviceOffset).isBefore(playlist.getDateUpdated())) {
                        for (PlaylistOfflineAction act : actions) {
                            this.dataDal.deletePlaylistAction(act.getPlaylistId(), act.getStatus());
                        }
                        droppedActions.addAll(actions);
                    }

                }
                // Runs after the whole page has been scanned, including playlists that have no
                // queued actions.
                this.dataDal.fillMissingPlaylistPhotos(nameMap);

                // Replays the queued actions in the order the data layer returned them, not sorted
                // by time. Each action has its own try block, so one failure moves on to the next
                // action.
                for (PlaylistOfflineAction action : playlistOfflineActions) {
                    try {
                        if (droppedActions.contains(action)) {
                            continue;
                        }
                        // If the user logs out or goes offline during the loop, the method returns
                        // true at once and leaves the remaining actions queued.
                        if (!userSettings.getUserId().equals(EmptyUUID.emptyUuid()) &&
                                !userSettings.isOffline()) {
                            //Handle create offline actions
                            if (action.getStatus().equals("create")) {
                                // The name is read from the local playlist at sync time, so the
                                // server gets the current name rather than the one the playlist
                                // had when it was created offline.
                                String plName = this
                                        .dataDal
                                        .getPlaylist(action.getPlaylistId())
                                        .getPlaylistInfo()
                                        .getName();
                                AjaxResult<AbstractMap.SimpleEntry<UUID, String>> result =
                                        new LibraryService().createPlaylist(plName);
                                if (result.hasError()) {
                                    continue;
                                }
                                // The key of the returned entry is the id the server assigned to
                                // the new playlist. Tracks are then sent to that id.
                                UUID response = result.getResult().getKey();
                                List<TrackModel> tracks =
                                        this.dataDal.getPlaylistTracks(action.getPlaylistId());
                                List<Integer> trackIds = new ArrayList<>();
                                for (TrackModel track : tracks) {
                                    trackIds.add(track.getTrackInfo().getTrackId());
                                }
                                // If this update fails, the local items are not moved and the
                                // action is kept.
                                AjaxResult updateResult = new LibraryService().updatePlaylist(response,
                                        new Utils().join(trackIds, ","));
                                if (updateResult.hasError()) {
                                    continue;
                                }
                                // Links the local playlist to its new server id before the create
                                // action is removed. That way, if the delete fails, the link
                                // already exists.
                                this.dataDal.setPlaylistCloudId(action.getPlaylistId(), response);
                                this.dataDal
                                        .deletePlaylistAction(action.getPlaylistId(), "create");
                            }
                            //Handle delete offline actions
                            if (action.getStatus().equals("delete")) {
                                // A failed server delete keeps the action so it can be retried on
                                // a later call.
                                AjaxResult result =
                                        new LibraryService().deletePlaylist(action.getPlaylistId());
                                if (result.hasError()) {
                                    continue;
                                }
                                this.dataDal.deletePlaylistAction(action.getPlaylistId(), "delete");
                            }
                            //Handle update offline actions
                            if (action.getStatus().equals("update")) {
                                // Sends the complete current local track list rather than a diff.
                                // For example, local tracks with ids 5, 9 and 12 become the string
                                // "5,9,12", which replaces the server's list.
                                List<TrackModel> tracks =
                                        this.dataDal.getPlaylistTracks(action.getPlaylistId());
                                List<Integer> trackIds = new ArrayList<>();
                                for (TrackModel track : tracks) {
                                    trackIds.add(track.getTrackInfo().getTrackId());
                                }
                                AjaxResult result = new LibraryService().updatePlaylist(
                                        action.getPlaylistId(), new Utils().join(trackIds, ",")
                                );
                                if (result.hasError()) {
                                    continue;
                                }
                                // The delete is by playlist id and status, so any other queued
                                // "update" actions for the same playlist go with it.
                                this.dataDal.deletePlaylistAction(action.getPlaylistId(), "update");
                            }
                            //Handle rename offline actions
                            if (action.getStatus().equals("rename")) {
                                // As with create, the name is read at sync time. Several renames
                                // made while offline therefore reach the server as the latest name
                                // only.
                                String newName = this
                                        .dataDal
                                        .getPlaylist(action.getPlaylistId())
                                        .getPlaylistInfo()
                                        .getName();
                                AjaxResult result =
                                        new LibraryService().renamePlaylist
                                                (
                                                        action.getPlaylistId(),
                                                        newName
                                                );
                                if (result.hasError()) {
                                    continue;
                                }
                                this.dataDal.deletePlaylistAction(action.getPlaylistId(), "rename");
                            }
                        } else {
                            return true;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            return true;
        } catch (UncheckedIOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // False is returned only when an exception escapes the outer try. Failures of single
        // actions in the second pass are caught inside the loop and still end in true.
        return false;
    }

    public boolean syncGenres() {
        // String literals are interned, so every DataCacheManager instance, and any other code
        // that locks this same literal, shares one lock. Concurrent genre syncs therefore run one
        // after another.
        synchronized ("genresSynchronizer") {
            try {
                if (userSettings.getUserId().equals(EmptyUUID.emptyUuid()) ||
                        userSettings.isOffline()) {
                    return true;
                }
                log.info("genre info start updating");
                // Fetches up to 100 genres; this list is what gets saved. The two getFilterGenres
                // calls below only supply flags, and if they fail the flags are simply left unset.
                AjaxResult<List<GenreInfo>> response = new StoreService().getGenres(100);
                List<GenreInfo> fanData = null;
                List<GenreInfo> listenData = null;
                try {
                    AjaxResult<List<GenreInfo>> tmpFnRes =
                            new StoreService().getFilterGenres(20, 100);
                    if (tmpFnRes != null && tmpFnRes.getResult() != null) {
                        // Genres in the list from the call with first argument 20 are flagged
                        // inUserCollection. Genres in the list from the call with argument 10 are
                        // flagged inTopTracks.
                        fanData = tmpFnRes.getResult();
                    }
                    tmpFnRes = new StoreService().getFilterGenres(10, 100);
                    if (tmpFnRes != null && tmpFnRes.getResult() != null) {
                        listenData = tmpFnRes.getResult();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Checked only after the flag requests. A null response throws here and ends in
                // the catch block, which returns false.
                if (response.hasError() || response.getResult() == null) {
                    return false;
                }
                log.debug("Received genres release");
                // Stored genres are cleared only when both lists are non-empty and their sizes
                // differ. For example, 40 stored and 42 fetched clears the table and then saves
                // all 42. With 42 and 42 nothing is cleared, and saveGenre is called for each
                // fetched genre.
                List<GenreInfo> forCompareList = this.dataDal.getGenres();
                if (forCompareList != null) {
                    if (forCompareList.size() > 0 && response.getResult().size() > 0) {
                        if (forCompareList.size() != response.getResult().size()) {
                            this.dataDal.clearGenres();
                        }
                    }
                }

                for (GenreInfo x : response.getResult()) {
                    if (fanData != null) {
                        for (GenreInfo y : fanData) {
                            // The first matching id sets the flag and ends the inner scan.
                            if (x.getGenreId() == y.getGenreId()) {
                                x.setInUserCollection(true);
                                break;
                            }
                        }
                    }

                    if (listenData != null) {
                        for (GenreInfo y : listenData) {
                            if (x.getGenreId() == y.getGenreId()) {
                                x.setInTopTracks(true);
                                break;
                            }
                        }
                    }

                    this.dataDal.saveGenre(x);
                }
                return true;
            } catch (Exception e) {
                e.printStackTrace();
            }
            return false;
        }
    }

    public boolean syncMyTracks() {
        // Interned string lock shared by all instances, so fanned-track syncs do not overlap.
        synchronized ("myTracksSynchronizer") {
            try {
                if (!userSettings.getUserId().equals(EmptyUUID.emptyUuid()) &&
                        !userSettings.isOffline()) {
                    List<Integer> mutatedTrack = new ArrayList<Integer>();
                    List<MobileFullTrack> serviceFavs = new ArrayList<MobileFullTrack>();
                    // Pages through fanned tracks 200 at a time, using the number already fetched
                    // as the next offset. For example, a full first page with hasMore true leads
                    // to a request at offset 200. Paging stops on an empty page, on hasMore false,
                    // or when the service returns null.
                    AjaxResult<MobilePager<MobileFullTrack>> serviceFavoritesTracker =
                            new LibraryService().getMyFannedTracks(0, 200, null);
                    while (serviceFavoritesTracker != null) {
                        if (serviceFavoritesTracker.hasError()) {
                            log.error("error downloading my tracks " + serviceFavoritesTracker
                                    .getErrorData());
                            // An error on any page returns before the removal pass, so no local
                            // track is deleted on a partial download.
                            return false;
                        }
                        if (
                                serviceFavoritesTracker.getResult().getItems().size() == 0
                                ) {
                            break;
                        }
                        List<MobileFullTrack> tracks =
                                serviceFavoritesTracker.getResult().getItems();
                        serviceFavs.addAll(tracks);
                        // The local rows are re-read for every page, so tracks saved from earlier
                        // pages count as existing. A fetched track is saved unless some row
                        // matches its id and date added and has a non-null, equal preview flag.
                        List<TrackWithDateAdded> dbTrackDates =
                                this.dataDal.getTracksWithDateAdded();
                        List<MobileFullTrack> tracksForInsert =
                                new ArrayList<MobileFullTrack>();
                        for (MobileFullTrack serviceTrack : tracks) {

                            // With an empty local table every fetched track is saved and no
                            // comparison is made.
                            if (dbTrackDates.size() == 0) {
                                tracksForInsert.add(serviceTrack);
                                continue;
                            }
                            boolean trackExists = false;
                            for (TrackWithDateAdded dbTrackDate : dbTrackDates) {
                                if (dbTrackDate.getTrackId() == serviceTrack.getTrackId()) {
                                    if (dbTrackDate.getDateAdded().equals(serviceTrack
                                            .getDateUserAdded())) {
                                        if (
                                                dbTrackDate.getIsPreview
                                                        () !=
                                                        null &&
                                                        dbTrackDate.getIsPreview
                                                                ().equals(
                                                                serviceTrack
                                                                        .getIsPreview
                                                                                ())
                                                ) {
                                            trackExists = true;
                                        }
                                    }
                                }
                            }
                            if (!trackExists) {
                                tracksForInsert.add(serviceTrack);
                            }

                        }
                        this.dataDal.saveMyTracks(tracksForInsert);
                        List<Integer> updatedTracks = new ArrayList<Integer>();
                        for (MobileFullTrack track : tracksForInsert) {
                            updatedTracks.add(track.getTrackId());
                        }
                        // The listeners receive the running total after each page, so ids from
                        // earlier pages are reported again with every later page.
                        mutatedTrack.addAll(updatedTracks);
                        if (trackListeners != null) {
                            for (Map.Entry<String, Action1<List<Integer>>> entry :
                                    trackListeners.entrySet()) {
                                entry.getValue().call(mutatedTrack);
                            }
                        }
                        if (!serviceFavoritesTracker.getResult().getHasMore()) {
                            break;
                        }
                        serviceFavoritesTracker =
                                new LibraryService().getMyFannedTracks(serviceFavs
                                        .size(), 200, null);
                    }

                    // Second pass after all pages. Any fetched track with no local row matching
                    // both id and date added is saved again. Unlike the per-page check, the
                    // preview flag is ignored here.
                    List<TrackWithDateAdded> dbTracks = this.dataDal.getTracksWithDateAdded();
                    List<MobileFullTrack> updatedFavs = new ArrayList<MobileFullTrack>();
                    for (MobileFullTrack serviceTrack : serviceFavs) {
                        boolean trackExists = false;
                        for (TrackWithDateAdded dbTrack : dbTracks) {
                            if
                                    (
                                    serviceTrack.getTrackId() == dbTrack.getTrackId() &&
                                            dbTrack.getDateAdded()
                                                    .equals(serviceTrack.getDateUserAdded())
                                    ) {
                                trackExists = true;
                            }
                        }
                        if (!trackExists) {
                            updatedFavs.add(serviceTrack);
                        }
                    }
                    this.dataDal.saveMyTracks(updatedFavs);
                    List<Integer> updatedTracks = new ArrayList<Integer>();
                    for (MobileFullTrack track : updatedFavs) {
                        updatedTracks.add(track.getTrackId());
                    }
                    // mutatedTrack can hold the same id more than once, since the page passes and
                    // this pass may both report it.
                    mutatedTrack.addAll(updatedTracks);
                    // Local tracks whose id is absent from every fetched page go to
                    // removeFromMyTracks and are reported as mutated.
                    for (TrackWithDateAdded dbTrack : dbTracks) {
                        boolean trackFound = false;
                        for (MobileTrack stTrack : serviceFavs) {
                            if (dbTrack.getTrackId() == stTrack.getTrackId()) {
                                trackFound = true;
                            }
                        }
                        if (!trackFound) {
                            log.debug("delete from mytracks trackid: " + dbTrack);
                            this.dataDal.removeFromMyTracks(dbTrack.getTrackId());
                            mutatedTrack.add(dbTrack.getTrackId());
                        }
                    }
                    // Set only after a complete pass. syncPlaylists checks whether this timestamp
                    // still equals the default to decide whether it should fill my tracks itself.
                    userSettings.setLastMyTracksRequest(TimeUtils.now());
                    userSettings.setMyTracksSynced(true);
                    // The final callback carries every insert and removal of this run, including
                    // ids already reported per page.
                    if (trackListeners != null) {
                        for (Map.Entry<String, Action1<List<Integer>>> entry :
                                trackListeners.entrySet()) {
                            entry.getValue().call(mutatedTrack);
                        }
                    }
                    return true;
                } else {
                    // A logged-out or offline user counts as success with nothing changed, and no
                    // listener is called.
                    return true;
                }
            } catch (Exception e) {
                log.error("getMyTracks", e);
            }
            return false;
        }
    }

    public boolean syncPlaylists() {
        // Interned literal lock shared by all instances. The method runs in three phases: save
        // each server playlist with its tracks, delete local playlists missing from the server,
        // then refresh local playlists that are stale.
        synchronized ("playlistSynchronizer") {
            try {
                if (!userSettings.getUserId().equals(EmptyUUID.emptyUuid()) &&
                        !userSettings.isOffline()) {
                    // Only the first 200 server playlists are fetched, and the later phases treat
                    // this page as the whole server library.
                    AjaxResult<MobilePager<MobilePlaylist>> response =
                            new LibraryService().getMyPlaylists(0, 200, null);
                    if (response.hasError()) {
                        return false;
                    }
                    MobilePager<MobilePlaylist> playlistPager = response.getResult();
                    List<PlaylistModel> updatedPlayLists =
                            new Utils<MobilePlaylist, PlaylistModel>().map(playlistPager.getItems(), new Func1() {
                                @Override
                                public Object call(Object input) {
                                    try {
                                        PlaylistModel playlistModel = new PlaylistModel();
                                        playlistModel.setPlaylistInfo((MobilePlaylist) input);
                                        // Every server playlist starts with zero offline tracks.
                                        // Phase one saves it in this form.
                                        playlistModel.setNumberOfOfflineTracks((long) 0);
                                        return playlistModel;
                                    } catch (Exception e) {
                                        throw e;
                                    }

                                }
                            });

                    List<UUID> returnList = new ArrayList<>();
                    // Local snapshot taken before phase one saves anything, so the deletion and
                    // refresh phases judge the state from before this sync.
                    List<MobilePlaylist> exPlaylists =
                            this.dataDal.getLibraryPlaylists();

                    List<UUID> updatedIds = new ArrayList<UUID>();
                    for (MobilePlaylist pl : exPlaylists) {
                        updatedIds.add(pl.getPlaylistId());
                    }
                    //local playlist update
                    List<PlaylistModel> list = new ArrayList<PlaylistModel>();
                    for (PlaylistModel model : updatedPlayLists) {
                        // Server copies are saved as not offline and not recommended. A playlist
                        // counts as fanned whenever its owner is not the current user.
                        model.getPlaylistInfo().setMetadataOffline(false);
                        model.getPlaylistInfo().setRecommended(false);
                        model.getPlaylistInfo().setFanned(!userSettings.getUserId()
                                .equals(model.getPlaylistInfo().getOwnerId()));
                        list.add(model);
                    }
                    // Ordered by name, which decides the order of saves and listener calls. A null
                    // name throws inside the comparator and is treated as equal.
                    Collections.sort(list, new Comparator<PlaylistModel>() {
                        @Override
                        public int compare(PlaylistModel lhs, PlaylistModel rhs) {
                            try {
                                return
                                        lhs
                                                .getPlaylistInfo()
                                                .getName()
                                                .compareTo(rhs.getPlaylistInfo().getName());
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            return 0;
                        }
                    });
                    for (PlaylistModel playlist : list) {
                        // Going offline or logging out mid-loop returns false. In that case
                        // lastPlaylistsRequest is not updated and the final listener call is
                        // skipped.
                        if (!userSettings.getUserId().equals(EmptyUUID.emptyUuid()) &&
                                !userSettings.isOffline()) {
                            log.debug(String.format(
                                            "add playlist %s", playlist.getPlaylistInfo().getPlaylistId()
                                    )
                            );
                            // A full fetch is made per playlist. An error or a null result
                            // skips this playlist without saving it.
                            AjaxResult<MobilePlaylistWithItems> playlistEx =
                                    new LibraryService().getPlaylist(playlist.getPlaylistInfo()
                                            .getPlaylistId());
                            if (playlistEx == null || playlistEx.hasError() ||
                                    playlistEx.getResult() == null) {
                                continue;
                            }
                            // The playlist row is written only after its full fetch succeeds, so a
                            // playlist whose items cannot be loaded is not saved in this phase.
                            this.dataDal.savePlaylists(Collections.singletonList(playlist), true);
                            List<TrackModel> trackModel =
                                    new Utils<MobilePlaylistTrack, TrackModel>().map(playlistEx.getResult().getItems(), new Func1() {
                                        @Override
                                        public Object call(Object input) {
                                            try {
                                                MobilePlaylistTrack track =
                                                        (MobilePlaylistTrack) input;
                                                TrackModel tModel = new TrackModel();
                                                DownloadDTO url = new DownloadDTO();
                                                url.setAlbumId(track.getAlbumId());
                                                url.setArtistId(track.getArtistId());

                                                tModel.setTrackInfo(track);
                                                tModel.setDownloadInfo(url);
                                                tModel.setPlaylistItemId(track.getItemId());
                                                tModel.setPlaylistPosition(track.getPosition());
                                                tModel.setPlaylistId(playlist.getPlaylistInfo()
                                                        .getPlaylistId());
                                                return tModel;
                                            } catch (Exception e) {
                                                throw e;
                                            }

                                        }
                                    });
                            for (TrackModel model : trackModel) {
                                // Each track row is saved before the playlist's track list is set,
                                // so the list refers to tracks that are already stored.
                                this.dataDal.saveTrackKeepingLikeMark(model.getTrackInfo());
                            }
                            this.dataDal.setPlaylistTracks(
                                    playlist.getPlaylistInfo().getPlaylistId(),
                                    trackModel
                            );
                            // For the user's own playlists, while my tracks have never been synced
                            // (the last request still equals the default timestamp), any track not
                            // already in my tracks is added there. Listeners receive only those
                            // new ids. After syncMyTracks completes once, this branch no longer
                            // runs.
                            if
                                    (
                                    playlist
                                            .getPlaylistInfo()
                                            .getOwnerId()
                                            .equals(userSettings.getUserId()) &&
                                            userSettings.getLastMyTracksRequest().equals
                                                    (
                                                            UserSettings.getDefaultTimestamp()
                                                    )
                                    ) {
                                List<TrackWithDateAdded> curTracks =
                                        this.dataDal.getTracksWithDateAdded();
                                List<Integer> trackIds = new ArrayList<Integer>();
                                for (TrackWithDateAdded track : curTracks) {
                                    trackIds.add(track.getTrackId());
                                }
                                List<TrackModel> newTracks = new ArrayList<TrackModel>();
                                for (TrackModel model : trackModel) {
                                    if (!trackIds.contains(model.getTrackInfo().getTrackId())) {
                                        newTracks.add(model);
                                        this.dataDal.addToMyTracks(model.getTrackInfo());
                                    }
                                }
                                List<Integer> newTrackIds = new ArrayList<Integer>();
                                for (TrackModel model : newTracks) {
                                    newTrackIds.add(model.getTrackInfo().getTrackId());
                                }
                                if (trackListeners != null) {
                                    for (Map.Entry<String, Action1<List<Integer>>> entry :
                                            trackListeners.entrySet()) {
                                        entry.getValue().call(
                                                newTrackIds
                                        );
                                    }
                                }
                            }
                            // Each saved playlist is reported on its own as a single-element list,
                            // before the combined report at the end.
                            List<UUID> restUpdates = new ArrayList<UUID>();
                            restUpdates.add(playlist.getPlaylistInfo().getPlaylistId());

                            if (playlistListeners != null) {
                                for (Map.Entry<String, Action1<List<UUID>>> entry :
                                        playlistListeners.entrySet()) {
                                    entry.getValue().call(restUpdates);
                                }
                            }
                        } else {
                            return false;
                        }
                    }
                    List<UUID> serviceIds = new ArrayList<UUID>();
                    for (PlaylistModel pl : updatedPlayLists) {
                        serviceIds.add(pl.getPlaylistInfo().getPlaylistId());
                    }

                    // Deletes a local playlist that has a non-null, non-empty effective id and is
                    // missing from the fetched page, when either it is not recommended and the
                    // user owns or is a fan of it, or its metadata is not offline. For example, a
                    // recommended playlist with offline metadata is kept, and so is one with an
                    // empty effective id.
                    for (MobilePlaylist pl : exPlaylists) {
                        if (
                                (
                                        pl.getEffectivePlaylistId() != null &&
                                                !pl.getEffectivePlaylistId().equals
                                                        (
                                                                EmptyUUID.emptyUuid()
                                                        )
                                )
                                        &&
                                        !serviceIds.contains(pl.getPlaylistId()) &&
                                        (
                                                (
                                                        !pl.getIsRecommended() &&
                                                                (
                                                                        pl.getIsRecommended() ||
                                                                                pl.getIsOwner() ||
                                                                                pl.getViewerIsFan()
                                                                )
                                                ) ||
                                                        !pl.getMetadataOffline()
                                        )
                                ) {
                            log.info(String.format("remove playlist %s ", pl.getPlaylistId()));
                            this.dataDal.deletePlaylist(pl.getPlaylistId());
                            returnList.add(pl.getPlaylistId());
                        }
                    }

                    // Walks the pre-sync snapshot again, including playlists just deleted. A local
                    // playlist with an empty id returns false straight away, skipping the
                    // remaining playlists, the timestamp and the listeners.
                    for (MobilePlaylist pl : exPlaylists) {
                        if (!userSettings.getUserId().equals(EmptyUUID.emptyUuid()) &&
                                !userSettings.isOffline()) {
                            if (pl.getPlaylistId().equals(EmptyUUID.emptyUuid())) {
                                return false;
                            }
                            // Recomputed for each playlist from the server time reported with the
                            // page.
                            int serviceOffset =
                                    TimeUtils.getOffset
                                            (
                                                    TimeUtils.now(),
                                                    playlistPager.getServerTime()
                                            );
                            // Starts as an empty model and is replaced by the server model with
                            // the same id. The code treats a null playlist info as meaning there
                            // was no server match.
                            PlaylistModel cpl = new PlaylistModel();
                            for (PlaylistModel model : updatedPlayLists) {
                                if (pl.getPlaylistId().equals(model.getPlaylistInfo().getPlaylistId())) {
                                    cpl = model;
                                }
                            }

                            // Refreshes when there is no server match, when the offset-adjusted
                            // local update time is not after the server's, or when the database
                            // schema flag is set. For example, a local time five minutes before
                            // the server's triggers a refresh, while five minutes after is skipped
                            // unless the flag is set.
                            if (
                                    cpl.getPlaylistInfo() == null ||
                                            (
                                                    !pl.getDateUpdated().withOffset(serviceOffset).after(cpl.getPlaylistInfo()
                                                            .getDateUpdated()) ||
                                                            DatabaseHandler.schemaUpdate
                                            )
                                    ) {
                                log.debug(String.format("update playlist %s", pl.getPlaylistId()));
                                if (cpl.getPlaylistInfo() != null) {
                                    log.debug("update time service ............ " + cpl
                                            .getPlaylistInfo()
                                            .getDateUpdated()
                                            .toString());
                                }
                                if (cpl.getPlaylistInfo() != null) {
                                    log.debug("update time db ................. " + pl
                                            .getDateUpdated()
                                            .toString());
                                }
                                AjaxResult<MobilePlaylistWithItems> onlinePlaylist = null;
                                if (cpl.getPlaylistInfo() != null) {
                                    // Fetched only when the server has the playlist. If this fetch
                                    // has no result, reading its items throws and the whole sync
                                    // returns false.
                                    onlinePlaylist =
                                            new LibraryService().getPlaylist(cpl
                                                    .getPlaylistInfo()
                                                    .getPlaylistId());
                                }
                                if (cpl.getPlaylistInfo() != null) {
                                    // The local offline and recommended flags are carried over
                                    // onto the server model. The fanned flag is recomputed from
                                    // the owner.
                                    cpl.getPlaylistInfo().setMetadataOffline(pl.getMetadataOffline
                                            ());
                                    cpl.getPlaylistInfo().setRecommended(pl.getIsRecommended());
                                    cpl.getPlaylistInfo()
                                            .setFanned(!userSettings.getUserId()
                                                    .equals(cpl.getPlaylistInfo().getOwnerId()));
                                    this.dataDal.savePlaylists(Collections.singletonList(cpl), true);
                                    final PlaylistModel finalCpl = cpl;
                                    List<TrackModel> trackModels =
                                            new Utils<MobilePlaylistTrack, TrackModel>().map(onlinePlaylist.getResult().getItems(), new Func1() {
                                                @Override
                                                public Object call(Object input) {
                                                    try {
                                                        if (input instanceof MobilePlaylistTrack) {
                                                            MobilePlaylistTrack track =
                                                                    (MobilePlaylistTrack) input;
                                                            TrackModel tModel = new TrackModel();
                                                            DownloadDTO url = new DownloadDTO();
                                                            url.setAlbumId(track.getAlbumId());
                                                            url.setArtistId(track.getArtistId());

                                                            tModel.setTrackInfo(track);
                                                            tModel.setDownloadInfo(url);
                                                            tModel.setPlaylistItemId(track.getItemId());
                                                            tModel.setPlaylistPosition(track.getPosition());
                                                            tModel.setPlaylistId(finalCpl.getPlaylistInfo()
                                                                    .getPlaylistId());
                                                            return tModel;
                                                        }

                                                    } catch (Exception e) {
                                                        throw e;
                                                    }
                                                    return null;
                                                }
                                            });
                                    for (TrackModel model : trackModels) {
                                        this.dataDal.saveTrackKeepingLikeMark
                                                (
                                                        model.getTrackInfo()
                                                );
                                    }
                                    // The name is written in its own call after the playlist row
                                    // has been saved.
                                    this.dataDal.updatePlaylistName
                                            (
                                                    cpl.getPlaylistInfo().getPlaylistId(),
                                                    cpl.getPlaylistInfo().getName()
                                            );
                                    this.dataDal.setPlaylistTracks
                                            (
                                                    cpl.getPlaylistInfo().getPlaylistId(),
                                                    trackModels
                                            );
                                }
                                // Playlists with no server match are added here as well, so a
                                // playlist deleted in the previous phase appears twice in the
                                // final report.
                                returnList.add(pl.getPlaylistId());
                            }
                        } else {
                            return false;
                        }
                    }

                    // Runs only after all three phases finish. The schema flag is cleared
                    // afterwards, so later syncs refresh by time alone.
                    userSettings.setLastPlaylistsRequest(TimeUtils.now());
                    if (playlistListeners != null) {
                        for (Map.Entry<String, Action1<List<UUID>>> entry :
                                playlistListeners.entrySet()) {
                            entry.getValue().call(returnList);
                        }
                    }
                    DatabaseHandler.schemaUpdate = false;
                    return true;
                }
                return true;
            } catch (Exception e) {
                e.printStackTrace();
                // Any exception aborts the remaining phases, is logged, and returns false without
                // calling the final listeners.
                log.error("syncFromLiveToLocalPlaylists", e);
            }
            return false;
        }
    }

    public boolean syncFavorites() {
        // Interned literal lock shared by all instances. Unlike the other sync methods, this one
        // does not check for a logged-in or online user before calling the service.
        synchronized ("favoritesSynchronizer") {
            AjaxResult<MobilePager<MobileFullTrack>> tracks = null;
            try {
                // One request starting at offset 0, with no paging loop. Only the first page of
                // liked tracks returned is stored.
                tracks =
                        new LibraryService().getMyLikedTracks(0, null);
                // A null result throws inside this condition and ends in the catch block, which
                // returns false.
                if (tracks == null || tracks.hasError() || tracks.getResult().getItems() == null) {
                    return false;
                }
                if (tracks.getResult().getItems() != null) {
                    for (MobileFullTrack track : tracks.getResult().getItems()) {
                        // Each returned track is stored with like mark 1. Local tracks that are
                        // not in the response keep whatever mark they already had.
                        track.setLikeMark(1);
                        this.dataDal.saveTrackDetails(track);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
            return true;

        }
    }
}
