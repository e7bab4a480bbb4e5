/*
 * Serializable artist summary with a name and two image links; only the regular image link has a
 * getter.
 */
package com.music.shared.model.application.campaign;

public class SimpleArtistInfo implements ISimpleInfo {

    private String ArtistName;
    private String ArtistImageUrl;
    private String ArtistLargeImageUrl;

    public String getArtistImageUrl() {
        return ArtistImageUrl;
    }
}
