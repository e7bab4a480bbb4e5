/*
 * Handles user-facing playlist operations: playing, queueing and shuffling go through PlayActions,
 * downloads go through DownloadActions, and fanning goes through SocialService. Local edits
 * (create, rename, change tracks, delete) run inside runInBackground tasks that update storage
 * through dataAccess. Each such edit then saves a PlaylistOfflineAction that holds the playlist
 * id, a status string ("create", "update", "rename" or "delete") and the current date. Errors are
 * printed or logged and never rethrown to the caller, so a failed background step simply leaves
 * storage as it was at that point.
 */
package com.fendavex.music.common.library;

import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.fendavex.music.R;
import com.fendavex.music.activities.masterbase.PostLogedInActivity;
import com.fendavex.music.common.CustomToastFactory;
import com.fendavex.music.dialogs.Playlists.AddToPlaylistDialogFragment;
import com.music.shared.Utils.TimeUtils;
import com.music.shared.auxilliary.EmptyUUID;
import com.music.shared.auxilliary.Utils;
import com.music.shared.delegates.Action0;
import com.music.shared.delegates.Action1;
import com.music.shared.ioc.Factory;
import com.music.shared.model.PlaylistOfflineAction;
import com.music.shared.model.application.PlaylistModel;
import com.music.shared.model.application.TrackModel;
import com.music.shared.model.service.common.AjaxResult;
import com.music.shared.model.service.common.ModuleType;
import com.music.shared.model.service.library.MobilePlaylist;
import com.music.shared.model.service.musicstore.MobileAlbum;
import com.music.shared.services.SocialService;
import com.music.shared.settings.IUserSettings;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;
import java.util.UUID;

public class PlaylistActions extends BackgroundActionBase {

    /**
     * Supplies offline and mobile-data state, the user's id and names, and the session type.
     */
    private IUserSettings settings3 = Factory.resolve(IUserSettings.class);

