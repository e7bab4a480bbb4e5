/*
 * Base offer type holding only a private name, with no accessors.
 */
package com.music.shared.model.service.coupons;

public class OfferType {
    private String Name;
}
