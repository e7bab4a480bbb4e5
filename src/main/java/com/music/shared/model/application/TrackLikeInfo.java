/*
 * Holds a track identifier and an integer mark, and only the mark can be read.
 */
package com.music.shared.model.application;

public class TrackLikeInfo {

    private int Mark;
    private String Id;

    public TrackLikeInfo() {
    }

    public int getMark() {
        return Mark;
    }
}
