/*
 * Lists the stages a download can be in, and gives each stage a fixed integer code that a getter
 * returns.
 */
package com.music.shared.model;

public enum DownloadStatus {
    Inactive(0),
    Pending(1),
    InProgress(2),
    Faulted(3),
    Completed(4);


    private int downloadStatus;

    DownloadStatus(int value) {
        this.downloadStatus = value;
    }

    /**
     * Returns the code given to the constructor, so Faulted gives 3. Using this code instead of
     * ordinal() keeps the numbers the same if the constants are reordered.
     */
    public int getDownloadStatus() {
        return this.downloadStatus;
    }

}
