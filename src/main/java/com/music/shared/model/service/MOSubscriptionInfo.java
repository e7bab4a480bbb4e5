/*
 * Groups a short code, a text, a price and a period type, and offers no accessors.
 */
package com.music.shared.model.service;

public class MOSubscriptionInfo {
    private String ShortCode;
    private String Text;
    private String Price;
    private MOSubscriptionInfoPeriodType Period;
}
