/*
 * Holds the settings of a play queue: user id, shuffle and repeat flags, current played position,
 * creation and update times, radio details and playlist details. Plain setters and getters fill
 * and read it. copy() builds a second instance with the same field values, so one state's fields
 * can be reassigned without touching the other's.
 */
package com.music.shared.model;

import com.music.shared.Utils.TimeUtils;

import java.util.UUID;

public class QueueDTO {

    private UUID userId;

    private boolean shuffleMode;

    private boolean repeatMode;

    private int currentPlayedPosition;

    private TimeUtils dateCreated;

    private TimeUtils dateUpdated;

    /**
     * Radio mode is stored as an int, not a boolean. getRadioMode and setRadioMode read and write
     * that number, and copy() passes it through unchanged.
     */
    private int isRadioMode;

    private String radioId;

    private int lastRetrievedRadioPosition;

    private String radioName;

    private boolean isPlaylistMode;

    private UUID playlistId;

    private int playlistDuration;

    private UUID ownerId;

    private String ownerName;

    private String playlistName;

    public void setCurrentPlayedPosition(int currentPlayedPosition) {
        this.currentPlayedPosition = currentPlayedPosition;
    }

    public void setRepeatMode(boolean repeatMode) {
        this.repeatMode = repeatMode;
    }

    public void setUserId(UUID userId) {
        this.userId = userId;
    }

    public TimeUtils getDateUpdated() {
        return dateUpdated;
    }

    public int getLastRetrievedRadioPosition() {
        return lastRetrievedRadioPosition;
    }

    public UUID getOwnerId() {
        return ownerId;
    }

    public String getOwnerName() {
        return ownerName;
    }

    public int getPlaylistDuration() {
        return playlistDuration;
    }

    public UUID getPlaylistId() {
        return playlistId;
    }

    public String getPlaylistName() {
        return playlistName;
    }

    public String getRadioId() {
        return radioId;
    }

    public int getRadioMode() {
        return isRadioMode;
    }

    public String getRadioName() {
        return radioName;
    }

    public boolean isRepeatMode() {
        return repeatMode;
    }

    public boolean isShuffleMode() {
        return shuffleMode;
    }

    public UUID getUserId() {
        return userId;
    }

    public boolean isPlaylistMode() {
        return isPlaylistMode;
    }

    public void setDateCreated(TimeUtils dateCreated) {
        this.dateCreated = dateCreated;
    }

    public int getCurrentPlayedPosition() {
        return currentPlayedPosition;
    }

    public void setShuffleMode(boolean shuffleMode) {
        this.shuffleMode = shuffleMode;
    }

    public void setRadioName(String radioName) {
        this.radioName = radioName;
    }

    public void setPlaylistMode(boolean playlistMode) {
        isPlaylistMode = playlistMode;
    }

    public void setDateUpdated(TimeUtils dateUpdated) {
        this.dateUpdated = dateUpdated;
    }

    public TimeUtils getDateCreated() {
        return dateCreated;
    }

    public void setPlaylistDuration(int playlistDuration) {
        this.playlistDuration = playlistDuration;
    }

    public void setOwnerId(UUID ownerId) {
        this.ownerId = ownerId;
    }

    public void setRadioMode(int radioMode) {
        isRadioMode = radioMode;
    }

    public void setRadioId(String radioId) {
        this.radioId = radioId;
    }

    public void setOwnerName(String ownerName) {
        this.ownerName = ownerName;
    }

    public void setPlaylistId(UUID playlistId) {
        this.playlistId = playlistId;
    }

    public void setLastRetrievedRadioPosition(int lastRetrievedRadioPosition) {
        this.lastRetrievedRadioPosition = lastRetrievedRadioPosition;
    }

    public QueueDTO copy() {

        try {
            QueueDTO result = new QueueDTO();
            result.setDateCreated(this.getDateCreated());
            result.setDateUpdated(this.getDateUpdated());
            result.setCurrentPlayedPosition(this.getCurrentPlayedPosition());
            result.setRepeatMode(this.isRepeatMode());
            result.setShuffleMode(this.isShuffleMode());
            result.setUserId(this.getUserId());
            result.setRadioMode(this.getRadioMode());
            result.setRadioId(this.getRadioId());
            result.setLastRetrievedRadioPosition(this.getLastRetrievedRadioPosition());
            result.setRadioName(this.getRadioName());
            result.setPlaylistMode(this.isPlaylistMode());
            result.setPlaylistId(this.getPlaylistId());
            result.setPlaylistName(this.getPlaylistName());
            result.setPlaylistDuration(this.getPlaylistDuration());
            result.setOwnerId(this.getOwnerId());
            result.setOwnerName(this.getOwnerName());
            return result;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public void setPlaylistName(String playlistName) {
        this.playlistName = playlistName;
    }



}
