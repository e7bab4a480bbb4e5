/*
 * Mutable record of one track download. It holds track, album, artist, user and download ids, the
 * remote URL and a local SD path, status, byte counters, timestamps, and flags stored as ints.
 * Apart from plain accessors, it derives a percentage from the byte counters and chooses between
 * the local path and the remote URL when building a Uri.
 */
package com.music.shared.model;

import android.net.Uri;

import com.music.shared.Utils.TimeUtils;
import com.music.shared.auxilliary.Utils;

import java.util.UUID;

public class DownloadDTO {
    private int AlbumId;

    private int ArtistId;
    private int encryptAlgorithmVersion;

    private int ismp3;

    private String DownloadUrl;

    private DownloadStatus Status;

    /**
     * RequestId is an id stored alongside the download through its getter and setter; nothing here
     * assigns it a meaning.
     */
    private long RequestId;

    /**
     * getPercentDownloaded treats 0 and -1 here as an unknown total.
     */
    private long TotalBytes;

    private long BytesDownloadedSoFar;

    /**
     * This field is written only by setProgress; it has no getter.
     */
    private int progress;

    private Uri downloadUri;

    private String downloadInfoType;

    private TimeUtils DownloadEnd;

    private TimeUtils DateCreated;

    private String SdPath;

    private TimeUtils ExpirationDate;

    /**
     * getDownloadUri compares these int flags with 1 and 0.
     */
    private int IsOffline;

    private int IsStreamable;

    private int IsPreview;

    private int IsOwned;

    private int TrackId;

    private UUID UserId;

    private UUID DownloadId;

    private int Bitrate;

    private int IsFull;

    private String ImageUrl;

    private String Title;

    private int Duration;

    public TimeUtils getDateCreated() {
        return DateCreated;
    }

    public TimeUtils getDateUpdated() {
        return DateUpdated;
    }

    private TimeUtils DateUpdated;

    public TimeUtils getDownloadEnd() {
        return DownloadEnd;
    }


    public int getAlbumId() {
        return AlbumId;
    }

    public void setUserId(UUID userId) {
        UserId = userId;
    }

    public long getBytesDownloadedSoFar() {
        return BytesDownloadedSoFar;
    }

    public void setExpirationDate(TimeUtils expirationDate) {
        ExpirationDate = expirationDate;
    }

    public void setIsOffline(int isOffline) {
        IsOffline = isOffline;
    }

    public void setIsOwned(int isOwned) {
        IsOwned = isOwned;
    }

    public void setIsPreview(int isPreview) {
        IsPreview = isPreview;
    }

    public void setIsStreamable(int isStreamable) {
        IsStreamable = isStreamable;
    }

    public void setTrackId(int trackId) {
        TrackId = trackId;
    }

    public int getEncryptAlgorithmVersion() {
        return encryptAlgorithmVersion;
    }

    public TimeUtils getExpirationDate() {
        return ExpirationDate;
    }

    public int getIsmp3() {
        return ismp3;
    }

    public int getIsOffline() {
        return IsOffline;
    }

    public int getIsOwned() {
        return IsOwned;
    }

    public int getIsPreview() {
        return IsPreview;
    }

    public int getIsStreamable() {
        return IsStreamable;
    }

    /**
     * Returns 0 when the total is 0 or -1, which also avoids dividing by zero. Otherwise it
     * divides as float, multiplies by 100 and truncates toward zero. For example, 1500 of 4000
     * bytes gives 0.375 * 100 = 37.5, which becomes 37. No cap is applied, so a count above the
     * total gives more than 100.
     */
    public int getPercentDownloaded() {

        if(TotalBytes == 0 || TotalBytes == -1)
            return 0;

        return (int)((BytesDownloadedSoFar / (float) TotalBytes) * 100);
    }

    public long getRequestId() {
        return RequestId;
    }

    public String getSdPath() {
        return SdPath;
    }

    public DownloadStatus getStatus() {
        return Status;
    }

    public int getTrackId() {
        return TrackId;
    }

    public void setAlbumId(int albumId) {
        AlbumId = albumId;
    }

    public int getArtistId() {
        return this.ArtistId;
    }

    public long getTotalBytes() {
        return TotalBytes;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public void setTotalBytes(long totalBytes) {
        TotalBytes = totalBytes;
    }

    public UUID getDownloadId() {return DownloadId;}

    /**
     * Returns null whenever DownloadUrl is null, even if SdPath is set. SdPath is used only when
     * IsOffline is 1, IsPreview is 0 and SdPath is not null or blank; in every other case
     * DownloadUrl is parsed. For example, an offline preview with IsPreview 1 still uses
     * DownloadUrl.
     */
    public Uri getDownloadUri()
    {
        if(DownloadUrl != null) {
            String downloadUrlToUse = IsOffline == 1 && getIsPreview() == 0 && !Utils.isNullOrBlank(SdPath) ? SdPath : DownloadUrl;
            return Uri.parse(downloadUrlToUse);
        }
        return null;
    }

    public String getDownloadUrl() { return DownloadUrl; }

    public void setDownloadUrl(String downloadUrl) {
        this.DownloadUrl = downloadUrl;
    }

    public void setArtistId(int artistId) {
        ArtistId = artistId;
    }

    public void setEncryptAlgorithmVersion(int encryptAlgorithmVersion) {
        this.encryptAlgorithmVersion = encryptAlgorithmVersion;
    }

    public void setIsmp3(int ismp3) {
        this.ismp3 = ismp3;
    }

    public void setStatus(DownloadStatus status) {
        Status = status;
    }

    public void setRequestId(long requestId) {
        RequestId = requestId;
    }

    public void setDownloadEnd(TimeUtils downloadEnd) {
        DownloadEnd = downloadEnd;
    }

    public void setDateCreated(TimeUtils dateCreated) {
        DateCreated = dateCreated;
    }

    public void setSdPath(String sdPath) {
        SdPath = sdPath;
    }

    public void setBytesDownloadedSoFar(long bytesDownloadedSoFar) {
        BytesDownloadedSoFar = bytesDownloadedSoFar;
    }

    public void setDateUpdated(TimeUtils dateUpdated) {
        DateUpdated = dateUpdated;
    }

    public void setDownloadId(UUID downloadId) {
        DownloadId = downloadId;
    }

    /**
     * Bitrate, IsFull, ImageUrl, Title and Duration have setters but no getters here.
     */
    public void setBitrate(int bitrate) {
        Bitrate = bitrate;
    }

    public void setFull(int isFull) {
        IsFull = isFull;
    }

    public void setImageUrl(String imageUrl) {
        ImageUrl = imageUrl;
    }

    public void setTitle(String title) {
        Title = title;
    }

    public void setDuration(int duration) {
        Duration = duration;
    }
}
