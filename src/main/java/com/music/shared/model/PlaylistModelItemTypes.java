/*
 * Integer codes for the kinds of row a playlist list can hold, numbered 0 to 3.
 */
package com.music.shared.model;

public class PlaylistModelItemTypes {
    public static final int TYPE_PLAYLIST = 0;
    public static final int TYPE_ACTION = 1;
    public static final int TYPE_FAVOURED_TRACKS = 2;
    public static final int TYPE_OFFLINE_TRACKS = 3;
}
