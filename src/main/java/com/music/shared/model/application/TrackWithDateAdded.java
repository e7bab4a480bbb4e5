/*
 * Ties a track id to a TimeUtils value for when it was added and to a preview flag.
 */
package com.music.shared.model.application;

import com.music.shared.Utils.TimeUtils;

public class TrackWithDateAdded {
    private int trackId;
    /**
     * Public, so it can also be read or replaced directly without the accessors.
     */
    public TimeUtils dateAdded;
    public boolean isPreview;

    public void setTrackId(int trackId) {
        this.trackId = trackId;
    }

    public TrackWithDateAdded() {
    }

    /**
     * Boxes the primitive field on the way out; setIsPreview unboxes on the way in, so passing
     * null throws NullPointerException.
     */
    public Boolean getIsPreview() {
        return isPreview;
    }

    public int getTrackId() {
        return trackId;
    }

    public TimeUtils getDateAdded() {
        return dateAdded;
    }

    public void setDateAdded(TimeUtils dateAdded) {
        this.dateAdded = dateAdded;
    }

    public void setIsPreview(Boolean isPreview) {
        this.isPreview = isPreview;
    }
}
