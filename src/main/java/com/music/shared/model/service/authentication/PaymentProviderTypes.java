/*
 * Lists the payment providers a role can be tied to, each paired with an int code. The codes run
 * from 0 to 47 in declaration order, so each code equals the constant's ordinal. MusicRole
 * resolves its id through values() by position, which stays correct only while that holds. A new
 * constant therefore belongs at the end, with the next code.
 */
package com.music.shared.model.service.authentication;

public enum  PaymentProviderTypes
{
    NoProvider(0),
    ISA(1),
    Paypal(2),
    Credits(3),
    ProxyPay(4),
    Globul(5),
    Coupons(6),
    GooglePlay(7),
    Hol(8),
    MalaysiaSonyCoupon(9),
    MalaysiaSonyISA(10),
    WindISA(11),
    OrangeISA(12),
    GooglePlayUSA(13),
    GooglePlayCA(14),
    GooglePlayAU(15),
    MalaysiaISA(16),
    WindWISA(17),
    TMobilePLISA(18),
    OrangePLISA(19),
    PlusPLISA(20),
    PlayPLISA(21),
    BrazilISA(22),
    OrangeAddOn(23),
    OrangeHardBundle(24),
    ThailandISA(25),
    TurkeyDailyISA(26),
    TurkeyWeeklyISA(27),
    OrangeAddOnTempISA(28),
    GermanyISA(29),
    IndonesiaDailyISA(30),
    VietnamDailyISA(31),
    UKMonthlyISA(32),
    SmartfrenDailyISA(33),
    SmartfrenWeeklyISA(34),
    SmartfrenMonthlyISA(35),
    MTNAddOnTemp(36),
    MTN(37),
    AppleStoreRenewable(38),
    AppleStoreNonRenewable(39),
    ReplyIT(40),
    OrangePayback(41),
    FortumoNonRenewable(42),
    MtnGroup(43),
    MtnTemp(44),
    FortumoRenewable(45),
    GooglePlayNonRenewable(46),

    MobilTekRenewable(47)
    ;



    /**
     * Stored for each constant but has no getter.
     */
    private int paymentProviderType;

    PaymentProviderTypes(int paymentProviderType) {
        this.paymentProviderType = paymentProviderType;
    }
}
