/*
 * Serializable track summary with track, artist and album names and two image links; only the
 * regular image link can be read.
 */
package com.music.shared.model.application.campaign;

public class SimpleTrackInfo implements ISimpleInfo {

    private String TrackName;
    private String ArtistName;
    private String AlbumName;
    private String TrackImageUrl;
    private String TrackLargeImageUrl;

    public String getTrackImageUrl() {
        return TrackImageUrl;
    }
}
