/*
 * Kinds of genre tag, each built with a fixed integer code from 1 to 3.
 */
package com.music.shared.model;

public enum  GenreTagTypes {
    Genre(1),
    Country(2),
    Style(3);

    private int tagType;
    GenreTagTypes(int tagType){
        this.tagType=tagType;
    }
}
