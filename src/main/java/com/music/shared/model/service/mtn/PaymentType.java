package com.music.shared.model.service.mtn;

public enum PaymentType {

    /// The user has no subscription.
    None(0),

    /// The user is subscribed to the mobile plan & remaining free trial period exists.
    MobileFreeTrial(1),

    /// The user is subscribed to the mobile plan & no free trial remaining.
    Mobile(2),

    /// The user is subscribed to the hard bundle plan.
    HardBundle(3),

    /// The user is subscribed via coupon.
    Coupon(4),

    /// The user is in a trial period.
    Try(5),

    /// The user is subscribed with temporary credits.
    Temporary(6);

    /**
     * The code is never read. It equals the ordinal, so indexing values() with a received int
     * returns the same constant.
     */
    private int paymentType;

    private PaymentType(int paymentType) {
        this.paymentType = paymentType;
    }
}
