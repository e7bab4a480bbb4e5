/*
 * Queues tracks for offline download and undoes it, keeping local download records and offline
 * counts in step. downloadTracks picks eligible tracks, marks them Pending and passes them to
 * fetchDownloadInfo on a background thread. That method asks the queue service for download info
 * and saves one record per non-preview track; downloadPlaylist wraps the same path with a shared
 * download id and a playlist record. unsynchronize resets the in-memory records at once, then in
 * the background cancels transfers, deletes local files, saves the reset records and recomputes
 * album and artist counts. Errors are logged or printed and never passed to callers.
 */
package com.fendavex.music.common.library;

import android.content.Context;
import android.widget.Toast;

import com.fendavex.music.R;
import com.fendavex.music.common.CustomToastFactory;
import com.crashlytics.android.Crashlytics;
import com.music.shared.ApplicationContextFactory;
import com.music.shared.Utils.Helpers;
import com.music.shared.Utils.TimeUtils;
import com.music.shared.delegates.Action0;
import com.music.shared.delegates.Func1;
import com.music.shared.ioc.Factory;
import com.music.shared.lists.Utils;
import com.music.shared.model.BitrateTypes;
import com.music.shared.model.DownloadDTO;
import com.music.shared.model.DownloadStatus;
import com.music.shared.model.PlaylistDownloadInfo;
import com.music.shared.model.application.PlaylistModel;
import com.music.shared.model.application.TrackModel;
import com.music.shared.model.service.common.AjaxResult;
import com.music.shared.model.service.queue.MobileDownloadInfoTrack;
import com.music.shared.services.QueueService;
import com.music.shared.settings.IUserSettings;

import com.liulishuo.filedownloader.FileDownloader;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.UUID;

public class DownloadActions extends BackgroundActionBase {

    /**
     * Application context used for toasts and string lookups, taken from the factory when the
     * object is built.
     */
    public Context appContext;

    public DownloadActions() {
        super();
        appContext = Factory.resolve(ApplicationContextFactory.class).appContext;
    }


    /**
     * Runs on a background thread: it collects the track ids, requests download info at the user's
     * download bitrate and saves a Pending record for each non-preview result. Any failure,
     * including a server error, ends the method and is reported to Crashlytics and the logger.
     */
    private void fetchDownloadInfo(final List<TrackModel> tracks) {
        try {
            BitrateTypes bitRate = Factory.resolve(IUserSettings.class).getDownloadBitrate();
            List<Integer> trackIds = new ArrayList<>();
            for (TrackModel track : tracks) {
                trackIds.add(track.getTrackInfo().getTrackId());
            }

            // Passing the ids through a HashSet drops repeats, so a track listed twice is
            // requested once; the resulting order follows the set, not the input.
            HashSet<Integer> hs = new HashSet<>();
            hs.addAll(trackIds);
            trackIds.clear();
            trackIds.addAll(hs);


            QueueService queue = new QueueService();
            AjaxResult<List<MobileDownloadInfoTrack>> result = queue.getDownloadInfos(trackIds, bitRate.getBitRate());
            if (result.hasError()) {
                // For these two error ids every requested track is set back to Inactive before the
                // error is thrown, so none is left Pending.
                if (result.getErrorId() == 12
                        || result.getErrorId() == 13) {
                    for (int trackId : trackIds) {
                        dataAccess.updateDownloadStatus(trackId, DownloadStatus.Inactive, 1, null, 0);
                    }
                }
                throw new Exception("Get Download Info " + result.getErrorData());
            }
            // A missing result list leaves the tracks Pending in memory with nothing saved.
            if (result.getResult() == null) return;
            for (DownloadDTO download : new Utils<MobileDownloadInfoTrack, DownloadDTO>().map(result.getResult(), new Func1<MobileDownloadInfoTrack, DownloadDTO>() {
                public DownloadDTO call(MobileDownloadInfoTrack mobileDownload) {

                    try {
                        // Matches the server entry to the caller's track by id to copy album,
                        // artist, mp3 flag and download id; if no track matches, the blank
                        // TrackModel is kept.
                        TrackModel t = new TrackModel();
                        for (TrackModel tr : tracks) {
                            if (mobileDownload.getTrackId() == tr.getTrackInfo().getTrackId()) {
                                t = tr;
                                break;
                            }
                        }
                        DownloadDTO download = new DownloadDTO();
                        download.setDateCreated(TimeUtils.getUtcNow());
                        download.setDateUpdated(TimeUtils.getUtcNow());
                        download.setDownloadUrl(mobileDownload.getDownloadUrl());
                        download.setExpirationDate(mobileDownload.getExpirationDate());
                        download.setIsOffline(0);
                        download.setIsStreamable(mobileDownload.getIsStreamable() ? 1 : 0);
                        download.setIsOwned(mobileDownload.getIsOwned() ? 1 : 0);
                        download.setIsPreview(mobileDownload.getIsPreview() ? 1 : 0);
                        // -1 means no transfer request exists yet; unsynchronize clears a transfer
                        // only when this value is not -1.
                        download.setRequestId(-1);
                        download.setSdPath("");
                        // Preview entries get Inactive and are skipped by the save loop below, so
                        // only full tracks are stored as Pending.
                        download.setStatus(mobileDownload.getIsPreview() ? DownloadStatus.Inactive : DownloadStatus.Pending);
                        download.setTrackId(mobileDownload.getTrackId());
                        download.setAlbumId(t.getTrackInfo().getAlbumId());
                        download.setArtistId(t.getTrackInfo().getArtistId());
                        download.setIsmp3(t.getDownloadInfo().getIsmp3());
                        // Carries over the id set by downloadPlaylist, which links the saved
                        // record to its playlist download.
                        download.setDownloadId(t.getDownloadId());

                        return download;
                    } catch (Exception e) {
                        e.printStackTrace();
                        // Rethrowing stops the whole mapping, so one bad entry prevents saving any
                        // record in the batch; the outer catch logs it.
                        throw e;
                    }
                }
            })) {
                if (download.getIsPreview() == 0) {
                    dataAccess.saveDownload(download);
                }
            }

        } catch (Exception e) {
            Crashlytics.logException(e);
            logger.error("AddDownloadInfo", e);
        }
    }


