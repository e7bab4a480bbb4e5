/*
 * Holds a numeric response code, campaign and offer names, and a period with its unit; not
 * Serializable.
 */
package com.music.shared.model.service.orange;

public class CouponResponse {
    private int Response;
    private String Campaign;
    private String OfferName;
    private int Period;
    private int PeriodUnit;
}
