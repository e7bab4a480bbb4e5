/*
 * Mobile-side playlist record with server and local ids, owner details, photo urls, counts,
 * duration and flags, exposed through getters and setters. getEffectivePlaylistId chooses which id
 * identifies the playlist: the server id, unless that id equals the empty UUID from EmptyUUID, in
 * which case it uses the local id. setFanned keeps isFanned and ViewerIsFan in step by writing
 * both.
 */
package com.music.shared.model.service.library;

import com.music.shared.Utils.TimeUtils;
import com.music.shared.auxilliary.EmptyUUID;

import java.util.UUID;

public class MobilePlaylist {

    private UUID PlaylistId;

    /**
     * Serves as the identifier when PlaylistId is the empty UUID; see getEffectivePlaylistId.
     */
    private UUID LocalPlaylistId;

    private String Name;

    private int Duration;

    private UUID OwnerId;

    private String OwnerNickName;

    private String OwnerPhotoUrl;

    private String PhotoUrl;

    private String LargePhotoUrl;

    private TimeUtils DateUpdated;

    private int FanCount;

    private int ItemCount;

    /**
     * Primitive boolean, so getViewerIsFan never returns null; only setFanned writes it.
     */
    private boolean ViewerIsFan;

    /**
     * Boxed, so getIsOwner returns null until setIsOwner is called, unlike the primitive flags.
     */
    private Boolean IsOwner;

    private boolean isRecommended;

    private boolean isMetadataOffline;

    private boolean isFanned;

    public MobilePlaylist() {

    }

    public void setLocalPlaylistId(UUID localPlaylistId) {
        this.LocalPlaylistId = localPlaylistId;
    }

    public void setName(String Name) {
        this.Name = Name;
    }

    public void setPlaylistId(UUID PlaylistId) {
        this.PlaylistId = PlaylistId;
    }

    public void setOwnerPhotoUrl(String OwnerPhotoUrl) {
        this.OwnerPhotoUrl = OwnerPhotoUrl;
    }

    public void setPhotoUrl(String PhotoUrl) {
        this.PhotoUrl = PhotoUrl;
    }

    /**
     * Autoboxes the primitive flag, so callers always get a non-null Boolean, which is false by
     * default.
     */
    public Boolean getMetadataOffline() {
        return this.isMetadataOffline;
    }

    public Boolean getIsOwner() {
        return this.IsOwner;
    }

    public Boolean getIsRecommended() {
        return this.isRecommended;
    }

    public int getItemCount() {
        return this.ItemCount;
    }

    public String getLargePhotoUrl() {
        return this.LargePhotoUrl;
    }

    public UUID getLocalPlaylistId() {
        return this.LocalPlaylistId;
    }

    public String getName() {
        return this.Name;
    }

    public UUID getOwnerId() {
        return this.OwnerId;
    }

    public String getOwnerNickName() {
        return this.OwnerNickName;
    }

    public String getOwnerPhotoUrl() {
        return this.OwnerPhotoUrl;
    }

    public String getPhotoUrl() {
        return this.PhotoUrl;
    }

    public UUID getPlaylistId() {
        return this.PlaylistId;
    }

    /**
     * Falls back to the local id only when the server id is non-null and equals the empty UUID; a
     * null server id is returned as null, not replaced. Example: an empty PlaylistId with
     * LocalPlaylistId L returns L, while PlaylistId P returns P whatever the local id is.
     */
    public UUID getEffectivePlaylistId() {
        if (this.getPlaylistId() != null && this.getPlaylistId().equals(EmptyUUID.emptyUuid()))
            return this.getLocalPlaylistId();

        return this.getPlaylistId();
    }

    public TimeUtils getDateUpdated() {
        return this.DateUpdated;
    }

    public int getDuration() {
        return this.Duration;
    }

    public int getFanCount() {
        return this.FanCount;
    }

    public Boolean getViewerIsFan() {
        return this.ViewerIsFan;
    }

    public void setOwnerId(UUID OwnerID) {
        this.OwnerId = OwnerID;
    }

    public void setItemCount(int ItemCount) {
        this.ItemCount = ItemCount;
    }

    public void setFanCount(int FanCount) {
        this.FanCount = FanCount;
    }

    public void setOwnerNickName(String OwnerNickName) {
        this.OwnerNickName = OwnerNickName;
    }

    public void setDuration(int Duration) {
        this.Duration = Duration;
    }

    public void setMetadataOffline(boolean MetadataOffline) {
        this.isMetadataOffline = MetadataOffline;
    }

    public void setRecommended(boolean recommended) {
        this.isRecommended = recommended;
    }

    public void setIsOwner(Boolean isOwner) {
        this.IsOwner = isOwner;
    }

    public void setDateUpdated(TimeUtils dateUpdated) {
        this.DateUpdated = dateUpdated;
    }

    public void setLargePhotoUrl(String largePhotoUrl) {
        this.LargePhotoUrl = largePhotoUrl;
    }

    /**
     * Writes both flags so that getViewerIsFan reports the same value passed here.
     */
    public void setFanned(boolean isFanned) {
        this.isFanned = isFanned;
        this.ViewerIsFan = isFanned;
    }

}
