/*
 * Models a single track: ids, name, number, duration, artist and user flags.
 * MobileAlbum.toFullTrackList reads these values when building MobileFullTrack items.
 */
package com.music.shared.model.service.musicstore;

import com.music.shared.model.service.common.MobileMusicObject;

import java.util.UUID;

public class MobileTrack extends MobileMusicObject {
    private UUID ModuleId;
    private int TrackId;
    private String TrackName;
    private int TrackNumber;
    private int TrackDuration;
    /**
     * Stays 0 when unset; MobileAlbum treats 0 as missing and substitutes the album's artist id.
     */
    private int ArtistId;
    private String ArtistName;
    private boolean IsOwner;
    private boolean IsExplicit;
    private boolean IsPreview;
    private boolean IsStreamable;
    /**
     * The flags are stored as primitives, so each defaults to false.
     */
    private boolean IsUserFan;

    public void setModuleId(UUID moduleId) {
        ModuleId = moduleId;
    }

    public void setTrackName(String trackName) {
        TrackName = trackName;
    }

    public void setTrackId(int trackId) {
        TrackId = trackId;
    }


    public void setTrackNumber(int trackNumber) {
        TrackNumber = trackNumber;
    }


    public void setIsUserFan(boolean isUserFan) {
        IsUserFan = isUserFan;
    }

    /**
     * Autoboxes the primitive field, so this never returns null even though the return type is
     * Boolean.
     */
    public Boolean getIsStreamable() {
        return IsStreamable;
    }

    public Boolean getIsUserFan() {
        return IsUserFan;
    }

    public UUID getModuleId() {
        return ModuleId;
    }

    public int getTrackDuration() {
        return TrackDuration;
    }

    public int getTrackId() {
        return TrackId;
    }

    public String getTrackName() {
        return TrackName;
    }

    public int getTrackNumber() {
        return TrackNumber;
    }

    public boolean getIsExplicit() {
        return IsExplicit;
    }

    public void setIsExplicit(boolean isExplicit) {
        IsExplicit = isExplicit;
    }


    public void setTrackDuration(int trackDuration) {
        TrackDuration = trackDuration;
    }

    /**
     * Boxed return of a primitive; never null.
     */
    public Boolean getIsOwner() {
        return IsOwner;
    }

    public void setIsStreamable(boolean IsStreamable) {
        this.IsStreamable = IsStreamable;
    }

    public int getArtistId() {
        return ArtistId;
    }

    public void setIsOwner(boolean isOwner) {
        this.IsOwner = isOwner;
    }


    public void setIsPreview(boolean isPreview) {
        IsPreview = isPreview;
    }

    /**
     * Same boxing as the other flag getters; never null.
     */
    public Boolean getIsPreview() {
        return IsPreview;
    }

    public void setArtistId(int artistId) {
        ArtistId = artistId;
    }

    public String getArtistName() {
        // May be null or empty; MobileAlbum then uses the album's artist name.
        return ArtistName;
    }

    public void setArtistName(String artistName) {
        ArtistName = artistName;
    }


}
