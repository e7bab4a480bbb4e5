/*
 * Integer codes for kinds of music listing. TYPE_GENRE is 0, and the others step by ten from 10 to
 * 30.
 */
package com.music.shared.model;

public class MusicInfoTypes {
    public static final int TYPE_RECOMMENDED = 10;
    public static final int TYPE_TOP = 20;
    public static final int TYPE_NEW = 30;
    public static final int TYPE_GENRE = 0;
}
