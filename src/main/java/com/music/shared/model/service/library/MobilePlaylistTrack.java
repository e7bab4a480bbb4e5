/*
 * Full track entry inside a playlist, adding its position and an item id; both are read-only here
 * and default to 0.
 */
package com.music.shared.model.service.library;

import com.music.shared.model.service.musicstore.MobileFullTrack;

public class MobilePlaylistTrack extends MobileFullTrack {

    private int Position;

    private long ItemId;

    public MobilePlaylistTrack() {

    }

    public int getPosition() {
        return Position;
    }

    public long getItemId() {
        return ItemId;
    }
}
