/*
 * Carries the advertising ids that Gson writes into an event's JSON; fields left unset stay null.
 */
package com.music.shared.EventLogger;

/**
 * Advertising identifiers sent with install and ad-id events.
 */
public class Advertising {
    private String advertisingId;
    /**
     * Boxed, so while unset it stays null and is left out of the JSON instead of being sent as
     * false.
     */
    private Boolean limitAdTracking;
    private String attributionId;

    public void setAdvertisingId(String advertisingId) {
        this.advertisingId = advertisingId;
    }

    public void setLimitAdTracking(Boolean limitAdTracking) {
        this.limitAdTracking = limitAdTracking;
    }

    public void setAttributionId(String attributionId) {
        this.attributionId = attributionId;
    }
}
