/*
 * Drives offline downloads on a timer. Each tick reads all stored download records and picks
 * Pending and Faulted ones, plus InProgress ones the downloader no longer reports. For each pick
 * it stores the album, its tracks and the artist locally, refreshes a blank or expired download
 * URL through QueueService, and hands the transfer to FileDownloader. One shared listener then
 * writes each track's status back to the store, keeps a pending-transfer counter in the user
 * settings, posts progress and completion events on the bus, and maintains a single status
 * notification. Scanning and starting run under the actor's own monitor and are skipped while the
 * stored user id is the empty UUID.
 */
package com.fendavex.music.AndroidServices.actors;

import android.app.NotificationManager;
import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;

import com.fendavex.music.AndroidServices.events.DownloadHolder;
import com.fendavex.music.AndroidServices.events.IntegerHolder;
import com.fendavex.music.R;
import com.fendavex.music.common.BusProvider;
import com.fendavex.music.common.CustomToastFactory;
import com.fendavex.music.common.ComponentLookup;
import com.fendavex.music.common.MainApplication;
import com.music.shared.Utils.TimeUtils;
import com.music.shared.Utils.TimerActorBase;
import com.music.shared.auxilliary.EmptyUUID;
import com.music.shared.auxilliary.Utils;
import com.music.shared.dal.IMusicDataDal;
import com.music.shared.ioc.Factory;
import com.music.shared.model.DownloadDTO;
import com.music.shared.model.DownloadStatus;
import com.music.shared.model.application.AlbumModel;
import com.music.shared.model.application.TrackModel;
import com.music.shared.model.service.common.AjaxResult;
import com.music.shared.model.service.musicstore.MobileAlbum;
import com.music.shared.model.service.musicstore.MobileArtist;
import com.music.shared.model.service.musicstore.MobileArtistPager;
import com.music.shared.model.service.musicstore.MobileFullTrack;
import com.music.shared.model.service.queue.MobileDownloadInfoTrack;
import com.music.shared.services.EncryptDecryptStreaming.EncryptDecryptHelper;
import com.music.shared.services.QueueService;
import com.music.shared.services.StoreService;
import com.music.shared.settings.IUserSettings;

import com.liulishuo.filedownloader.FileDownloadListener;
import com.liulishuo.filedownloader.FileDownloadQueueSet;
import com.liulishuo.filedownloader.FileDownloader;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.TimerTask;

/**
 * Timer actor that picks up stored downloads and starts their transfers. Candidates are Pending or
 * Faulted entries, and InProgress entries for which getStatusIgnoreCompleted(requestId) returns 0.
 */
public class DownloadOfflineActor extends TimerActorBase {

    /**
     * Used for system services, string resources and toasts; photo loading takes its application
     * context.
     */
    private Context context;
    private NotificationManager notificationManager;
    /**
     * One builder is reused for every notification update, so updateNotification locks on it
     * because listener callbacks arrive on several threads.
     */
    private NotificationCompat.Builder notificationBuilder;

    private IMusicDataDal dataDal = Factory.resolve(IMusicDataDal.class);
    private IUserSettings settings  = Factory.resolve(IUserSettings.class);

    public DownloadOfflineActor(Context context) {
        super("DownloadOfflinePendingActor");

        this.context = context;
        notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationBuilder = new NotificationCompat.Builder(this.context, MainApplication.notificationChannelId);
    }

    /**
     * Each run of the returned task performs one full scan through monitorDownloads.
     */
    @Override
    public TimerTask createTimerTask() {
        return new TimerTask() {
            @Override
            public void run() {
                monitorDownloads();
            }
        };
    }