    /**
     * Clears the queue before loading, so if reading the playlist fails the queue stays empty; the
     * stored playlist info is passed on as the service's playlist source.
     */
    public void playPlaylist(PostLogedInActivity activity, UUID playlistUUID) {
        try {
            if(activity!=null && activity.getIsBound()){
                activity.getBoundService().clearQueue(false);
            }
            List<TrackModel> tracks = dataAccess.getPlaylistTracks(playlistUUID);
            PlaylistModel playlistModel = dataAccess.getPlaylist(playlistUUID);
            PlayActions playActions = new PlayActions();
            playActions.playTrackList(activity, tracks, true, true, "playlist",false,playlistModel.getPlaylistInfo());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Unfans through SocialService in the background, then fixes local state only when the reply
     * result is the string "success"; any other result is thrown and logged.
     */
    public void unfanPlaylist(UUID playlistUUID) {
        try{
            runInBackground( new Action0() {
                @Override
                public void call() {

                    try{
                        AjaxResult res = new SocialService().fanItem(playlistUUID, ModuleType.AC_Library_Playlist.toString(), false);

                        if (((String)res.getResult()).equals("success")) {
                            PlaylistModel playlist = dataAccess.getPlaylist(playlistUUID);
                            // A playlist stored with offline metadata is kept and marked unfanned;
                            // any other playlist, including one not stored at all, is deleted
                            // locally.
                            if(playlist != null && playlist.getPlaylistInfo() != null && playlist.getPlaylistInfo().getMetadataOffline()) {

                                playlist.getPlaylistInfo().setFanned(false);
                                // The count never goes below zero; a count of 0 is left as 0.
                                if(playlist.getPlaylistInfo().getFanCount() > 0){
                                    playlist.getPlaylistInfo().setFanCount(playlist.getPlaylistInfo().getFanCount()-1);
                                }

                                dataAccess.savePlaylists(Collections.singletonList(playlist), false);
                            }else {
                                dataAccess.deletePlaylist(playlistUUID);
                            }

                        }else{
                            throw new Exception("UnFan Playlist " + res.getErrorData());
                        }
                    }catch (Exception ex){
                        logger.error("unFanPlaylist ",ex);
                    }
                }
            });

        }catch (Exception ex){
            ex.printStackTrace();
        }

    }


    /**
     * Loads the stored tracks and passes them to DownloadActions.unsynchronize.
     */
    public void downloadPlaylist(UUID playlistUUID) {
        try {
            List<TrackModel> tracks = dataAccess.getPlaylistTracks(playlistUUID);
            DownloadActions downloadActions = new DownloadActions();
            downloadActions.unsynchronize(tracks);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * playFirst false adds the tracks without starting them and shows the "playlist added to
     * queue" toast; removeOldTracks true sends them through addTracksAndSetCurrent.
     */
    public void queuePlaylist(PostLogedInActivity activity, UUID playlistUUID) {
        try {
            List<TrackModel> tracks = dataAccess.getPlaylistTracks(playlistUUID);
            PlayActions playActions = new PlayActions();
            playActions.playTrackList(activity, tracks, false, true,"playlist",false,null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void queueTracksAsPlaylist(PostLogedInActivity activity, List<TrackModel> trackModels){
        try{
            PlayActions playActions = new PlayActions();
            // Treats any list of tracks as a playlist for the queue toast and service source.
            playActions.playTrackList(activity, trackModels, false, true,"playlist",false,null);

        }catch (Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * An empty or null list returns before the queue is touched.
     */
    public void playPlaylistTracks(PostLogedInActivity activity, List<TrackModel> tracks, MobilePlaylist playlist, String source) {
        try {
            if (tracks == null || tracks.size() == 0) return;

            if(activity!=null && activity.getIsBound()) {
                // Only the source "playPlaylistTracks" clears with true; source must be non-null
                // when the activity is bound.
                if (source.equals("playPlaylistTracks")) {
                    activity.getBoundService().clearQueue(true);
                } else {
                    activity.getBoundService().clearQueue(false);
                }
            }

            PlayActions playActions = new PlayActions();
            playActions.playTrackList(activity, tracks, true, true, "playlist", false,playlist);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }


    public void downloadTracks(List<TrackModel> tracks) {
        DownloadActions downloadActions = new DownloadActions();
        downloadActions.unsynchronize(tracks);
    }

    /**
     * The local delete comes first and the "delete" action is saved only if it succeeds.
     */
    public void deletePlaylist(UUID playlistUUID){
        try{
            runInBackground( new Action0() {
                @Override
                public void call() {

                    try {
                        dataAccess.deletePlaylist(playlistUUID);
                        PlaylistOfflineAction playlistOfflineAction = new PlaylistOfflineAction();
                        playlistOfflineAction.setPlaylistId(playlistUUID);
                        playlistOfflineAction.setStatus("delete");
                        playlistOfflineAction.setWhen(TimeUtils.getCurrentDate());
                        dataAccess.saveOfflineAction(playlistUUID, playlistOfflineAction);
                    } catch (Exception ex) {
                        logger.error("deletePlaylist ",ex);
                    }
                }
            });
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * Builds an empty, unfanned, not recommended and not offline playlist owned by the current
     * user and saves it.
     */
    private void createPlaylistRecord(UUID newPlaylistUUID, String playlistName){
        try{
            MobilePlaylist mobilePlaylist = new MobilePlaylist();
            mobilePlaylist.setPlaylistId(EmptyUUID.emptyUuid());
            mobilePlaylist.setPlaylistId(newPlaylistUUID);
            mobilePlaylist.setName(playlistName);
            mobilePlaylist.setDateUpdated(TimeUtils.getCurrentDate());
            mobilePlaylist.setOwnerId(settings3.getUserId());
            // Takes the nickname from the user info when present, otherwise the display name of
            // the secure session.
            mobilePlaylist.setOwnerNickName(settings3.getUserInfo()!=null?settings3.getUserInfo().getNickname():settings3.getSecureSession().getDisplayName());
            PlaylistModel playlistModel = new PlaylistModel();
            playlistModel.setPlaylistInfo(mobilePlaylist);
            playlistModel.setNumberOfOfflineTracks(0L);
            playlistModel.getPlaylistInfo().setFanned(false);
            playlistModel.getPlaylistInfo().setRecommended(false);
            playlistModel.getPlaylistInfo().setMetadataOffline(false);
            dataAccess.savePlaylists(Collections.singletonList(playlistModel), true);
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * Shuffle is on before the queue is cleared and set again after loading. Activity must be
     * non-null and bound here, as nothing checks it.
     */
    public void shufflePlaylist(PostLogedInActivity activity,List<TrackModel> tracks,MobilePlaylist playlist) {
        try {
            activity.getBoundService().setShuffle(true);
            activity.getBoundService().clearQueue(false);
            Random r = new Random();
            // Picks one random track as the queue starter; for 5 tracks nextInt(5) gives 0 to 4.
            // An empty list makes nextInt(0) throw after shuffle is on and the queue is cleared.
            tracks.get(r.nextInt(tracks.size())).setQueueStarter(true);

            PlayActions playActions = new PlayActions();
            playActions.playTrackList(activity, tracks, true, true, "playlist",false,playlist);
            activity.getBoundService().setShuffle(true);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Returns downloadTracks's result. Returns 0 when the roaming flag is on, when the
     * explicit-filter check shows its toast, when the playlist has no tracks, or on any exception.
     */
    public int downloadPlaylistOffline(AppCompatActivity activity, UUID playlistUUID) {
        try {
            // In offline mode a toast is shown and 0 is returned.
            if (settings3.isOffline()) {
                CustomToastFactory.createCustomToast(activity,activity.getString(R.string.nonAvailableInOfflineMode), Toast.LENGTH_SHORT).show();
                return 0;
            }
            // On a mobile connection without permission to download over mobile data, a long toast
            // is shown and 0 is returned.
            if (settings3.isMobileConnected() && !settings3.isMobileDownloadAllowed()) {
                CustomToastFactory.createCustomToast(activity,activity.getString(R.string.downloadOnlyOnWifiMsg), Toast.LENGTH_LONG).show();
                return 0;
            }

            List<TrackModel> tracks = dataAccess.getPlaylistTracks(playlistUUID);

            if(tracks!=null && tracks.size()>0) {
                DownloadActions downloadActions = new DownloadActions();
                // Only this path returns downloadTracks's result.
                return downloadActions.downloadTracks(tracks, false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    public void saveTracksOffline(List<TrackModel> tracks) {
        DownloadActions downloadActions = new DownloadActions();
        // Passes the tracks to DownloadActions.unsynchronizeIncomplete.
        downloadActions.unsynchronizeIncomplete(tracks);
    }

    /**
     * Same as saveTracksOffline, for the tracks stored for one playlist.
     */
    public void saveOfflinePlaylist(UUID playlistUUID) {
        try {

            List<TrackModel> tracks = dataAccess.getPlaylistTracks(playlistUUID);
            DownloadActions downloadActions = new DownloadActions();
            downloadActions.unsynchronizeIncomplete(tracks);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Sends the fan request, then marks the playlist fanned and raises its count by one, using the
     * stored copy or, if none, the given model.
     */
    public void fanPlaylist(final PlaylistModel playlistModel) {
        try {

            runInBackground( new Action0() {
                @Override
                public void call() {

                    try{
                        AjaxResult res = new SocialService().fanItem(playlistModel.getPlaylistInfo().getPlaylistId(), ModuleType.AC_Library_Playlist.toString(), true);


                        PlaylistModel playlist = dataAccess.getPlaylist(playlistModel.getPlaylistInfo().getPlaylistId());
                        if(playlist==null){
                            playlist = playlistModel;
                        }
                        if(playlist.getPlaylistInfo()!=null) {
                            playlist.getPlaylistInfo().setFanned(true);
                            // The local update comes before the result check, so the fanned flag
                            // and count are saved even when the reply is not "success"; that case
                            // is then only logged.
                            playlist.getPlaylistInfo().setFanCount(playlist.getPlaylistInfo().getFanCount() + 1);

                            dataAccess.savePlaylists(Collections.singletonList(playlist), false);
                        }

                        if (!((String)res.getResult()).equals("success")) {
                            throw new Exception("Fan Playlist " + res.getErrorData());
                        }
                    }catch (Exception ex){
                        logger.error("fanPlaylist ",ex);
                    }
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The given list becomes the playlist's whole track list, so it must hold the tracks that
     * stay, not the ones to remove; an "update" action follows.
     */
    public void removeTracksFromPlaylist(final UUID playlistUUID, final List<TrackModel> tracks) {
        try {

            runInBackground( new Action0() {

                @Override
                public void call() {

                    try {

                        dataAccess.setPlaylistTracks(playlistUUID, tracks);

                        PlaylistOfflineAction playlistOfflineAction = new PlaylistOfflineAction();
                        playlistOfflineAction.setPlaylistId(playlistUUID);
                        playlistOfflineAction.setStatus("update");
                        playlistOfflineAction.setWhen(TimeUtils.getCurrentDate());
                        dataAccess.saveOfflineAction(playlistUUID, playlistOfflineAction);

                    } catch (Exception ex) {
                        logger.error("removeTrackFromPlaylist ",ex);
                    }
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Stores the new name, then records a "rename" action.
     */
    public void renamePlaylist(final UUID playlistUUID, final String playlistName) {
        try {
            runInBackground( new Action0() {
                @Override
                public void call() {
                    try {
                        dataAccess.updatePlaylistName(playlistUUID, playlistName);
                        PlaylistOfflineAction playlistOfflineAction = new PlaylistOfflineAction();
                        playlistOfflineAction.setPlaylistId(playlistUUID);
                        playlistOfflineAction.setStatus("rename");
                        playlistOfflineAction.setWhen(TimeUtils.getCurrentDate());
                        dataAccess.saveOfflineAction(playlistUUID, playlistOfflineAction);
                    } catch (Exception ex) {
                        logger.error("renamePlaylist ",ex);
                    }
                }
            });

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Creates the record, gives it an empty track list, records "create", then reads the playlist
     * back and passes it to the callback from inside the background task. A failure at any step is
     * logged and the callback is not called.
     */
    public void createPlaylist(final String playlistName, final Action1<PlaylistModel> callback) {
        try {
            runInBackground( new Action0() {
                @Override
                public void call() {
                    try {
                        UUID newPlaylistUUID = UUID.randomUUID();
                        createPlaylistRecord(newPlaylistUUID, playlistName);
                        dataAccess.setPlaylistTracks(newPlaylistUUID, new ArrayList<TrackModel>());

                        PlaylistOfflineAction playlistOfflineAction = new PlaylistOfflineAction();
                        playlistOfflineAction.setPlaylistId(newPlaylistUUID);
                        playlistOfflineAction.setStatus("create");
                        playlistOfflineAction.setWhen(TimeUtils.getCurrentDate());
                        dataAccess.saveOfflineAction(newPlaylistUUID, playlistOfflineAction);

                        PlaylistModel playlistModel = dataAccess.getPlaylist(newPlaylistUUID);
                        if (callback != null) {
                            callback.call(playlistModel);
                        }
                    } catch (Exception ex) {
                        logger.error("createPlaylist ", ex);
                    }
                }
            });
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }


    /**
     * A null activity returns at once. For a temporary session the activity must be a
     * PostLogedInActivity, as it is cast to one to show its dialog.
     */
    public void addToPlaylistDialog(AppCompatActivity activity,List<TrackModel> tracks, MobileAlbum album) {
        if(activity==null){
            return;
        }
        try{
            if(settings3.getSecureSession().isTemporary()){
                ((PostLogedInActivity)activity).getTempUserDialog().show();
                return;
            }
            if(tracks ==null || tracks.size() == 0){
                CustomToastFactory.createCustomToast(activity, activity.getString(R.string.noTracksMsg), Toast.LENGTH_SHORT).show();
                return;
            }else{
                // With an album present the dialog also receives the album; otherwise only the
                // tracks.
                if(album != null && !Utils.isNullOrEmpty(String.valueOf(album.getAlbumId()))) {
                    new AddToPlaylistDialogFragment().configure(tracks,album)
                            .show(activity.getSupportFragmentManager(), "add-to-playlist");
                }else{
                    new AddToPlaylistDialogFragment().configure(tracks)
                            .show(activity.getSupportFragmentManager(), "add-to-playlist");
                }
            }

        }catch (Exception ex){
            ex.printStackTrace();
        }

    }


    /**
     * Removes tracks already in the playlist from the caller's list, then in the background either
     * creates a new playlist (empty UUID) or appends to the existing one, saves each added track,
     * stores the list and records the action.
     */
    public void addTracksToPlaylist(UUID playlistUUID,String sPlaylistTitle, final List<TrackModel> arrTracks){
        try{

            if(arrTracks == null || arrTracks.size()==0){
                return;
            }

            List<TrackModel> arrFrom = dataAccess.getPlaylistTracks(playlistUUID);

            // drop tracks that are already in the playlist
            if(arrFrom!=null) {
                // Walks backwards so removing an item does not shift the items still to be
                // checked. Example: new ids [7,3,7] against a playlist holding 3: i=2 keeps 7, i=1
                // drops 3, i=0 keeps 7, giving [7,7]; repeats within the new list stay.
                for (int i = arrTracks.size()-1; i >= 0; i--) {
                    for (TrackModel trackFrom : arrFrom) {
                        if (arrTracks.get(i).getTrackInfo().getTrackId() == trackFrom.getTrackInfo().getTrackId()) {
                            arrTracks.remove(i);
                            break;
                        }
                    }
                }
            }

            // This runs even when deduplication left the list empty, so an empty new playlist or
            // an "update" action with no added tracks can still be saved.
            runInBackground( new Action0() {
                @Override
                public void call() {
                    try{
                        // the empty UUID means a new playlist has to be created
                        if(playlistUUID.equals(EmptyUUID.emptyUuid())){
                            UUID newPlaylistUUID = UUID.randomUUID();
                            createPlaylistRecord(newPlaylistUUID,sPlaylistTitle);

                            List<TrackModel> tracks = new ArrayList<>();

                            int index = 0;
                            for (TrackModel trackModel : arrTracks) {
                                index += 1;
                                // Positions start at 1 for a new playlist; each position is set on
                                // the caller's track before it is copied.
                                trackModel.setPlaylistPosition(index);
                                tracks.add(trackModel.copy());
                            }

                            for (TrackModel trackModelForSaves : arrTracks) {
                                dataAccess.saveTrackKeepingLikeMark(trackModelForSaves.getTrackInfo());
                            }

                            dataAccess.setPlaylistTracks(newPlaylistUUID, tracks);

                            PlaylistOfflineAction playlistOfflineAction = new PlaylistOfflineAction();
                            playlistOfflineAction.setPlaylistId(newPlaylistUUID);
                            playlistOfflineAction.setStatus("create");
                            playlistOfflineAction.setWhen(TimeUtils.getCurrentDate());
                            dataAccess.saveOfflineAction(newPlaylistUUID, playlistOfflineAction);

                        }else {
                            List<TrackModel> arrTo = dataAccess.getPlaylistTracks(playlistUUID);

                            // Appends after the existing tracks: with 4 stored, the added tracks
                            // get positions 5, 6 and so on.
                            int index = arrTo.size();
                            for (TrackModel trackModel : arrTracks) {
                                index += 1;
                                trackModel.setPlaylistPosition(index);
                                arrTo.add(trackModel.copy());
                            }

                            for (TrackModel trackModelForSaves : arrTracks) {
                                dataAccess.saveTrackKeepingLikeMark(trackModelForSaves.getTrackInfo());
                            }

                            // Saves the whole combined list, the stored tracks plus the copies, in
                            // place of the previous list.
                            dataAccess.setPlaylistTracks(playlistUUID, arrTo);

                            PlaylistOfflineAction playlistOfflineAction = new PlaylistOfflineAction();
                            playlistOfflineAction.setPlaylistId(playlistUUID);
                            playlistOfflineAction.setStatus("update");
                            playlistOfflineAction.setWhen(TimeUtils.getCurrentDate());
                            dataAccess.saveOfflineAction(playlistUUID, playlistOfflineAction);
                        }
                    }catch (Exception ex){
                        logger.error("addTracksToPlaylist ",ex);
                    }
                }
            });

        }catch (Exception ex){
            ex.printStackTrace();
        }
    }

}
