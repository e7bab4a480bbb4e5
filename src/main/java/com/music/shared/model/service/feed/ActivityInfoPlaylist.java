/*
 * Playlist activity object adding the owner's id and a track count; the count reads 0 until
 * setTracksCount is called.
 */
package com.music.shared.model.service.feed;

public class ActivityInfoPlaylist extends ActivityInfoObject {
    private String OwnerId;
    private int trackscount;

    public void setTracksCount(int trackscount) {
        this.trackscount = trackscount;
    }

    public void setOwnerId(String owerId) {
        this.OwnerId = owerId;
    }

    public String getOwnerId() {
        return this.OwnerId;
    }


    public int getTracksCount() {
        return this.trackscount;
    }

}
