package com.music.shared.model.service.malaysiasony;

public enum MalaysiaSonyResponseType {

    /// Coupons string is valid.
    Valid(0),

    /// Coupons string is not valid.
    NotValid(1),

    /// Coupon is expired.
    Expired(2),

    /// Coupon is already used.
    Used(3);

    /**
     * The code is stored but never read here; each value's ordinal equals its code.
     */
    private int malaysiaSonyResponseType;

    MalaysiaSonyResponseType(int malaysiaSonyResponseType) {
        this.malaysiaSonyResponseType = malaysiaSonyResponseType;
    }
}
