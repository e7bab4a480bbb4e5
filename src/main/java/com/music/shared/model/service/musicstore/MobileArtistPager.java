/*
 * Pairs one artist's info with a page of their albums and a more-pages flag.
 */
package com.music.shared.model.service.musicstore;

import java.util.List;

public class MobileArtistPager {
    private MobileArtist ArtistInfo;
    private List<MobileAlbum> Items;
    private Boolean HasMore;

    public MobileArtist getArtistInfo() {
        return ArtistInfo;
    }
}
