/*
 * Lists playlist menu actions; PlaylistMenuBuilder uses each ordinal as an item id.
 */
package com.fendavex.music.common.menu;

public enum PlaylistAction {
    PlayPlaylist,
    GetOffline,
    CancelOffline,
    UndoOffline,
    AddToQueue,
    UnFan,
    Fan,
    Rename,
    DeletePlaylist,
    Edit,
    Share
}
