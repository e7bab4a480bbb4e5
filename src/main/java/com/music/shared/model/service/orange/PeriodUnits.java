/*
 * Period units: Day stores 0 and Month stores 1, matching their declaration order.
 */
package com.music.shared.model.service.orange;

public enum PeriodUnits {
    Day(0), Month(1);

    private int period;

    private PeriodUnits(int period) {
        this.period = period;
    }
}
