/*
 * Mutable record of one offline action on an item: its integer id, a type string, a boolean status
 * and a TimeUtils timestamp.
 */
package com.music.shared.model;

import com.music.shared.Utils.TimeUtils;

public class FanOfflineAction {

    private int itemId;
    private String itemType;
    private boolean status;
    private TimeUtils timestamp;

    public int getItemId() {
        return itemId;
    }

    public void setItemId(int itemId) {
        this.itemId = itemId;
    }

    public String getItemType() {
        return itemType;
    }

    public void setItemType(String type) {
        itemType = type;
    }

    public boolean getStatus() {
        return status;
    }

    public void setStatus(boolean status) {
        this.status = status;
    }

    public void setTimestamp(TimeUtils time) {
        timestamp = time;
    }

}
