/*
 * Holds the string codes that name feed activity kinds, such as fanning a track or creating a
 * playlist, as public static fields.
 */
package com.music.shared.model.service.feed;

public class FeedActivityType {
    /**
     * These fields are not final, so each one holds whatever value was last assigned to it
     * anywhere in the program.
     */
    public static String TYPE_FAN_TRACK = "fan.track";
    public static String TYPE_FAN_PLAYLIST = "fan.playlist";
    public static String TYPE_FAN_ALBUM = "fan.album";
    public static String TYPE_FAN_ARTIST = "fan.artist";
    public static String TYPE_FAN_PROFILE = "fan.profile";
    public static String TYPE_FAN_MY_PROFILE = "fan.myprofile";
    public static String TYPE_SERVICE_TRACK_READY = "musicservice.trackready";
    public static String TYPE_SERVICE_RELEASE_READY = "musicservice.releaseready";
    public static String TYPE_MUSIC_PLAYLIST_CREATE = "music.createplaylist";
    public static String TYPE_MUSIC_LISTENS = "music.listens";
}