    /**
     * Candidates are collected first and started afterwards. The nested synchronized blocks here
     * and in startDownload take the same monitor again, which Java allows for the thread that
     * already holds it, so they do not block.
     */
    private void monitorDownloads() {
        try {
            synchronized (this) {
                try {
                    if (settings.getUserId().equals(EmptyUUID.emptyUuid())) {
                        return;
                    }
                    HashMap<Integer, DownloadDTO> dit = dataDal.getDownloadMap();
                    List<DownloadDTO> tds = new ArrayList<>();
                    for (DownloadDTO dto : dit.values()) {
                        if (dto.getStatus() == DownloadStatus.Pending || dto.getStatus() == DownloadStatus.Faulted) {
                            tds.add(dto);
                        } else if (dto.getStatus() == DownloadStatus.InProgress) {
                            // Request ids are stored as long and narrowed to the int task id the
                            // downloader works with; only a status of exactly 0 for that id brings
                            // an InProgress record back.
                            int id = (int) dto.getRequestId();
                            if (FileDownloader.getImpl().getStatusIgnoreCompleted(id) == 0) {
                                _logger.debug("DownloadOfflinePendingActor -> getStatusIgnoreCompleted " + dto.getTrackId() + " " + id);
                                tds.add(dto);
                            }
                        }
                    }

                    // A failed check inside this loop returns from the whole scan instead of
                    // skipping one record, so the remaining candidates wait for the next tick.
                    for (DownloadDTO dto : tds) {
                        synchronized (this) {

                            if (settings.getUserId().equals(EmptyUUID.emptyUuid())) {
                                return;
                            }
                            if (dto.getStatus() == DownloadStatus.Inactive) {
                                Log.d("Tunebox DownloadOffline", "return");
                                return;
                            }
                            Log.d("Tunebox DownloadOffline", String.valueOf(dto.getStatus()));

                            // Metadata is stored before the offline counts are recomputed, so the
                            // counts are taken after the album, track and artist writes. Both
                            // fetches catch and print their own errors, so a failed fetch does not
                            // stop the download.
                            addAlbumAndTracksOffline(dto.getAlbumId());
                            refreshTrackProgress(dto.getAlbumId());
                            addArtistOffline(dto.getArtistId());
                            refreshTrackStatus(dto.getArtistId());

                            // The store receives InProgress from the listener's pending callback
                            // once the transfer is queued.
                            dto.setStatus(DownloadStatus.InProgress);
                            startDownload(dto);

                        }

                    }

                } catch (Exception sex) {
                    sex.printStackTrace();
                }
            }
        } catch (Exception ex) {
            _logger.error("DownloadOfflinePendingActor -> DownloadService StrartMonitor ", ex);
        }
    }

    /**
     * Any exception on the way marks the track Faulted, and Faulted records are candidates in
     * monitorDownloads, so a failed start is retried on a later scan.
     */
    private void startDownload(DownloadDTO dto) {
        try {
            synchronized (this) {

                if (settings.getUserId().equals(EmptyUUID.emptyUuid())) {
                    return;
                }
                // A refresh happens when the URL is null or blank or the current time is after the
                // expiration date; otherwise the stored URL is enqueued as it is.
                if (Utils.isNullOrBlank(dto.getDownloadUrl()) || TimeUtils.getCurrentTime().after(dto.getExpirationDate())) {
                    // Info is requested for this one track at the bitrate from the user settings,
                    // and only the first result entry is used. Errors other than 12 and 13 go on
                    // to getResult().get(0); any exception there ends in the catch, which marks
                    // the track Faulted.
                    AjaxResult<List<MobileDownloadInfoTrack>> aj = new QueueService().getDownloadInfos(Collections.singletonList(dto.getTrackId()), settings.getDownloadBitrate().getBitRate());
                    // error codes 12 and 13 mark the download inactive
                    if (aj.hasError() && (aj.getErrorId() == 12 || aj.getErrorId() == 13)) {
                        dataDal.updateDownloadStatus(dto.getTrackId(), DownloadStatus.Inactive, EncryptDecryptHelper.getEncryptionType(), null, 0L);
                        return;
                    }
                    DownloadDTO nDto;
                    MobileDownloadInfoTrack td = aj.getResult().get(0);
                    if (td.getIsPreview()) {
                        dto.setStatus(DownloadStatus.Inactive);
                    }
                    // The stored record is read again by track id, and the refresh stops without
                    // saving anything unless that stored status is InProgress.
                    dto = dataDal.getDownloadById(dto.getTrackId());
                    if (dto.getStatus() != DownloadStatus.InProgress) {
                        return;
                    }

                    // A new record replaces the old one. Request id -1 and an empty SD path clear
                    // any earlier transfer. URL, expiry and the streamable, owned and preview
                    // flags come from the server reply, the status is the stored one, and album,
                    // artist and mp3 flag are carried over.
                    nDto = new DownloadDTO();
                    nDto.setDateCreated(TimeUtils.getCurrentTime());
                    nDto.setDateUpdated(TimeUtils.getCurrentTime());
                    nDto.setDownloadUrl(td.getDownloadUrl());
                    nDto.setExpirationDate(td.getExpirationDate());
                    nDto.setIsOffline(0);
                    nDto.setIsStreamable(td.getIsStreamable() ? 1 : 0);
                    nDto.setIsOwned(td.getIsOwned() ? 1 : 0);
                    nDto.setIsPreview(td.getIsPreview() ? 1 : 0);
                    nDto.setRequestId(-1);
                    nDto.setSdPath("");
                    nDto.setStatus(dto.getStatus());
                    nDto.setTrackId(td.getTrackId());

                    nDto.setAlbumId(dto.getAlbumId());
                    nDto.setArtistId(dto.getArtistId());
                    nDto.setIsmp3(dto.getIsmp3());
                    dataDal.saveDownload(nDto);

                    // From here on the refreshed record, with its new URL, is the one enqueued.
                    dto = nDto;

                    // Preview tracks are saved with their preview flag set but are never enqueued.
                    if (td.getIsPreview()) {
                        return;
                    }
                }

                // The transfer is enqueued only when isMobileDownloadAllowed() is true or the explicit content
                // filter is off. Otherwise a toast is shown and the record keeps its current
                // status.
                if (settings.isMobileDownloadAllowed() || !settings.isMobileConnected()) {
                    // Enqueues when downloads over mobile data are allowed or the device is not on
                    // a mobile connection; in every other case only the toast is shown.
                    enqueueDownload(dto);
                } else {
                    CustomToastFactory.createCustomToast( context, context.getString(R.string.downloading_over_mobile_data_error), Toast.LENGTH_SHORT).show();
                }
            }
        } catch (Exception ex) {
            dataDal.updateDownloadStatus(dto.getTrackId(), DownloadStatus.Faulted, EncryptDecryptHelper.getEncryptionType(), null, 0L);
            _logger.error("ERROR -> startDownload", ex);
        }
    }

