/*
 * Coupon validation outcomes, each with a fixed integer code equal to its declaration order,
 * running from Success at 0 to NoSubscription at 7.
 */
package com.music.shared.model.service.coupons;

public enum ResponseType {

    Success(0),
    NotValid(1),
    Expired(2),
    Used(3),
    LockedTemporarily(4),
    Locked(5),
    OneOfferPerUser(6),
    NoSubscription(7);

    private ResponseType(int responseType) {
        this.responseType = responseType;
    }

    private int responseType;
}
