/*
 * Describes the item an event concerns, as a nested object that Gson writes into the event JSON;
 * every field is optional and left out while null.
 */
package com.music.shared.EventLogger;

/**
 * The played or downloaded item an analytics event is about.
 */
public class Media {
    private String id;
    private String type;
    private String title;
    private String album;
    private String albumId;
    private String artist;
    private String artistId;
    private String network;
    /**
     * Boxed Integers, unlike Subscription's int planId, so duration and length are omitted until
     * set and can be reset to null through their setters.
     */
    private Integer duration;
    private Integer length;

    public void setId(String id) {
        this.id = id;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setAlbum(String album) {
        this.album = album;
    }

    public void setAlbumId(String albumId) {
        this.albumId = albumId;
    }

    public void setArtist(String artist) {
        this.artist = artist;
    }

    public void setArtistId(String artistId) {
        this.artistId = artistId;
    }

    public void setNetwork(String network) {
        this.network = network;
    }

    public void setDuration(Integer duration) {
        this.duration = duration;
    }

    public void setLength(Integer length) {
        this.length = length;
    }
}
