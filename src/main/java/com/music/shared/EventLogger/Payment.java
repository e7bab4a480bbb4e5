package com.music.shared.EventLogger;

/**
 * The payment provider of a payment event.
 */
public class Payment {
    private String provider;

    public void setProvider(String provider) {
        this.provider = provider;
    }
}
