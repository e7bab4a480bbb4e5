/*
 * Groups a user's subscription context: an int country code and an ISO code, a token balance as a
 * double, an MSISDN and carrier, the current streaming role as a MusicRole, and per-country
 * availability records. Tokens has no getter.
 */
package com.music.shared.model.service.authentication;

import java.util.List;

public class UserSubscriptionDetails {
    private int CountryCode;
    private String IsoCode;
    private double Tokens;
    private List<MobileSubscriptionAvailabilityRecord> SubscriptionAvailabitlity;
    private MusicRole StreamingInfo;
    private String Msisdn;
    private String Carrier;

    public int getCountryCode() {
        return CountryCode;
    }

    public String getIsoCode() {
        return IsoCode;
    }

    public String getCarrier() {
        return Carrier;
    }

    public String getMsisdn() {
        return Msisdn;
    }

    public MusicRole getStreamingInfo() {
        return StreamingInfo;
    }

    /**
     * Returns the stored list itself, so a caller's changes to it alter this instance's data.
     */
    public List<MobileSubscriptionAvailabilityRecord> getSubscriptionAvailabitlity() {
        return SubscriptionAvailabitlity;
    }
}
