/*
 * Starts playback and fills the bound playback service's queue from track lists, radio track lists
 * and live stations. Every public entry point reaches the service through the activity's bound
 * service and does nothing there when the activity is null or unbound. playRadio, playStation and
 * playAllTracks each clear the queue, then hand their tracks to playTrackList, which filters them,
 * loads or repositions the queue, replays the current track and, for additions, shows a toast.
 * Exceptions are caught inside each method and printed or logged, so callers get no failure
 * signal.
 */
package com.fendavex.music.common.library;

import android.widget.Toast;

import com.fendavex.music.R;
import com.fendavex.music.activities.masterbase.PostLogedInActivity;
import com.fendavex.music.common.CustomToastFactory;
import com.facebook.FacebookSdk;
import com.music.shared.Utils.TimeUtils;
import com.music.shared.delegates.Func1;
import com.music.shared.ioc.Factory;
import com.music.shared.lists.Utils;
import com.music.shared.model.DownloadDTO;
import com.music.shared.model.DownloadStatus;
import com.music.shared.model.application.TrackModel;
import com.music.shared.model.application.radio.RadioInfo;
import com.music.shared.model.application.radio.StationInfo;
import com.music.shared.model.service.library.MobilePlaylist;
import com.music.shared.model.service.musicstore.MobileFullTrack;
import com.music.shared.services.QueuePlayer;
import com.music.shared.settings.IUserSettings;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public class PlayActions extends BackgroundActionBase {

    /**
     * Static, so one counter is shared by every PlayActions instance; playTracks holds it above
     * zero while its service calls run.
     */
    private static AtomicInteger playCounter = new AtomicInteger(0);
    /**
     * Read for offline mode when deciding which tracks may be queued.
     */
    private IUserSettings settings2 = Factory.resolve(IUserSettings.class);
    /**
     * Each instance makes its own QueuePlayer; playRadio and playStation write radio details
     * through it, and playTrackList reads its radio mode.
     */
    private QueuePlayer queuePlayer;

    public PlayActions() {
        queuePlayer = new QueuePlayer();
    }

    /**
     * Filters the tracks for offline mode, then either replaces the queue (clearQueue true) or
     * jumps to the first given track's queue position (clearQueue false), and with playLast
     * replays the current track on the calling thread.
     */
    public void playTracks(PostLogedInActivity activity, List<TrackModel> arrTracks, boolean playLast, boolean clearQueue) {

        try {
            List<TrackModel> tempTracks = new ArrayList<TrackModel>();
            for (TrackModel tempTrackVar : arrTracks) {

                // in offline mode only downloaded tracks can be played
                if (settings2.isOffline()) {
                    // Offline, a track needs download info whose offline flag is exactly 1; a
                    // track with null download info is dropped rather than failing.
                    if (tempTrackVar.getDownloadInfo() != null && tempTrackVar.getDownloadInfo().getIsOffline() == 1) {
                        tempTracks.add(tempTrackVar);
                    }
                } else {
                    // Online every track is kept here, unlike playTrackList, which also requires
                    // the streamable flag.
                    tempTracks.add(tempTrackVar);
                }
            }

            // skip when another play request is already running
            if (playCounter.getAndIncrement() > 0) { playCounter.getAndDecrement(); return; }
            // getAndIncrement returns the old value, so only a call that saw 0 gets past the
            // guard; with two overlapping calls the first moves 0→1, the second sees 1, goes to 2,
            // steps back to 1 and returns. The finally below always undoes the first call's
            // increment, even when a service call throws.
            try {
            if (activity != null && activity.getIsBound()) {
                if (clearQueue) {
                    activity.getBoundService().addTracksAndSetCurrent(tempTracks, playLast);
                } else {
                    // Uses the unfiltered list, so the position comes from the first track passed
                    // in even offline; an empty list throws IndexOutOfBoundsException, which the
                    // outer catch prints.
                    activity.getBoundService().playAtQueuePosition(arrTracks.get(0).getQueuePosition());
                }
            }
            if (playLast) {
                try {
                    // String literals are interned, so this and the identical literal in
                    // playTrackList lock the same monitor and the two replay calls never overlap.
                    synchronized ("object") {
                        if (activity != null && activity.getIsBound()) {
                            activity.getBoundService().replayCurrentTrack();
                        }
                    }
                } catch (Exception ex) {
                    logger.error("PlayActions playcurrent ", ex);
                }
            }
            } finally {
                playCounter.getAndDecrement();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Does nothing unless the radio info has at least one track; otherwise converts the tracks,
     * clears the queue, records radio details in queue mode 1 and plays the list from the start.
     */
    public void playRadio(PostLogedInActivity activity, RadioInfo radioInfo ) {
        try {
            if (radioInfo != null && radioInfo.getTracks() != null  && radioInfo.getTracks().size() > 0) {
                // The mapper returns null for any element that is not a MobileFullTrack or whose
                // conversion throws, so nulls can sit in the list.
                List items = new Utils<MobileFullTrack, TrackModel>().map(radioInfo.getTracks(), new Func1() {
                    @Override
                    public Object call(Object arg) {
                        try {
                            if (arg instanceof MobileFullTrack) {
                                TrackModel trackModel = dataAccess.createTrackModel((MobileFullTrack) arg, null);
                                return trackModel;
                            }
                        }catch (Exception ex){
                            ex.printStackTrace();
                        }
                        return null;
                    }
                });
                if(items!=null && items.size()>0) {
                    if (activity != null && activity.getIsBound()) {
                        activity.getBoundService().clearQueue(false);
                    }
                    // Mode 1 marks a radio queue and playStation uses 2; playTrackList only tests
                    // for a value above 0.
                    queuePlayer.getQueueDetails().setRadioMode(1);
                    queuePlayer.getQueueDetails().setRadioId(String.valueOf(radioInfo.getRadioId()));
                    queuePlayer.getQueueDetails().setRadioName(!com.music.shared.auxilliary.Utils.isNullOrEmpty(radioInfo.getName()) ? radioInfo.getName() : "Radio");
                    // Stores the radio position of the last converted track; a null last element
                    // throws here, and the outer catch ends the call after the queue was already
                    // cleared.
                    queuePlayer.getQueueDetails().setLastRetrievedRadioPosition(((TrackModel) items.get(items.size()-1)).getTrackInfo().getRadioPosition());
                    // Passing playAfterCurrent as true makes the condition at the top of
                    // playTrackList false before the null list kind is read, and playFirst true
                    // skips the toast.
                    playTrackList(activity, items, true, true, null, true,null);
                }
            }

        }catch (Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * playFirst makes the first track current and replays it; removeOldTracks chooses between
     * reloading the queue and jumping to a position; whatIsList names the kind of list for the
     * toast and the service source; playlist goes to the service with that source.
     */
    public void playTrackList(PostLogedInActivity activity, List<TrackModel> arrTracks, Boolean playFirst, boolean removeOldTracks, String whatIsList, boolean playAfterCurrent,MobilePlaylist playlist) {
        try {
            List<TrackModel> tempTracks = new ArrayList<TrackModel>();

            // Leaves radio by clearing the queue when a non-radio list starts playing now.
            // whatIsList must be non-null when this is reached with playFirst true,
            // playAfterCurrent false and radio mode above 0, else it throws and nothing plays.
            if (playFirst && !playAfterCurrent && queuePlayer.getQueueDetails().getRadioMode() > 0 && !whatIsList.equalsIgnoreCase("playlist") && !whatIsList.equalsIgnoreCase("album")) {
                if (activity != null && activity.getIsBound()) {
                    activity.getBoundService().clearQueue(false);
                }
            }

            for (TrackModel tempTrackVar : arrTracks) {

                // in offline mode only downloaded tracks can be played
                if (settings2.isOffline()) {
                    if (tempTrackVar.getDownloadInfo() != null && tempTrackVar.getDownloadInfo().getIsOffline() == 1) {
                        tempTracks.add(tempTrackVar);
                    }
                } else {
                    // Online, every track must carry download info; a null one throws, and the
                    // outer catch ends the whole call before the service is touched.
                    if (tempTrackVar.getDownloadInfo().getIsStreamable() == 1) {
                        tempTracks.add(tempTrackVar);
                    }
                }
            }

            if (activity != null && activity.getIsBound()) {
                if(removeOldTracks) {
                    // The source is set before the tracks are added.
                    activity.getBoundService().setPlaylistSource(whatIsList,playlist);
                    activity.getBoundService().addTracksAndSetCurrent(tempTracks, playFirst);
                }else{
                    // As in playTracks, the position comes from the unfiltered list, and an empty
                    // list throws into the outer catch.
                    activity.getBoundService().playAtQueuePosition(arrTracks.get(0).getQueuePosition());
                }
            }

            if(playFirst){
                // Unlike playTracks, the replay is handed to runInBackground, so this method
                // returns without waiting for it.
                runInBackground(() -> {
                    try {
                        synchronized ("object") {
                            if (activity != null && activity.getIsBound()) {
                                activity.getBoundService().replayCurrentTrack();
                            }
                        }
                    } catch (Exception ex) {
                        logger.error("PlayActions playcurrent ", ex);
                    }

                });
            }

                // A toast appears only when the tracks were queued rather than played and a list
                // kind was given; activity must be non-null here because getString is called on
                // it.
                if(!playFirst && !com.music.shared.auxilliary.Utils.isNullOrEmpty(whatIsList)){
                    String toastMessage = "";
                    if (whatIsList.toLowerCase().equalsIgnoreCase("track")) {
                        toastMessage = activity.getString(R.string.trackAddedToQueue);
                    } else if (whatIsList.toLowerCase().equalsIgnoreCase("album")) {
                        toastMessage = activity.getString(R.string.albumAddedToQueue);
                    } else if (whatIsList.toLowerCase().equalsIgnoreCase("playlist")) {
                        toastMessage = activity.getString(R.string.playlistAddedToQueue);
                    } else if (whatIsList.toLowerCase().equalsIgnoreCase("playhistory")) {
                        toastMessage = activity.getString(R.string.playhistoryAddedToQueue);
                    } else {
                        // Any unrecognised kind, such as "radio", falls back to the single-track
                        // message.
                        toastMessage = activity.getString(R.string.trackAddedToQueue);
                    }
                    if (!com.music.shared.auxilliary.Utils.isNullOrEmpty(toastMessage)) {
                        CustomToastFactory.createCustomToast(activity,toastMessage, Toast.LENGTH_SHORT).show();
                    }
                }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Clears the queue, then plays the list from its first track; an empty string as the list kind
     * keeps the radio check safe and means no toast.
     */
    public void playAllTracks(PostLogedInActivity activity, List<TrackModel> trackModels){
        try{
            if(trackModels != null && !trackModels.isEmpty()) {
                if (activity != null && activity.getIsBound()) {
                    activity.getBoundService().clearQueue(false);
                }
                playTrackList(activity,trackModels,true,true,"",false,null);

            }
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * Wraps a live station in one track, stores its download record, clears the queue, records
     * station details in queue mode 2 and plays it.
     */
    public void playStation(PostLogedInActivity activity, StationInfo stationInfo){
        List<TrackModel> tracks = new ArrayList<>();
        try{
            TrackModel trackModel = new TrackModel();
            trackModel.setQueuePosition(0);
            trackModel.setQueueStarter(true);

            MobileFullTrack mobileFullTrack = new MobileFullTrack();
            mobileFullTrack.setArtistId(Integer.MIN_VALUE);
            mobileFullTrack.setAlbumId(Integer.MIN_VALUE);
            mobileFullTrack.setTrackId(Integer.MIN_VALUE);
            mobileFullTrack.setImageUrl(stationInfo.getImage());
            mobileFullTrack.setLargeImageUrl(stationInfo.getImage());
            mobileFullTrack.setTrackName(stationInfo.getName());
            mobileFullTrack.setAlbumName(stationInfo.getSubtext());
            mobileFullTrack.setTrackDuration(0);
            // Marked live with duration 0 and always streamable, so it passes playTrackList's
            // online filter.
            mobileFullTrack.setLive(true);
            mobileFullTrack.setIsStreamable(true);
            mobileFullTrack.setTrackNumber(0);
            mobileFullTrack.setIsExplicit(false);
            mobileFullTrack.setLikeMark(stationInfo.isLiked() ? 1 : 0);
            mobileFullTrack.setStationId(stationInfo.getId());
            mobileFullTrack.setStationUrl(stationInfo.getUrl());
            trackModel.setTrackInfo(mobileFullTrack);

            DownloadDTO downloadDTO = new DownloadDTO();
            downloadDTO.setTrackId(Integer.MIN_VALUE);
            downloadDTO.setIsOffline(0);
            downloadDTO.setIsStreamable(1);
            downloadDTO.setProgress(0);
            downloadDTO.setStatus(DownloadStatus.Inactive);
            // When the station lists streams, the first one's URL replaces the station's stream; a
            // null streams array throws into the catch below.
            if(stationInfo.getStreams().length>0){
                stationInfo.setStream(stationInfo.getStreams()[0].getUrl());
            }
            downloadDTO.setDownloadUrl(stationInfo.getStream());
            downloadDTO.setDateUpdated(TimeUtils.getCurrentTime());
            // A live stream's link does not run out like a track's stream link.
            downloadDTO.setExpirationDate(TimeUtils.getCurrentTime().addYears(1));
            trackModel.setDownloadInfo(downloadDTO);

            // The queued model is the one built by createTrackModel from the track and download
            // info, not trackModel above, so trackModel's queue position and starter flag are not
            // added to the list directly.
            TrackModel model = dataAccess.createTrackModel(mobileFullTrack, downloadDTO);
            // The download record is saved before anything is queued.
            dataAccess.saveDownload(model.getDownloadInfo());
            tracks.add(model);
            if(tracks!=null && tracks.size()>0) {
                if (activity != null && activity.getIsBound()) {
                    activity.getBoundService().clearQueue(false);
                }
                queuePlayer.getQueueDetails().setRadioMode(2);
                queuePlayer.getQueueDetails().setRadioId(String.valueOf(stationInfo.getId()));
                queuePlayer.getQueueDetails().setRadioName(!com.music.shared.auxilliary.Utils.isNullOrEmpty(stationInfo.getName()) ? stationInfo.getName() : "Radio");
                queuePlayer.getQueueDetails().setLastRetrievedRadioPosition(tracks.get(tracks.size()-1).getTrackInfo().getRadioPosition());
                // Called with playAfterCurrent true, so the null list kind is never read (see
                // playRadio).
                playTrackList(activity,tracks,true,true,null, true,null);
            }


        }catch (Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * Uses the application context from FacebookSdk, so it can run without an activity.
     */
    public void showRadioUnavailable() {
        CustomToastFactory.createCustomToast(FacebookSdk.getApplicationContext(),
                FacebookSdk.getApplicationContext().getResources().getString(R.string.radio_not_available_in_country),
                Toast.LENGTH_SHORT).show();
    }
}
