/*
 * Periodically finds queued tracks whose download information is missing or needs refreshing, and
 * fetches fresh links for them. Each timer tick from createTimerTask holds a class-wide lock. It
 * skips work when the actor is stopped, the user id is empty or the user is offline, then filters
 * the QueuePlayer's tracks and passes the rest to requestDownloadInfo. That method asks
 * QueueService for all download infos in one batch, merges each answer with the row stored through
 * IMusicDataDal, and saves it. A failed call or an UncheckedIOException calls scheduleRetry(5); a
 * completed pass calls resetRetry.
 */
package com.fendavex.music.AndroidServices.actors;

import com.music.shared.Utils.TimeUtils;
import com.music.shared.Utils.TimerActorBase;
import com.music.shared.auxilliary.EmptyUUID;
import com.music.shared.dal.IMusicDataDal;
import com.music.shared.ioc.Factory;
import com.music.shared.model.DownloadDTO;
import com.music.shared.model.IQueuePlayer;
import com.music.shared.model.application.TrackModel;
import com.music.shared.model.service.common.AjaxResult;
import com.music.shared.model.service.queue.MobileDownloadInfoTrack;
import com.music.shared.services.QueuePlayer;
import com.music.shared.services.QueueService;
import com.music.shared.settings.IUserSettings;

import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.TimerTask;
import java.util.UUID;

public class QueueActor extends TimerActorBase {
    private static IMusicDataDal dataDal = Factory.resolve(IMusicDataDal.class);
    private static IUserSettings userSettings = Factory.resolve(IUserSettings.class);
    /**
     * Static, so ticks from every QueueActor instance share one monitor and their bodies never
     * overlap.
     */
    private static String lock = "cr";
    private IQueuePlayer queuePlayer;

    public QueueActor() {
        super("QueueActor");
        queuePlayer = new QueuePlayer();
    }

    @Override
    public TimerTask createTimerTask() {
        return new TimerTask() {
            @Override
            public void run() {
                try {
                    synchronized (lock) {
                        try {
                            // A tick that was already scheduled can still fire after the actor
                            // stops; this returns before settings or the queue are touched.
                            if (!isRunning()) {
                                return;
                            }

                            if(userSettings.getUserId().equals(EmptyUUID.emptyUuid()) || userSettings.isOffline()){
                                return;
                            }

                            List<TrackModel> queue = queuePlayer.getTracks();

                            if (queue == null || queue.size() == 0) {
                                return;
                            }

                            _logger.debug("Queueactor has worktodo");

                            boolean equ = userSettings.isEqualizerEnabled();

                            List<TrackModel> tracks = new ArrayList<TrackModel>();
                            // The checks run in order. A row with no download info always
                            // qualifies. With the equalizer on, a preview row qualifies; with it
                            // off, an offline non-preview row qualifies. Any other row qualifies
                            // only if it is not offline and its URI is null or expiring. Example:
                            // with the equalizer on, a row with isOffline 1 and isPreview 0 fails
                            // the first two checks and is skipped at the offline test; with the
                            // equalizer off, the same row is requested by the second branch.
                            for (TrackModel track : queue) {
                                if (track.getDownloadInfo() == null) {
                                    tracks.add(track);
                                } else {
                                    if (equ && track.getDownloadInfo().getIsPreview() == 1) {
                                        tracks.add(track);
                                    }
                                    else if (!equ && track.getDownloadInfo().getIsOffline() == 1 && track.getDownloadInfo().getIsPreview() == 0) {
                                        tracks.add(track);
                                    }
                                    //in other cases - get only if it is not offline and its link is missing or about to expire
                                    else {
                                        if (track.getDownloadInfo().getIsOffline() == 1)
                                            continue;

                                        // A link counts as expiring once its expiration date,
                                        // shifted by plus(-2), is no longer after now, so it is
                                        // refetched before the stored date itself passes.
                                        if (track.getDownloadInfo().getDownloadUri() == null || !track.getDownloadInfo().getExpirationDate().plus(-2).after(TimeUtils.now())) {
                                            tracks.add(track);
                                        }
                                    }
                                }
                            }

                            // Runs inside the lock, so the service call and all saves finish
                            // before the next tick can filter the queue again.
                            requestDownloadInfo(tracks);
                        } catch (Exception exc) {
                            exc.printStackTrace();
                        }
                    }
                } catch (Exception exc) {
                    _logger.error("QueueActor", exc);
                }
            }
        };
    }

