/*
 * Describes one subscription option as a country, an int country code, an ISO code, a type, a
 * period type and a price tag. IsoCode and Type have no getter.
 */
package com.music.shared.model.service.authentication;

public class MobileSubscriptionAvailabilityRecord {
    private int CountryCode;
    private String IsoCode;
    private String Type;
    private String Country;
    private String PeriodType;
    private String PriceTag;

    public String getCountry() {
        return Country;
    }

    public int getCountryCode() {
        return CountryCode;
    }

    public String getPeriodType() {
        return PeriodType;
    }

    public String getPriceTag() {
        return PriceTag;
    }


}
