/*
 * Serializable album summary with name, artist and two image links; only the regular image link
 * can be read.
 */
package com.music.shared.model.application.campaign;

public class SimpleAlbumInfo implements ISimpleInfo {

    private String AlbumName;
    private String ArtistName;
    private String AlbumImageUrl;
    private String AlbumLargeImageUrl;

    public String getAlbumImageUrl() {
        return AlbumImageUrl;
    }
}
