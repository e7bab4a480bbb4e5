/*
 * Lists the actions a track menu can offer, from download and offline handling to navigation,
 * deletion and sharing.
 */
package com.fendavex.music.common.menu;

public enum TrackAction {
    Download,
    AddToPurchases,
    DeleteMp3,
    GetOffline,
    UndoOffline,
    AddToQueue,
    AddToPlaylist,
    Fan,
    UnFan,
    StartRadio,
    GotoArtist,
    GotoAlbum,
    DeleteFromPlaylist,
    DeleteFromQueue,
    DeleteFromMyTracks,
    Share
}
