/*
 * Offer variant that adds a public count of credits to the base offer.
 */
package com.music.shared.model.service.coupons;

public class CreditsOfferType extends OfferType {

    public int Credits;
}
