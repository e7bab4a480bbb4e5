/*
 * Integer codes for the screens a genre filter can apply to. The codes step by ten from 10 to 70,
 * so every screen has its own value.
 */
package com.music.shared.model;

public class GenreFilterTypes {
    public static final int FILTER_SCREEN_TOP_TRACKS=10;
    public static final int FILTER_SCREEN_NEW_RELEASES=20;
    public static final int FILTER_SCREEN_MY_TRACKS=30;
    public static final int FILTER_SCREEN_MY_ARTISTS=40;
    public static final int FILTER_SCREEN_MY_ALBUMS=50;
    public static final int FILTER_SCREEN_GENRE=60;
    public static final int FILTER_SCREEN_BROADCASTED=70;
}