    /**
     * Removes offline copies of the given tracks. The in-memory download info is reset on the
     * calling thread so callers see Inactive at once, while file and database work happens in the
     * background.
     */
    public void unsynchronize(final List<TrackModel> models) {

        for (TrackModel model : models) {
            // Loads each track's stored download record first, so the reset and the background
            // work use the saved request id and path.
            dataAccess.attachDownloadInfo(model);
        }
        for (TrackModel model : models) {
            model.getDownloadInfo().setTotalBytes(-1);
            model.getDownloadInfo().setStatus(DownloadStatus.Inactive);
            model.getDownloadInfo().setBytesDownloadedSoFar(0);
        }
        runInBackground(new Action0() {
            public void call() {
                for (TrackModel track : models) {
                    try {
                        DownloadDTO model = track.getDownloadInfo();
                        // Cancels and clears any transfer started for this record, using its
                        // request id and target path.
                        if (model.getRequestId() != -1) FileDownloader.getImpl().clear((int) model.getRequestId(), model.getSdPath());
                        File f = null;
                        // A null or empty path means no file was written, so the delete step is
                        // skipped.
                        if (!com.music.shared.auxilliary.Utils.isNullOrEmpty(model.getSdPath())) {
                            f = new File(model.getSdPath().replace(":///", "/"));
                        }

                        // Only records marked offline have their file removed; a failed delete is
                        // printed and the record is still reset.
                        if (model.getIsOffline() == 1 && f != null && f.exists()) {
                            try {
                                f.delete();
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }
                        model.setIsOffline(0);
                        model.setRequestId(-1);
                        model.setSdPath(null);
                        model.setStatus(DownloadStatus.Inactive);
                        model.setBytesDownloadedSoFar(0);
                        model.setTotalBytes(-1);
                        model.setIsmp3(0);
                        model.setDownloadId(null);
                        model.setDownloadEnd(null);
                        // Saves the reset record; a failure on one track is printed and the loop
                        // moves on to the next.
                        dataAccess.saveDownload(model);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                try {
                    // Ids are collected with repeats, so an album or artist shared by several
                    // tracks is recounted once per track.
                    List<Integer> albums = new ArrayList<>();
                    List<Integer> artists = new ArrayList<>();
                    for (TrackModel track : models) {
                        albums.add(track.getTrackInfo().getAlbumId());
                        artists.add(track.getTrackInfo().getArtistId());
                    }

                    for (int albumId : albums) {
                        refreshAlbumCounts(albumId);
                    }
                    for (int artistId : artists) {
                        refreshArtistCounts(artistId);
                    }
                } catch (Exception e) {
                    logger.error("Unsynchronize update albums and artists", e);
                }
            }
        });
    }

    /**
     * Unsynchronizes only tracks whose download is Faulted, InProgress or Pending, leaving
     * Completed and Inactive ones alone; an empty selection still goes through unsynchronize.
     */
    public void unsynchronizeIncomplete(final List<TrackModel> models) {
        try {
            List<TrackModel> filteredModels = new ArrayList<>();
            for (TrackModel model : models) {
                if (model.getDownloadInfo().getStatus() == DownloadStatus.Faulted
                        || model.getDownloadInfo().getStatus() == DownloadStatus.InProgress
                        || model.getDownloadInfo().getStatus() == DownloadStatus.Pending) {
                    filteredModels.add(model);
                }
            }
            unsynchronize(filteredModels);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Recounts the artist's offline tracks from the database and stores the new total.
     */
    private void refreshArtistCounts(int artistId) {
        int count = dataAccess.countArtistOfflineTracks(artistId);
        dataAccess.setArtistOfflineTrackCount(artistId, count);
    }

    /**
     * Queues a playlist's tracks under one new download id and saves a playlist download entry.
     * Returns the number of tracks queued, and the playlist entry is saved even when that number
     * is 0.
     */
    public int downloadPlaylist(final PlaylistModel playlist, final List<TrackModel> models, boolean redownload) {
        UUID id = UUID.randomUUID();
        int downloadIds = 0;
        try {

            for (TrackModel model : models) {
                // Set before downloadTracks so that fetchDownloadInfo later copies the id into
                // each saved download record.
                model.setDownloadId(id);
            }
            downloadIds = downloadTracks(models, redownload);
            // Zero means the free-space check failed or no track was eligible; the user gets a
            // toast in either case.
            if (downloadIds == 0) {
                CustomToastFactory.createCustomToast(appContext, appContext.getString(R.string.notificationTxtPlayer2), Toast.LENGTH_LONG).show();
            }
            PlaylistDownloadInfo download = new PlaylistDownloadInfo();
            download.setDownloadId(id);
            download.setPlaylistId(playlist.getPlaylistInfo().getPlaylistId());
            download.setPlaylistName(playlist.getPlaylistInfo().getName());
            download.setPlaybackDuration(playlist.getPlaylistInfo().getDuration());
            download.setPlaylistItems(downloadIds);
            download.setBitrate(settings.getDownloadBitrate().name());
            download.setDownloadStart(TimeUtils.getNow());
            download.setConnectionType(settings.isWifiConnected() ? "WIFI" : settings.getMobileConnectionType());
            dataAccess.savePlaylistDownload(download);

        } catch (Exception e) {
            Crashlytics.logException(e);
        }
        return downloadIds;
    }

    /**
     * Returns how many tracks were queued, counted before the server replies, so it can exceed
     * what is finally saved. Example: with one Inactive track, one offline Completed track and
     * redownload false, and one Inactive preview, only the first is queued and 1 is returned.
     */
    public int downloadTracks(final List<TrackModel> models, boolean redownload) {
        try {
            if (models == null || models.size() == 0) return 0;

            // roughly 10 MB needed per track
            if (Helpers.getFreeSpace() * 1000 <= models.size() * 10) {
                // Example: for 5 tracks the scaled free space must be more than 50; otherwise a
                // toast is shown and nothing is queued.
                CustomToastFactory.createCustomToast(appContext, appContext.getString(R.string.limitedDiskSpace), Toast.LENGTH_LONG).show();
                return 0;


            }
            final List<TrackModel> updateModels = new ArrayList<>();
            int size = 0;
            for (TrackModel model : models) {
                // A track is eligible if it is not offline and is Inactive, or, only when
                // redownload is set, if it is already offline and Completed.
                if ((model.getDownloadInfo().getIsOffline() == 0 && model.getDownloadInfo().getStatus() == DownloadStatus.Inactive) || (model.getDownloadInfo().getIsOffline() == 1 && model.getDownloadInfo().getStatus() == DownloadStatus.Completed && redownload)) {
                    if (redownload) {
                        // On redownload the mp3 and owned flags are forced on; fetchDownloadInfo
                        // copies the mp3 flag into the new record.
                        model.getDownloadInfo().setIsmp3(1);
                        model.getDownloadInfo().setIsOwned(1);
                    }
                    if (model.getDownloadInfo().getIsPreview() == 0) {
                        // Marked Pending in memory right away; the stored record is written later
                        // by fetchDownloadInfo.
                        model.getDownloadInfo().setStatus(DownloadStatus.Pending);
                        updateModels.add(model);
                        size++;
                    }
                }
            }
            runInBackground(new Action0() {
                public void call() {
                    fetchDownloadInfo(updateModels);
                }
            });
            return size;
        } catch (Exception e) {
            Crashlytics.logException(e);
        }
        return 0;
    }


    /**
     * Recounts the album's offline tracks from the database and stores the new total.
     */
    private void refreshAlbumCounts(int albumId) {
        int count = dataAccess.countAlbumOfflineTracks(albumId);
        dataAccess.setAlbumOfflineTrackCount(albumId, count);
    }


}
