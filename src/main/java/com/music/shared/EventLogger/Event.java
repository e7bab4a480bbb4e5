/*
 * Is the root object that EventApi turns into JSON with Gson and posts. Each field becomes a key
 * of the same name, and nested objects such as Device or Media become nested JSON objects. Fields
 * that were never set stay null and are left out. Only the action can be read back.
 */
package com.music.shared.EventLogger;

import java.util.Map;

/**
 * One analytics event as it is posted to the tracking endpoint (and kept as JSON while unsent).
 */
public class Event {
    /**
     * Its one constant is written by name, so the channel value in the JSON is the text Android.
     */
    public enum ChannelEnum { Android }

    private String action;
    private String category;
    private ChannelEnum channel;
    private String channelName;
    private String uuid;
    private String userId;
    private String timestamp;
    private Device device;
    private Geo geo;
    private Media media;
    private Payment payment;
    private Subscription subscription;
    private Advertising advertising;
    /**
     * Free-form maps: Gson writes each entry as a JSON key with its value, so every value must be
     * a type Gson can serialize.
     */
    private Map<String, Object> campaign;
    private Map<String, Object> properties;

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public void setChannel(ChannelEnum channel) {
        this.channel = channel;
    }

    public void setChannelName(String channelName) {
        this.channelName = channelName;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public void setDevice(Device device) {
        this.device = device;
    }

    public void setGeo(Geo geo) {
        this.geo = geo;
    }

    public void setMedia(Media media) {
        this.media = media;
    }

    public void setPayment(Payment payment) {
        this.payment = payment;
    }

    public void setSubscription(Subscription subscription) {
        this.subscription = subscription;
    }

    public void setAdvertising(Advertising advertising) {
        this.advertising = advertising;
    }

    public void setCampaign(Map<String, Object> campaign) {
        this.campaign = campaign;
    }

    /**
     * Stores the caller's map itself, not a copy, so changes made to it before the post appear in
     * the JSON.
     */
    public void setProperties(Map<String, Object> properties) {
        this.properties = properties;
    }
}