    /**
     * Starts a transfer that writes to getTracksDirectory() + "/" + trackId. The task id is
     * stored against the track with setDownloadInProgress.
     */
    private void enqueueDownload(DownloadDTO dto) {
        _logger.debug("DownloadOfflinePendingActor -> StartDownload from url " + dto.getTrackId() + " " + dto.getDownloadUrl());
        com.liulishuo.filedownloader.BaseDownloadTask async = FileDownloader.getImpl().create(dto.getDownloadUrl());

        async.setListener(downloadListener);
        // The downloader makes up to three automatic retries, and progress callbacks come at most
        // once per 1000 ms.
        async.setAutoRetryTimes(3);
        // false makes the path the target file, not a directory. It must match the path the
        // pending and completed callbacks rebuild from getTracksDirectory() and the tag.
        async.setPath(settings.getTracksDirectory() + "/" + dto.getTrackId(), false);
        async.setCallbackProgressMinInterval(1000);

        // The tag must stay an Integer track id, because every listener callback casts getTag()
        // back to Integer to find the record and the file.
        async.setTag(Integer.valueOf(dto.getTrackId()));
        async.addHeader("downloadmanager", "1");
        // When mobile downloads are not allowed, an existing file at the target path is not reused
        // and the track is fetched again.
        async.setForceReDownload(!settings.isMobileDownloadAllowed());
        _logger.info("new task 1-------------------------------------->" + async.getId() + " for " +  dto.getTrackId());
        List listBaseTask = new ArrayList();
        listBaseTask.add(async);

        // The single task runs through a queue set in parallel mode with the same listener, and
        // start() on the set is what launches it.
        FileDownloadQueueSet best = new FileDownloadQueueSet(downloadListener);
        best.downloadTogether(listBaseTask);
        best.start();

        // The id is read after start() has run on the task list, and that value is the one
        // persisted.
        int id = async.getId();
        _logger.info("new task 2-------------------------------------->" + id + " for " +  dto.getTrackId());
        dataDal.setDownloadInProgress(dto.getTrackId(), (long) id);

    }

