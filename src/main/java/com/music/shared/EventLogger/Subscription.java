package com.music.shared.EventLogger;

/**
 * The subscription plan of a subscription event.
 */
public class Subscription {
    private int planId;

    public void setPlanId(int planId) {
        this.planId = planId;
    }
}
