/*
 * Payment kinds from None through Temporary, each storing its declaration position, 0 to 6.
 */
package com.music.shared.model.service.orange;

public enum PaymentType {
    None(0), MobileFreeTrial(1), MobileO(2), HardBundle(3), Coupon(4), Try(5), Temporary(6);

    private int paymentType;

    private PaymentType(int paymentType) {
        this.paymentType = paymentType;
    }
}