    /**
     * One listener is shared by all tasks. Each callback adjusts setPendingDownloadCount by one from
     * getPendingDownloadCount(): pending adds one, while paused, the
     * error callback and the completion callback subtract one. The completed notification is shown
     * once getPendingDownloadCount() is 0 or below.
     */
    private FileDownloadListener downloadListener = new FileDownloadListener() {

        @Override
        protected void paused(final com.liulishuo.filedownloader.BaseDownloadTask task, int i, int i1) {
            settings.setPendingDownloadCount(settings.getPendingDownloadCount() - 1);

            new Thread(new Runnable() {
                @Override
                public void run() {
                    // A paused track's stored status is not written here, so it stays as the
                    // pending callback left it.
                    notificationManager.cancel(task.getId());
                    // Example: two pending transfers give a count of 2. When one finishes the
                    // count is 1 and nothing is shown; when the second finishes it reaches 0 and
                    // the completed notification replaces the downloading one.
                    if( settings.getPendingDownloadCount() <= 0) {
                        updateNotification(true);
                    }
                }
            }).start();
        }

        @Override
        protected void pending(final com.liulishuo.filedownloader.BaseDownloadTask task, int i, int i1) {

            // Runs on the callback thread itself. The count is raised, the record is marked
            // InProgress with its destination file and a size of 0, and the indeterminate
            // downloading notification is shown.
            settings.setPendingDownloadCount(settings.getPendingDownloadCount() + 1);
            String destFile = settings.getTracksDirectory() + "/" + task.getTag();
            dataDal.updateDownloadStatus((Integer)task.getTag(), DownloadStatus.InProgress, EncryptDecryptHelper.getEncryptionType(), destFile,0L);
            updateNotification(false);
        }

        @Override
        protected void progress(final com.liulishuo.filedownloader.BaseDownloadTask task, final int i, final int i1) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // Byte counts are set on the record read from the store and only posted on the
                    // bus inside a DownloadHolder; this callback does not save them.
                    DownloadDTO dto = dataDal.getDownloadById((Integer) task.getTag());
                    dto.setBytesDownloadedSoFar(i);
                    dto.setTotalBytes(i1);

                    BusProvider.getBus().post(new DownloadHolder(dto));
                }
            }).start();


        }

        @Override
        protected void warn(com.liulishuo.filedownloader.BaseDownloadTask task) {

        }

        @Override
        protected void error(final com.liulishuo.filedownloader.BaseDownloadTask task, Throwable throwable) {
            _logger.debug("DownloadOfflinePendingActor -> Download had error for track with id " + String.valueOf( (Integer)task.getTag()));
            // A FileDownloadHttpException error marks the track Inactive, and scans never pick Inactive up
            // again. Any other error marks it Faulted, so a later scan retries it.
            final DownloadStatus status = throwable instanceof com.liulishuo.filedownloader.exception.FileDownloadHttpException ? DownloadStatus.Inactive : DownloadStatus.Faulted;
            settings.setPendingDownloadCount(settings.getPendingDownloadCount()-1);

            new Thread(new Runnable() {
                @Override
                public void run() {
                    // The file path is cleared with null and the size set to 0 along with the new
                    // status.
                    dataDal.updateDownloadStatus((Integer)task.getTag(),status, EncryptDecryptHelper.getEncryptionType(), null,0L);
                    notificationManager.cancel(task.getId());
                    if( settings.getPendingDownloadCount() <= 0) {
                        updateNotification(true);
                    }
                }
            }).start();

            throwable.printStackTrace();

        }

        @Override
        protected void completed(final com.liulishuo.filedownloader.BaseDownloadTask task) {
            _logger.debug("DownloadOfflinePendingActor -> Download completed for track with id " + String.valueOf( (Integer)task.getTag()));
            settings.setPendingDownloadCount(settings.getPendingDownloadCount()-1);

            new Thread(new Runnable() {
                @Override
                public void run() {

                    // The size stored with Completed is the length of the file at the task's
                    // target path; File.length() gives 0 if that file does not exist. The
                    // IntegerHolder then carries the track id to bus subscribers.
                    String destFile = settings.getTracksDirectory() + "/" + task.getTag();
                    File f = new File(settings.getTracksDirectory() + "/" + task.getTag());
                    long length = f.length();
                    dataDal.updateDownloadStatus((Integer)task.getTag(), DownloadStatus.Completed, EncryptDecryptHelper.getEncryptionType(), destFile,length);
                    notificationManager.cancel(task.getId());
                    BusProvider.getBus().post(new IntegerHolder((Integer)task.getTag()));

                    if( settings.getPendingDownloadCount() <= 0) {
                        updateNotification(true);
                    }
                }
            }).start();
        }
    };

    /**
     * Every call uses notification id 999, so it replaces the same notification. Completed shows
     * the finished title and removes the progress bar (max 0, not indeterminate); otherwise the
     * downloading title is shown with an indeterminate bar. Content text is cleared in both cases.
     */
    private void updateNotification(boolean completed) {
        synchronized (notificationBuilder) {
        String text = "";

        if (completed) {
            notificationBuilder.setContentText((CharSequence) null);
            text = context.getResources().getString(R.string.downloading_completed_notif_title);

            notificationBuilder.setProgress(0,0,false);
        } else {
            text = context.getResources().getString(R.string.downloading_notif);
            notificationBuilder.setContentText((CharSequence) null);
            notificationBuilder.setProgress(0,0,true);
        }

        notificationBuilder
                .setContentTitle(text)
                .setSmallIcon(R.drawable.ic_notif_small);

        notificationManager.notify(999, notificationBuilder.build());
        }
    }

    /**
     * Stores the artist's track count as counted by countArtistOfflineTracks.
     */
    private void refreshTrackStatus(int artistId) {
        int count = dataDal.countArtistOfflineTracks(artistId);
        dataDal.setArtistOfflineTrackCount(artistId, count);
    }

    /**
     * Stores the album's row count as reported by countAlbumOfflineTracks.
     */
    private void refreshTrackProgress(int albumId) {
        int count = dataDal.countAlbumOfflineTracks(albumId);
        dataDal.setAlbumOfflineTrackCount(albumId, count);
    }

    /**
     * The server is asked only when getArtistById finds nothing. An error reply becomes an
     * exception that, like any other failure, is only printed, so the scan goes on.
     */
    private void addArtistOffline(int artistId){
        _logger.info("AddArtistOffline " + artistId);

        MobileArtist artist = dataDal.getArtistById(artistId);

        if (artist != null) {
            _logger.debug("DownloadOfflinePendingActor -> AddArtistOffline already in db " + artistId);
            return;
        }

        try {
            AjaxResult aj = new StoreService().getArtistDetails(artistId, 0, 0);
            if (aj.hasError()) {
                throw new Exception("Get Artist " + aj.getErrorData());
            }
            if (aj.getResult() != null) {
                artist = ((MobileArtistPager) aj.getResult()).getArtistInfo();
                dataDal.saveArtist(artist);

                MobileArtist finalArtist = artist;
                // Starts loading the artist's large photo as a file; the result is not waited for.
                ComponentLookup.getComponent(context.getApplicationContext()).asFile()
                        .load(finalArtist.getArtistLargePhoto())
                        .submit(Integer.MIN_VALUE, Integer.MIN_VALUE);
            }
            _logger.info("DownloadOfflinePendingActor -> AddArtistOffline added " + artistId);

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * The server is skipped only when the album is stored and already has at least one track, so
     * an album saved without tracks is fetched again.
     */
    private void addAlbumAndTracksOffline(int albumId) {
        _logger.info("DownloadOfflinePendingActor -> AddAlbumAndTracksOffline " + albumId);
        AlbumModel album = dataDal.getAlbumById(albumId);
        if (album != null) {
            List<TrackModel> fullTrackList = dataDal.getAlbumTracks(albumId);
            if (fullTrackList.size() > 0) {
                _logger.info("DownloadOfflinePendingActor -> AddAlbumAndTracksOffline already in db " + albumId);
                return;
            }
        }

        try {
            AjaxResult aj = new StoreService().getAlbumDetails(albumId);
            if (aj.hasError()) {
                throw new Exception("Get Album " + aj.getErrorData());
            }

            if (aj.getResult() == null) {
                return;
            }

            MobileAlbum album1 = (MobileAlbum) aj.getResult();

            // If the server returns fewer tracks than the album's stated count, the stored count
            // is lowered to match: 12 stated and 10 returned stores 10. A longer list leaves the
            // count alone.
            Integer count = album1.getTracks().size();
            if (count < album1.getAlbumTrackCount()) {
                album1.setAlbumTrackCount(count);
            }
            dataDal.saveAlbum(album1);

            List<MobileFullTrack> fullTracks = album1.toFullTrackList();
            for (MobileFullTrack track : fullTracks ) {
                dataDal.saveTrackKeepingLikeMark(track);
            }
            ComponentLookup.getComponent(context.getApplicationContext()).asFile()
                    .load(album1.getAlbumLargePhoto())
                    .submit(Integer.MIN_VALUE, Integer.MIN_VALUE);

            _logger.debug("DownloadOfflinePendingActor -> AddAlbumAndTracksOffline added " + albumId + " " + fullTracks.size());
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
