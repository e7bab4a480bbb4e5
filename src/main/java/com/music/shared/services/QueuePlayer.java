/*
 * Keeps one process-wide play queue in static fields: a list of tracks ordered by queue position,
 * and a QueueDTO holding the current position and the repeat, shuffle, radio and playlist state.
 * Both are loaded lazily from the DAL on first use and then changed in memory inside blocks
 * synchronized on CR. Most writes go back to the DAL on short-lived background threads. Navigation
 * (nextTrack, previousTrack, getCurrentTrack) picks a track by position, records it in the
 * CurrentPlayedItem singleton and stores its position. When addTracks runs in radio mode, it
 * starts a background fetch of more radio tracks, which are appended through addTracks.
 */
package com.music.shared.services;

import com.music.shared.Utils.CurrentPlayedItem;
import com.music.shared.Utils.Helpers;
import com.music.shared.auxilliary.EmptyUUID;
import com.music.shared.dal.IMusicDataDal;
import com.music.shared.ioc.Factory;
import com.music.shared.lists.Utils;
import com.music.shared.logging.ILogger;
import com.music.shared.logging.ILoggerFactory;
import com.music.shared.model.IQueuePlayer;
import com.music.shared.model.QueueDTO;
import com.music.shared.model.application.TrackModel;
import com.music.shared.model.application.radio.RadioInfo;
import com.music.shared.model.service.common.AjaxResult;
import com.music.shared.model.service.musicstore.MobileFullTrack;
import com.music.shared.settings.IUserSettings;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.Random;
import java.util.UUID;

public class QueuePlayer implements IQueuePlayer {

    private static ILogger _logger = Factory.resolve(ILoggerFactory.class).createLogger(QueuePlayer.class);
    static IMusicDataDal _dal = Factory.resolve(IMusicDataDal.class);
    /**
     * Monitor for every synchronized block in this class; it guards the queue list, the details
     * and the CurrentPlayedItem updates.
     */
    private static String CR = "Critical_Region";
    private static IUserSettings _settings = Factory.resolve(IUserSettings.class);
    /**
     * Starts as the defaults from the static block and is replaced by the DAL's copy the first
     * time getQueueDetails runs. clearQueue and fetchMoreRadioTracks use this field directly
     * rather than going through getQueueDetails.
     */
    private static QueueDTO _queueDetails;
    private static List<TrackModel> _queueItems;
    /**
     * Becomes true only once the DAL has returned at least one track; until then every
     * loadQueueItems call asks the DAL again.
     */
    private static boolean _initQueueItems;
    private static boolean _initQueueDetails;
    /**
     * Set true when a radio fetch thread starts and false when it ends, including after a caught
     * error.
     */
    private static boolean _retrieving;

    static {
        _queueDetails = new QueueDTO();
        _queueDetails.setCurrentPlayedPosition(0);
        _queueDetails.setRepeatMode(false);
        _queueDetails.setShuffleMode(false);
        _queueItems = new ArrayList<>();
    }

