package com.music.shared.model;

/**
 * Holds per-request download progress fields, all private, with no accessors or constructor.
 */
public class DownloadProgressStatus {

    private long requestId;
    private long bytesDownloadedsofar;
    private long totalBytes;
    private int trackId;
    private boolean isOfflineCompleted;
}
