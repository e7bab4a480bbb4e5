/*
 * Coupon check result: a numeric response code, campaign text and an offer, which may be any offer
 * subclass.
 */
package com.music.shared.model.service.coupons;

public class ValidationCouponResponse {

    public int Response;

    public String Campaign;

    public OfferType Offer;
}
