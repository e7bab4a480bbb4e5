/*
 * Extends MobileTrack with album id and name, cover images, genres, rating mark, radio position,
 * the date the user added it, and live-station data. MobileAlbum.toFullTrackList fills the album
 * and image fields, and the rest are set through the setters here.
 */
package com.music.shared.model.service.musicstore;

import com.music.shared.Utils.TimeUtils;
import com.music.shared.model.application.GenreInfo;

//Full track object (contains all related information and subpartial structures)

public class MobileFullTrack extends MobileTrack {

    private int AlbumId;
    private String ImageUrl;
    private String AlbumName;
    private int LikeMark;
    private int RadioPosition;
    /**
     * Typed as TimeUtils, so any date handling depends on that class.
     */
    private TimeUtils DateUserAdded;
    private String LargeImageUrl;
    private GenreInfo[] Genres;
    /**
     * Station fields use lowercase names, unlike the rest of the class.
     */
    private String stationId;
    private String stationUrl;
    /**
     * Stays false unless setLive is called.
     */
    private boolean IsLive;

    public void setDateUserAdded(TimeUtils dateUserAdded) {
        DateUserAdded = dateUserAdded;
    }

    public void setAlbumName(String albumName) {
        AlbumName = albumName;
    }

    public void setImageUrl(String imageUrl) {
        ImageUrl = imageUrl;
    }

    public void setAlbumId(int albumId) {
        AlbumId = albumId;
    }

    public void setLikeMark(int likeMark) {
        LikeMark = likeMark;
    }

    /**
     * The setter is named setLive, not setIsLive, so name-based lookups for IsLive will not find
     * it.
     */
    public void setLive(boolean isLive) {
        IsLive = isLive;
    }

    public void setRadioPosition(int radioPosition) {
        RadioPosition = radioPosition;
    }

    public int getAlbumId() {
        return AlbumId;
    }

    public String getAlbumName() {
        return AlbumName;
    }

    public TimeUtils getDateUserAdded() {
        return DateUserAdded;
    }

    public GenreInfo[] getGenres() {
        return Genres;
    }

    public String getImageUrl() {
        return ImageUrl;
    }

    public String getLargeImageUrl() {
        return LargeImageUrl;
    }

    public int getLikeMark() {
        return LikeMark;
    }

    public int getRadioPosition() {
        return RadioPosition;
    }

    public String getStationId() {
        return stationId;
    }

    public String getStationUrl() {
        return stationUrl;
    }

    public void setGenres(GenreInfo[] genres) {
        Genres = genres;
    }

    public void setLargeImageUrl(String largeImageUrl) {
        LargeImageUrl = largeImageUrl;
    }

    public void setStationId(String stationId) {
        this.stationId = stationId;
    }

    public void setStationUrl(String stationUrl) {
        this.stationUrl = stationUrl;
    }
}
