/*
 * Lists album menu actions; AlbumMenuBuilder uses each ordinal as an item id.
 */
package com.fendavex.music.common.menu;

public enum AlbumAction {
    PlayAlbum,
    GetOffline,
    CancelOffline,
    UndoOffline,
    AddToQueue,
    AddToPlaylist,
    Fan,
    UnFan,
    GotoArtist,
    Share
}