    /**
     * Renumbers the list in place. It sorts by queue position, rewrites the positions as 0..n-1,
     * gives every track a fresh random shuffled position and then restores queue order. For
     * example, positions 2, 5, 9 become 0, 1, 2, and the shuffled positions become some
     * permutation of 0..2. After this, list index equals queue position, which the index lookups
     * in getNextItem and getPreviousItem rely on. Every call redraws the shuffled positions.
     */
    private void sortQueue(List<TrackModel> queueItems) {
        if (queueItems != null && queueItems.size() >= 1) {
            // Collections.sort is stable, so tracks with equal positions keep their list order and
            // then receive consecutive new numbers.
            Collections.sort(queueItems, (t1, t2) -> {
                try {
                    final int c1 = t1.getQueuePosition();
                    final int c2 = t2.getQueuePosition();
                    return c1 - c2;

                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                return 0;
            });
            int count = 0;
            for (TrackModel track : queueItems) {
                track.setQueuePosition(count++);
            }

            // random order for the shuffled positions
            Collections.shuffle(queueItems);

            count = 0;
            for (TrackModel track : queueItems) {
                track.setShuffledQueuePosition(count++);
            }

            // Positions are unique after the renumbering, so this sort restores exactly the order
            // that the shuffle disturbed.
            Collections.sort(queueItems, (t1, t2) -> {
                try {
                    final int c1 = t1.getQueuePosition();
                    final int c2 = t2.getQueuePosition();
                    return c1 - c2;
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                return 0;
            });
        }
    }

    /**
     * The DAL is read until it returns a non-empty list; an empty result is retried on the next
     * call. Every call writes each item back through attachDownloadInfo. The return value is the
     * live shared list, not a copy.
     */
    private List<TrackModel> loadQueueItems() {
        if (!_initQueueItems) {
            _queueItems = _dal.getQueueTracks();
            if (_queueItems == null)
                _queueItems = new ArrayList<>();

            // Sorting straight after the load makes the DAL's stored positions contiguous before
            // any index-based lookup.
            sortQueue(_queueItems);

            if (_queueItems.size() > 0) {
                _initQueueItems = true;
            }
        }

        // The loop walks a shallow snapshot of the list, but the track objects are the shared
        // ones, so download info attached here is seen through _queueItems.
        final List<TrackModel> queueData = new ArrayList<>(_queueItems);
        for (TrackModel t : queueData) {
            _dal.attachDownloadInfo(t);
        }
        return _queueItems;
    }

    /**
     * Needs a current played item, because a null one throws. Wraps around: with 5 tracks and the
     * last position at 4, 4 + 1 is not below 5, so index 0 is returned.
     */
    private TrackModel getNextItem() {
        if (getLastTrack().getQueuePosition() + 1 < loadQueueItems().size()) {
            return loadQueueItems().get(getLastTrack().getQueuePosition() + 1);
        } else {
            return loadQueueItems().get(0);
        }
    }

    /**
     * Stepping back from position 0 wraps to the last index; with 5 tracks that is index 4.
     */
    private TrackModel getPreviousItem() {
        if ((getLastTrack().getQueuePosition() - 1) >= 0) {
            return loadQueueItems().get(getLastTrack().getQueuePosition() - 1);
        } else {
            return loadQueueItems().get(loadQueueItems().size() - 1);
        }
    }

    /**
     * Uniform pick over the whole queue, which can return the current track again. An empty queue
     * makes nextInt throw.
     */
    private TrackModel getRandomItem() {
        final Random rand = new Random();
        return loadQueueItems().get(rand.nextInt(loadQueueItems().size()));
    }

    @Override
    public TrackModel previousTrack(final boolean userAction) {
        TrackModel toPlay = null;

        try {
            synchronized (CR) {
                if (userAction) {
                    toPlay = getPreviousItem();
                } else {
                    if (!getQueueDetails().isShuffleMode()) {
                        toPlay = getPreviousItem();
                    } else {
                        toPlay = getRandomItem();
                    }
                }
                setCurrentPlayedItem(toPlay);
                // Sets the DTO field directly rather than calling setCurrentPosition, so this
                // position is not written to the DAL here.
                getQueueDetails().setCurrentPlayedPosition(toPlay.getQueuePosition());
            }

        } catch (Exception ex) {
            _logger.error("getPreviousToPlay ", ex);
            toPlay = null;
        }

        return toPlay;
    }

    @Override
    public void prepareQueue() {
        try {
            getQueueDetails();
            loadQueueItems();
        } catch (Exception e) {
            _logger.error("PrepareQueue error ", e);
        }
    }

    /**
     * Loads once. Unlike loadQueueItems, a null from the DAL is replaced by defaults and still
     * marks the details as loaded, so the DAL is not asked again. The method takes no lock itself;
     * most callers invoke it inside a CR block.
     */
    public QueueDTO getQueueDetails() {
        if (!_initQueueDetails) {
            QueueDTO q = _dal.getQueue();
            if (q == null) {
                q = new QueueDTO();
                q.setCurrentPlayedPosition(0);
                q.setRepeatMode(false);
                q.setShuffleMode(false);
            }
            _initQueueDetails = true;
            _queueDetails = q;
        }
        return _queueDetails;
    }

    /**
     * Runs on a new thread. It reads the radio id and last retrieved position under the lock,
     * calls the radio service outside it, maps the returned tracks to TrackModels and appends
     * them. The append happens only if the queue still holds the same radio id, so a radio
     * switched or cleared during the request does not receive those tracks.
     */
    public void fetchMoreRadioTracks() {
        try {
            Thread thread = new Thread(() -> {
                try {
                    _retrieving = true;
                    RadioService service = new RadioService();
                    final String fetchRadioId;
                    final int fetchPosition;
                    synchronized (CR) {
                        fetchRadioId = _queueDetails.getRadioId();
                        fetchPosition = _queueDetails.getLastRetrievedRadioPosition();
                    }
                    // The request starts one past the stored position and asks for 30 tracks; a
                    // stored 29 gives a request starting at 30.
                    AjaxResult<RadioInfo> result = service.getRadioTracks(fetchRadioId, fetchPosition + 1, 30);
                    if (result != null && !result.hasError() && result.getResult() != null) {
                        Utils<MobileFullTrack, TrackModel> utils = new Utils<>();
                        // A track that fails to map becomes null in the resulting list.
                        List<TrackModel> tracks = utils.map(result.getResult().getTracks(), mp -> {
                            try {
                                if (mp instanceof MobileFullTrack) {
                                    MobileFullTrack mobileFullTrack = (MobileFullTrack) mp;
                                    return _dal.createTrackModel(mobileFullTrack, null);
                                }

                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                            return null;
                        });

                        synchronized (CR) {
                            if (Objects.equals(fetchRadioId, _queueDetails.getRadioId())) {
                                // isRadioMode is false here, so this addTracks call does not start
                                // another fetch.
                                final TrackModel brunchedItem = addTracks(tracks, false);

                                // addTracks returns null for an empty list or on error, so the
                                // radio position advances and is persisted only after tracks were
                                // added. The new value is the radio position of the last fetched
                                // track.
                                if (brunchedItem != null) {
                                    _queueDetails.setLastRetrievedRadioPosition(tracks.get(tracks.size() - 1).getTrackInfo().getRadioPosition());
                                    // persist the radio state
                                    final int offlineMode = _queueDetails.getRadioMode();
                                    final String radioId = _queueDetails.getRadioId();
                                    final String radioName = _queueDetails.getRadioName();
                                    final int radioPosition = _queueDetails.getLastRetrievedRadioPosition();
                                    _dal.setRadioState(offlineMode, radioId, radioName, radioPosition);
                                }
                            }
                        }
                    }

                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                // Reached after success and after any caught error.
                _retrieving = false;
            });

            thread.start();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public Boolean isRepeatOn() {
        return getQueueDetails().isRepeatMode();
    }

    @Override
    public TrackModel getLastTrack() {
        // Returns the object stored by setCurrentPlayedItem, not the queue's own track, so its
        // queue position is the one it had when it was recorded.
        return CurrentPlayedItem.getInstance().getTrack();
    }

    public Boolean isShuffleOn() {
        return getQueueDetails().isShuffleMode();
    }

    @Override
    public TrackModel getCurrentTrack() {
        TrackModel toPlay = null;
        try {
            synchronized (CR) {
                if (getQueueDetails().isRepeatMode()) {
                    return peekCurrentTrack();
                }

                List<TrackModel> allTracks = loadQueueItems();
                if (allTracks.size() == 0) {
                    return null;
                }

                // Out-of-range positions reset to 0; a stored 7 with 5 tracks gives 0. A stored 0
                // also passes this test, with no change in value.
                if (getQueueDetails().getCurrentPlayedPosition() >= allTracks.size() || getQueueDetails().getCurrentPlayedPosition() <= 0) {
                    getQueueDetails().setCurrentPlayedPosition(0);
                }

                // Writes the position to the DAL on every call, even when it has not changed.
                setCurrentPosition(getQueueDetails().getCurrentPlayedPosition());
                for (TrackModel i : allTracks) {
                    if (i.getQueuePosition() == getQueueDetails().getCurrentPlayedPosition()) {
                        toPlay = i;
                        break;
                    }
                }

                // While roaming, a track with download status 0 is not returned and not made the
                // current played item.
                if (_settings.isOffline() && toPlay.getDownloadInfo().getIsOffline() == 0) {
                    return null;
                }
            }

        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }

        // Runs after the lock is released; setCurrentPlayedItem takes the lock again itself.
        setCurrentPlayedItem(toPlay);
        return toPlay;
    }

    @Override
    public void removeAt(int nextItemPosition) {
        try {
            synchronized (CR) {
                if (loadQueueItems().size() == 0) {
                    return;
                }

                if (loadQueueItems().size() == 1) {
                    clearQueue(false);
                    return;
                }

                // Captured before any renumbering, so the shifts below compare against the old
                // current position.
                int currentPosition = getQueueDetails().getCurrentPlayedPosition();

                List<TrackModel> toDelete = new ArrayList<>();
                for (TrackModel item : _queueItems) {
                    if (item.getQueuePosition() == nextItemPosition) {
                        toDelete.add(item);
                    }
                }

                if (toDelete.size() > 0) {
                    _queueItems.removeAll(toDelete);
                }

                _logger.info(String.format("remove from position %s", nextItemPosition));
                // After removal the size equals the old last index. Removing the current last
                // track restarts at 0: with 4 tracks, current 3, removing 3 gives size 3, so
                // setCurrentPosition(0).
                boolean need_set_new_playing_item = (currentPosition == nextItemPosition && nextItemPosition == _queueItems.size());
                if (need_set_new_playing_item) {
                    setCurrentPosition(0);
                } else {
                    // Tracks after the removed one move up by one, and the current position
                    // follows the current track; removing 1 while 3 plays gives 2. If the removed
                    // track was the current one and not the last, the position stays and now names
                    // the track that followed it.
                    for (TrackModel track : _queueItems) {
                        int pos = track.getQueuePosition();
                        if (pos <= nextItemPosition) {
                            continue;
                        }
                        if (track.getQueuePosition() == currentPosition) {
                            setCurrentPosition(pos - 1);
                        }
                        pos--;
                        track.setQueuePosition(pos);
                    }
                }
                // Also redraws every shuffled position.
                sortQueue(_queueItems);

                // Saves a copy of the shared list on a background thread after the in-memory change.
                final List<TrackModel> toSave = copyOf(_queueItems);
                new Thread(() -> {
                    Helpers.safeRun(() -> {
                        _dal.saveQueueTracks(toSave);
                    }, _logger);
                }).start();

                if (getQueueDetails().isPlaylistMode()) {
                    setPlaylistDetails(false, EmptyUUID.emptyUuid(), null, 0, EmptyUUID.emptyUuid(), null);
                }
            }

        } catch (Exception ex) {
            _logger.error("QueuePlayer delete from queue ", ex);

        }
    }

    @Override
    public void clearQueue(boolean keepPlaylist) {
        try {
            final boolean state = keepPlaylist;

            Thread thread = new Thread(() -> {
                Helpers.safeRun(() -> {
                    _dal.resetQueue(state);
                }, _logger);
            });
            thread.start();

            synchronized (CR) {
                // Going through loadQueueItems means a queue that was never loaded is first read
                // in and then emptied. The list object other code holds is cleared rather than
                // replaced.
                _queueItems = loadQueueItems();
                _queueItems.clear();
                _queueDetails.setCurrentPlayedPosition(0);
                _queueDetails.setRepeatMode(false);
                _queueDetails.setShuffleMode(false);

                _queueDetails.setRadioMode(0);
                _queueDetails.setRadioId((String) null);
                _queueDetails.setRadioName(null);
                _queueDetails.setLastRetrievedRadioPosition(0);

                if (!keepPlaylist) {
                    _queueDetails.setPlaylistMode(false);
                    _queueDetails.setPlaylistDuration(0);
                    _queueDetails.setPlaylistId(EmptyUUID.emptyUuid());
                    _queueDetails.setPlaylistName((String) null);
                    _queueDetails.setOwnerId((UUID) null);
                    _queueDetails.setOwnerName((String) null);
                }
                _logger.info("Remove queue items from mem ");
                CurrentPlayedItem.getInstance().setTrack(null);
            }

        } catch (Exception ex) {
            _logger.error("QueuePlayer remove queue error", ex);
        }
    }

    @Override
    public TrackModel peekCurrentTrack() {
        if (loadQueueItems().size() == 0) {
            return null;
        }

        TrackModel toPlay = null;

        for (TrackModel track : loadQueueItems()) {
            if (track.getQueuePosition() == getQueueDetails().getCurrentPlayedPosition()) {
                toPlay = track;
                break;
            }
        }

        if (toPlay == null) {
            setCurrentPosition(0);
            toPlay = loadQueueItems().get(0);
        }

        if (_settings.isOffline() && toPlay.getDownloadInfo().getIsOffline() == 0) {
            return null;
        }

        return toPlay;
    }

    @Override
    public TrackModel nextTrack(boolean userAction) {
        TrackModel toPlay = null;

        try {
            synchronized (CR) {
                if (userAction) {
                    toPlay = getNextItem();
                } else {
                    if (!getQueueDetails().isShuffleMode()) {
                        toPlay = getNextItem();
                    } else {
                        toPlay = getRandomItem();
                    }
                }
                setCurrentPlayedItem(toPlay);
                getQueueDetails().setCurrentPlayedPosition(toPlay.getQueuePosition());
            }

        } catch (Exception ex) {
            _logger.error("getNextToPlay ", ex);
            toPlay = null;
        }

        return toPlay;
    }

    @Override
    public TrackModel addTracks(List<TrackModel> tracks, boolean isRadioMode) {
        TrackModel selectedTrack = null;
        try {
            synchronized (CR) {
                if (tracks.size() <= 0) {
                    return selectedTrack;
                }

                // With 3 tracks queued and 2 new ones, the new tracks get positions 3 and 4.
                int availableQueuePosition = loadQueueItems().size();

                int j = 0;
                for (TrackModel newItem : tracks) {
                    newItem.setQueuePosition(availableQueuePosition++);
                    TrackModel copy = newItem.copy();
                    _queueItems.add(copy);
                    _logger.info(String.format("add track %s in position %s in queue mem",
                            newItem.getTrackInfo().getTrackId(), newItem.getQueuePosition()));

                    if (j == 0 || newItem.isQueueStarter()) {
                        selectedTrack = copy;
                    }
                    j++;
                }

                // Positions are already contiguous after the append; this mainly redraws the
                // shuffled positions for the whole queue.
                sortQueue(_queueItems);

                // Persistence errors are only printed; the in-memory append and the returned track
                // stand.
                try {
                    _dal.saveQueueTracks(_queueItems);
                    for (TrackModel track : tracks) {
                        _dal.saveTrackKeepingLikeMark(track.getTrackInfo());
                    }

                    // Both the stored radio mode and the caller's flag must be set;
                    // fetchMoreRadioTracks passes false.
                    if (_queueDetails.getRadioMode() > 0) {
                        if (isRadioMode) {
                            // persist the radio state
                            final int offlineMode = _queueDetails.getRadioMode();
                            final String radioId = _queueDetails.getRadioId();
                            final String radioName = _queueDetails.getRadioName();
                            final int radioPosition = _queueDetails.getLastRetrievedRadioPosition();
                            _dal.setRadioState(offlineMode, radioId, radioName, radioPosition);
                            fetchMoreRadioTracks();
                        }
                    }

                } catch (Exception ex) {
                    ex.printStackTrace();
                }

                _logger.info("total tracks in mem " + _queueItems.size());
            }

        } catch (Exception exception) {
            _logger.error("QueuePlayer : AddToQueue ", exception);
            selectedTrack = null;
        }
        return selectedTrack;
    }

    @Override
    public List<TrackModel> getTracks() {
        try {
            synchronized (CR) {
                return copyOf(loadQueueItems());
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return new ArrayList<>();
    }

    /**
     * Copies each track, so the copy can be read or saved while the queue changes.
     */
    private static List<TrackModel> copyOf(List<TrackModel> tracks) {
        List<TrackModel> copy = new ArrayList<>();
        for (TrackModel t : tracks) {
            copy.add(t.copy());
        }
        return copy;
    }

    @Override
    public void setShuffleMode(boolean shuffle) {
        sortQueue(loadQueueItems());

        final boolean state = shuffle;

        Thread thread = new Thread(() -> {
            Helpers.safeRun(() -> {
                _dal.setShuffleMode(state);
            }, _logger);
        });
        thread.start();

        synchronized (CR) {
            getQueueDetails().setShuffleMode(shuffle);
        }
    }

    /**
     * Moves the track at mOldPosition to mNewPosition and shifts the tracks in between one place
     * toward the vacated slot, with the current position following whichever track is current.
     * Moving 1 to 3 in 0..4 turns the old 2 and 3 into 1 and 2, so a current 3 becomes 2. Saves a
     * copy on a thread and switches off playlist mode if it was on.
     */
    public void reorderItemInQueue(int mOldPosition, int mNewPosition) {
        try {

            synchronized (CR) {
                if (loadQueueItems() == null)
                    return;

                // Each track is compared with this value read before the loop, so a position
                // change made during the loop does not affect later tracks.
                int currentPlayedItem = getQueueDetails().getCurrentPlayedPosition();

                if (mNewPosition == mOldPosition) {
                    return;
                }

                // Moving down the list: tracks in (mOldPosition, mNewPosition] each move one place
                // earlier.
                if (mNewPosition > mOldPosition) {
                    for (TrackModel t : _queueItems) {
                        int pos = t.getQueuePosition();

                        if (pos == mOldPosition) {
                            if (pos == currentPlayedItem) {
                                setCurrentPosition(mNewPosition);
                            }
                            t.setQueuePosition(mNewPosition);
                            continue;
                        }

                        if (pos > mOldPosition && pos <= mNewPosition) {
                            if (pos == currentPlayedItem) {
                                setCurrentPosition(pos - 1);
                            }
                            pos--;
                            t.setQueuePosition(pos);
                        }
                    }
                } else {
                    for (TrackModel t : _queueItems) {
                        int pos = t.getQueuePosition();
                        if (pos == mOldPosition) {
                            if (pos == currentPlayedItem) {
                                setCurrentPosition(mNewPosition);
                            }
                            t.setQueuePosition(mNewPosition);
                            continue;
                        }

                        // Moving up the list: tracks in [mNewPosition, mOldPosition) each move one
                        // place later; moving 3 to 1 turns 1 and 2 into 2 and 3.
                        if (pos < mOldPosition && pos >= mNewPosition) {
                            if (t.getQueuePosition() == currentPlayedItem) {
                                setCurrentPosition(pos + 1);
                            }
                            pos++;
                            t.setQueuePosition(pos);
                        }
                    }
                }

                for (TrackModel t : loadQueueItems()) {
                    _logger.debug(t.getQueuePosition() + " " + t.getTrackInfo().getTrackName());
                }

                sortQueue(_queueItems);

                final List<TrackModel> toSave = copyOf(_queueItems);
                new Thread(() -> {
                    Helpers.safeRun(() -> {
                        _dal.saveQueueTracks(toSave);
                    }, _logger);
                }).start();

                _logger.debug("after refreshing");

                for (TrackModel t : loadQueueItems()) {
                    _logger.debug(t.getQueuePosition() + " " + t.getTrackInfo().getTrackName());
                }

                if (getQueueDetails().isPlaylistMode()) {
                    setPlaylistDetails(false, EmptyUUID.emptyUuid(), null, 0, EmptyUUID.emptyUuid(), null);
                }
            }

        } catch (Exception ex) {
            _logger.error("QueuePlayer ReorderItemInQueue ", ex);
        }

    }

    @Override
    public QueueDTO getQueue() {
        return getQueueDetails().copy();
    }

    @Override
    public void setPositionAndRepeatMode(int nextItemPosition, boolean repeat) {
        final boolean state = repeat;
        Thread thread = new Thread(() -> {
            Helpers.safeRun(() -> {
                _dal.setRepeatMode(state);
            }, _logger);
        });
        thread.start();

        synchronized (CR) {
            setCurrentPosition(nextItemPosition);
            getQueueDetails().setRepeatMode(repeat);
        }
    }

    @Override
    public void setPlaylistDetails(boolean playlistMode, UUID playlistId, String playlistName, int duration, UUID ownerId, String ownerName) {
        final boolean playlistMode1 = playlistMode;
        final UUID playlistId1 = playlistId;
        final String playlistName1 = playlistName;
        final int duration1 = duration;
        final UUID ownerId1 = ownerId;
        final String ownerName1 = ownerName;

        Thread thread = new Thread(() -> {
            Helpers.safeRun(() -> {
                _dal.setQueuePlaylist(playlistMode1, playlistId1, playlistName1, duration1, ownerId1, ownerName1);
            }, _logger);
        });
        thread.start();

        synchronized (CR) {
            getQueueDetails().setPlaylistMode(playlistMode);
            getQueueDetails().setPlaylistId(playlistId);
            getQueueDetails().setPlaylistName(playlistName);
            getQueueDetails().setPlaylistDuration(duration);
            getQueueDetails().setOwnerId(ownerId);
            getQueueDetails().setOwnerName(ownerName);
        }
    }

    @Override
    public void setCurrentPosition(int nextItemPosition) {
        final int nextItemPosition1 = nextItemPosition;

        Thread thread = new Thread(() -> {
            Helpers.safeRun(() -> {
                _dal.setLastPlayedPosition(nextItemPosition1);
            }, _logger);
        });

        thread.start();

        synchronized (CR) {
            getQueueDetails().setCurrentPlayedPosition(nextItemPosition);
        }
    }

    @Override
    public void setCurrentPlayedItem(TrackModel track) {
        synchronized (CR) {
            CurrentPlayedItem.getInstance().setTrack(track.copy());
            CurrentPlayedItem.getInstance().setTrackId(track.getTrackInfo().getTrackId());
        }
    }
}
