/*
 * Orders in which the user's list of tracks can be sorted.
 */
package com.music.shared.model;

public enum MyTracksSortingTypes {
    BY_TRACKS,
    BY_ARTIST,
    BY_ALBUM,
    BY_OFFLINE,
    BY_DATE
}
