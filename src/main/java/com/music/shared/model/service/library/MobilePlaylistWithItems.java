/*
 * Playlist that also carries its track entries and a server time; only the item list has a getter,
 * which returns the stored list itself.
 */
package com.music.shared.model.service.library;

import com.music.shared.Utils.TimeUtils;

import java.util.List;

public class MobilePlaylistWithItems extends MobilePlaylist {

    private TimeUtils ServerTime;

    private List<MobilePlaylistTrack> Items;

    public MobilePlaylistWithItems() {

    }

    public List<MobilePlaylistTrack> getItems() {
        return this.Items;
    }
}
