/*
 * Wraps one track's catalogue details and its download record together with the playlist and queue
 * positions it occupies. The nested Order enum provides five comparators for sorting lists of
 * these models by name, artist, album, download status or date added. Each comparator catches any
 * exception, prints it and treats the pair as equal. copy() builds a new model that shares the
 * track and download objects with the original.
 */
package com.music.shared.model.application;

import com.music.shared.model.DownloadDTO;
import com.music.shared.model.service.musicstore.MobileFullTrack;

import java.util.Comparator;
import java.util.UUID;

public class TrackModel {

    /**
     * Like states are plain int constants rather than an enum, so any int can be stored or passed
     * where one of these three is expected.
     */
    public static class LikeState {
        public static final int DISLIKE = -1;
        public static final int NONE = 0;
        public static final int LIKE = 1;
    }

    public enum Order implements Comparator<TrackModel>  {
        ByTracks {
            public int compare(TrackModel a, TrackModel b) {
                // A null trackInfo or name throws inside the try, and the catch prints it and
                // returns 0, so such pairs count as equal. String.compareTo orders by UTF-16 code
                // units, so uppercase sorts first: "Zed" comes before "abba".
                try {
                    return a.getTrackInfo().getTrackName().compareTo(b.getTrackInfo().getTrackName());
                }catch (Exception ex){
                    ex.printStackTrace();
                    return 0;
                }
            }
        },
        ByArtists {
            public int compare(TrackModel a, TrackModel b) {
                // Same pattern as ByTracks, keyed on artist name, and failures again count as
                // equal.
                try {
                    return a.getTrackInfo().getArtistName().compareTo(b.getTrackInfo().getArtistName());
                }catch (Exception ex){
                    ex.printStackTrace();
                    return 0;
                }
            }
        },
        ByAlbums {
            public int compare(TrackModel a, TrackModel b) {
                try {
                    return a.getTrackInfo().getAlbumName().compareTo(b.getTrackInfo().getAlbumName());
                }catch (Exception ex){
                    ex.printStackTrace();
                    return 0;
                }
            }
        },
        ByOffline {
            public int compare(TrackModel a, TrackModel b) {
                try {
                    // Comparing b against a reverses the status order, so a track whose status
                    // compares greater sorts first. A null downloadInfo or status reaches the
                    // catch and returns 0.
                    int status = b.getDownloadInfo().getStatus().compareTo(a.getDownloadInfo().getStatus());
                    // Tracks with equal status fall back to ascending track name.
                    if (status == 0){
                        return a.getTrackInfo().getTrackName().compareTo(b.getTrackInfo().getTrackName());
                    }
                    return status;
                }catch (Exception ex){
                    ex.printStackTrace();
                    return 0;
                }
            }
        },
        ByDate {
            public int compare(TrackModel a, TrackModel b) {
                try {
                    // Operands are reversed, so later dates come first whenever a later date
                    // compares greater than an earlier one.
                    return b.getTrackInfo().getDateUserAdded().compareTo(a.getTrackInfo().getDateUserAdded());
                }catch (Exception ex){
                    ex.printStackTrace();
                    return 0;
                }
            }
        };
    }

    /**
     * copy() passes this same object to the new model, so changes made through one model show in
     * the other.
     */
    private MobileFullTrack trackInfo;
    private DownloadDTO downloadInfo;
    private UUID playlistId;
    private long playlistItemId;
    private UUID downloadId;
    private int playlistPosition;
    private int queuePosition;
    private int shuffledQueuePosition;
    private boolean queueStarter; // whether this model started the queue

    public TrackModel() {
    }

    public void setTrackInfo(MobileFullTrack trackInfo) {
        this.trackInfo = trackInfo;
    }

    public void setPlaylistId(UUID playlistId) {
        this.playlistId = playlistId;
    }

    public DownloadDTO getDownloadInfo() {
        return downloadInfo;
    }

    public UUID getPlaylistId() {
        return playlistId;
    }

    public long getPlaylistItemId() {
        return playlistItemId;
    }

    public int getPlaylistPosition() {
        return playlistPosition;
    }

    public int getQueuePosition() {
        return queuePosition;
    }

    public int getShuffledQueuePosition() {
        return shuffledQueuePosition;
    }

    public MobileFullTrack getTrackInfo() {
        return trackInfo;
    }

    public boolean isQueueStarter() {
        return queueStarter;
    }

    public void setDownloadInfo(DownloadDTO downloadInfo) {
        this.downloadInfo = downloadInfo;
    }

    public void setQueuePosition(int queuePosition) {
        this.queuePosition = queuePosition;
    }

    public void setShuffledQueuePosition(int shuffledQueuePosition) {
        this.shuffledQueuePosition = shuffledQueuePosition;
    }

    public void setPlaylistItemId(long playlistItemId) {
        this.playlistItemId = playlistItemId;
    }

    public UUID getDownloadId() {
        return downloadId;
    }

    public void setPlaylistPosition(int playlistPosition) {
        this.playlistPosition = playlistPosition;
    }

    public void setQueueStarter(boolean queueStarter) {
        this.queueStarter = queueStarter;
    }

    public void setDownloadId(UUID downloadId) {
        this.downloadId = downloadId;
    }

    /**
     * Builds a shallow copy: trackInfo and downloadInfo are shared, the ids and positions are
     * copied by value, and downloadId and queueStarter stay at null and false.
     */
    public TrackModel copy(){
        try {
            TrackModel model = new TrackModel();
            model.setTrackInfo(this.getTrackInfo());
            model.setDownloadInfo(this.getDownloadInfo());
            model.setPlaylistId(this.getPlaylistId());
            model.setPlaylistItemId(this.getPlaylistItemId());
            model.setPlaylistPosition(this.getPlaylistPosition());
            model.setQueuePosition(this.getQueuePosition());
            model.setShuffledQueuePosition(this.getShuffledQueuePosition());
            return model;
        }catch (Exception e){
            e.printStackTrace();
            return null;
        }
    }
}
