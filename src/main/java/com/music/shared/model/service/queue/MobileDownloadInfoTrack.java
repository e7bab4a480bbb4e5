package com.music.shared.model.service.queue;

import com.music.shared.Utils.TimeUtils;

/**
 * Download details of one track as the queue service returns them: where to fetch it, until when
 * the link is valid, and what the user may do with it.
 */
public class MobileDownloadInfoTrack {
    private int TrackId;
    private String DownloadUrl;
    private TimeUtils ExpirationDate;
    private boolean IsOwned;
    private boolean IsPreview;
    private boolean IsStreamable;
    private int Bitrate;
    private boolean IsEncrypted;
    private boolean IsFull;

    public int getTrackId() {
        return TrackId;
    }

    public String getDownloadUrl() {
        return DownloadUrl;
    }

    public TimeUtils getExpirationDate() {
        return ExpirationDate;
    }

    public boolean getIsOwned() {
        return IsOwned;
    }

    public boolean getIsPreview() {
        return IsPreview;
    }

    public boolean getIsStreamable() {
        return IsStreamable;
    }

    public int getBitrate() {
        return Bitrate;
    }

    public boolean isEncrypted() {
        return IsEncrypted;
    }

    public boolean isFull() {
        return IsFull;
    }
}