    private void requestDownloadInfo(final List<TrackModel> tracks) {
        try {
            if (tracks == null || tracks.size() == 0)
                return;
            _logger.debug("AskForDownloadInfo " + tracks.size());

            if(userSettings.getUserId().equals(EmptyUUID.emptyUuid()) || userSettings.isOffline()){
                return;
            }

            UUID userId = userSettings.getUserId();

            List<Integer> trackIds = new ArrayList<Integer>();
            for (TrackModel track : tracks) {
                trackIds.add(track.getTrackInfo().getTrackId());
            }
            // Ids pass through a HashSet, so a track queued twice is requested once; the list
            // comes back in hash order, not queue order.
            HashSet<Integer> set = new HashSet<Integer>();
            set.addAll(trackIds);
            trackIds.clear();
            trackIds.addAll(set);
            QueueService service = new QueueService();
            // The links are requested at the bitrate of the user's stream setting.
            AjaxResult<List<MobileDownloadInfoTrack>> response = service.getDownloadInfos(trackIds, userSettings.getStreamBitrate().getBitRate());

            // A failed call or a null result backs off. Only a successful response reaches
            // resetRetry.
            if (response.hasError() || response.getResult() == null) {
                scheduleRetry(5); // back off while the service is unavailable
                _logger.error("unable to get queue items from service");
                return;
            } else {
                List<MobileDownloadInfoTrack> queue = response.getResult();
                for (MobileDownloadInfoTrack trackInfo : queue) {
                    try {
                        // The stored row supplies the local fields kept across refreshes: offline
                        // flag, SD path, byte count, status, encryption version, download id and
                        // download end.
                        DownloadDTO dbTrack = dataDal.getDownloadById(trackInfo.getTrackId());
                        TrackModel model = new TrackModel();
                        // A linear scan finds the queued track with the same id; if several match,
                        // the last one wins and supplies duration and album id.
                        for (TrackModel trackModel : tracks) {
                            if (trackInfo.getTrackId() == trackModel.getTrackInfo().getTrackId()) {
                                model = trackModel;
                            }
                        }

                        DownloadDTO trackDAO = new DownloadDTO();
                        trackDAO.setUserId(userId);
                        trackDAO.setDateCreated(TimeUtils.now());
                        trackDAO.setDateUpdated(TimeUtils.now());
                        trackDAO.setDownloadUrl(trackInfo.getDownloadUrl());
                        trackDAO.setExpirationDate(trackInfo.getExpirationDate());
                        trackDAO.setIsOffline(dbTrack.getIsOffline());
                        // Booleans become 1 or 0 to match the int flags the tick's filter
                        // compares, so a preview answer saved with isPreview 1 is requested again
                        // on later ticks while the equalizer is on.
                        trackDAO.setIsStreamable(trackInfo.getIsStreamable() ? 1 : 0);
                        trackDAO.setIsOwned(trackInfo.getIsOwned() ? 1 : 0);
                        trackDAO.setIsPreview(trackInfo.getIsPreview() ? 1 : 0);
                        trackDAO.setSdPath(dbTrack.getSdPath());
                        trackDAO.setTotalBytes(dbTrack.getTotalBytes());
                        trackDAO.setStatus(dbTrack.getStatus());
                        trackDAO.setTrackId(trackInfo.getTrackId());
                        trackDAO.setDuration(model.getTrackInfo().getTrackDuration());
                        trackDAO.setAlbumId(model.getTrackInfo().getAlbumId());
                        trackDAO.setEncryptAlgorithmVersion(dbTrack.getEncryptAlgorithmVersion());
                        trackDAO.setDownloadId(dbTrack.getDownloadId());
                        trackDAO.setDownloadEnd(dbTrack.getDownloadEnd());

                        dataDal.saveDownload(trackDAO);
                    } catch (Exception exc) {
                        _logger.error("QueueActor: unable to save download info for track " + trackInfo.getTrackId(), exc);
                    }
                }
                // Reached even when some tracks failed inside the loop, because those failures are
                // caught per track.
                resetRetry();
            }
        } catch (UncheckedIOException e) {
            e.printStackTrace();
            scheduleRetry(5); // back off while the service is unavailable
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
