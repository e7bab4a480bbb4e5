/*
 * Units, day or month, in which a streaming offer's period is measured.
 */
package com.music.shared.model.service.coupons;

public enum PeriodUnits {

    Day,
    Month
}
