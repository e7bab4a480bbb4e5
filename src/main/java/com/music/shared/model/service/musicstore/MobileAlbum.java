/*
 * Models an album as a music-store object: identity, artist, artwork, release data, flags and its
 * tracks. Plain getters and setters hold the state. toFullTrackList turns the album's MobileTrack
 * entries into MobileFullTrack items. Each item gets the album's id, name and images, and falls
 * back to the album's artist when the track lacks one.
 */
package com.music.shared.model.service.musicstore;

import com.music.shared.auxilliary.Utils;
import com.music.shared.model.application.GenreInfo;
import com.music.shared.model.service.common.MobileMusicObject;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class MobileAlbum extends MobileMusicObject {

    private UUID ModuleId;
    private int AlbumId;
    private int ArtistId;
    private int FansCount;
    private String AlbumName;
    private String AlbumPhoto;
    private int AlbumTrackCount;
    private String ArtistName;
    private String ReleaseDate;
    private List<MobileTrack> Tracks;
    private String PLine;
    /**
     * Primitive, so it reads false when never set, while the Boolean flags below can be null.
     */
    private boolean IsExplicit;
    private int AlbumDuration;
    /**
     * Boxed flag; the getter can return null when no value was assigned.
     */
    private Boolean IsUserFan;
    private String AlbumLargePhoto;
    private Boolean IsOwner;
    private Boolean IsStreamable;
    /**
     * Kept separately from ReleaseDate; nothing here derives one from the other.
     */
    private String ReleaseYear;
    private GenreInfo[] Genres;

    public Boolean getIsOwner() {
        return IsOwner;
    }

    public void setModuleId(UUID moduleId) {
        ModuleId = moduleId;
    }

    public void setAlbumId(int albumId) {
        AlbumId = albumId;
    }

    public int getAlbumId() {
        return AlbumId;
    }


    public void setArtistId(int artistId) {
        ArtistId = artistId;
    }

    public void setFansCount(int fansCount) {
        FansCount = fansCount;
    }

    public String getAlbumName() {
        return AlbumName;
    }

    public String getAlbumPhoto() {
        return AlbumPhoto;
    }

    public int getAlbumTrackCount() {
        return AlbumTrackCount;
    }

    public int getArtistId() {
        return ArtistId;
    }

    public String getArtistName() {
        return ArtistName;
    }

    public int getFansCount() {
        return FansCount;
    }

    public Boolean getIsUserFan() {
        return IsUserFan;
    }

    public Boolean getIsStreamable() {
        return IsStreamable;
    }

    public UUID getModuleId() {
        return ModuleId;
    }

    public String getReleaseDate() {
        return ReleaseDate;
    }

    /**
     * Returns the stored list itself, not a copy, and may be null; toFullTrackList checks for
     * that.
     */
    public List<MobileTrack> getTracks() {
        return Tracks;
    }

    public String getPLine() {
        return PLine;
    }

    public boolean getIsExplicit() {
        return IsExplicit;
    }

    public void setAlbumLargePhoto(String albumLargePhoto) {
        AlbumLargePhoto = albumLargePhoto;
    }

    public void setAlbumName(String albumName) {
        AlbumName = albumName;
    }

    public void setAlbumPhoto(String albumPhoto) {
        AlbumPhoto = albumPhoto;
    }

    public void setArtistName(String artistName) {
        ArtistName = artistName;
    }

    public void setReleaseYear(String releaseYear) {
        ReleaseYear = releaseYear;
    }

    public void setAlbumDuration(int albumDuration) {
        AlbumDuration = albumDuration;
    }

    public int getAlbumDuration() {
        return AlbumDuration;
    }


    public String getAlbumLargePhoto() {
        return AlbumLargePhoto;
    }

    public void setIsUserFan(Boolean isUserFan) {
        IsUserFan = isUserFan;
    }

    public void setIsOwner(Boolean isOwner) {
        this.IsOwner = isOwner;
    }

    public void setIsStreamable(Boolean isStreamable) {
        this.IsStreamable = isStreamable;
    }

    public String getReleaseYear() {
        return ReleaseYear;
    }

    public GenreInfo[] getGenres() {
        return Genres;
    }

    public void setAlbumTrackCount(int albumTrackCount) {
        AlbumTrackCount = albumTrackCount;
    }

    public void setIsExplicit(boolean isExplicit) {
        IsExplicit = isExplicit;
    }

    public void setGenres(GenreInfo[] genres) {
        Genres = genres;
    }

    // Builds full tracks from this album's tracks, filling in album data and falling back to the album's artist
    public List<MobileFullTrack> toFullTrackList() {
        // A fresh list is built on every call, so changes to it never reach Tracks.
        List<MobileFullTrack> list = new ArrayList<MobileFullTrack>();

        // A null track list yields an empty result rather than null, so callers can always
        // iterate.
        if (getTracks() == null)
            return list;

        // Output order and size match Tracks one for one; a list of 5 tracks gives 5 items in the
        // same order.
        for (MobileTrack x : getTracks()) {
            MobileFullTrack item = new MobileFullTrack();
            item.setTrackId(x.getTrackId());
            item.setModuleId(x.getModuleId());
            item.setTrackName(x.getTrackName());
            item.setTrackNumber(x.getTrackNumber());
            item.setTrackDuration(x.getTrackDuration());
            // The MobileTrack flags are primitives boxed by their getters, so they are never null
            // and unboxing into these setters cannot throw.
            item.setIsUserFan(x.getIsUserFan());
            item.setIsOwner(x.getIsOwner());
            item.setIsStreamable(x.getIsStreamable());
            item.setIsPreview(x.getIsPreview());
            item.setIsExplicit(x.getIsExplicit());
            // Album-level values are copied identically onto every item. Genres, LikeMark,
            // RadioPosition and DateUserAdded are not set here.
            item.setAlbumId(this.getAlbumId());
            item.setAlbumName(this.getAlbumName());
            item.setImageUrl(this.getAlbumPhoto());
            item.setLargeImageUrl(this.getAlbumLargePhoto());
            // 0 is the int default for an unset id, so it means no artist on the track. A track
            // with 0 on album 42 gets 42, and a track with 7 keeps 7.
            item.setArtistId(x.getArtistId() == 0 ? this.getArtistId() : x.getArtistId());
            // The name falls back the same way: when Utils.isNullOrEmpty is true for the track's
            // artist name, the album's ArtistName is used instead.
            item.setArtistName(Utils.isNullOrEmpty(x.getArtistName()) ? this.getArtistName() : x.getArtistName());
            list.add(item);
        }
        return list;
    }
}
