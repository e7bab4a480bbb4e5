/*
 * Offer variant describing a period length, its unit and a role id.
 */
package com.music.shared.model.service.coupons;

public class StreamingOfferType extends OfferType {

    private int Period;

    private PeriodUnits PeriodUnit;

    private int RoleId;
}
