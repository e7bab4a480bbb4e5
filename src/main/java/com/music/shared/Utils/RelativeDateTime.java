package com.music.shared.Utils;

import org.joda.time.DateTime;
import org.joda.time.Months;
import org.joda.time.Years;

/**
 * The time passed between two moments in its largest whole unit, e.g. 90 minutes is 1 hour.
 */
public class RelativeDateTime {
    public enum Unit {
        NOW,
        SECS,
        MINUTES,
        HOURS,
        DAYS,
        MONTHS,
        YEARS
    }

    private final Unit unit;
    private final int value;

    public RelativeDateTime(Unit unit, int value) {
        this.unit = unit;
        this.value = value;
    }

    public Unit getUnit() {
        return unit;
    }

    public int getValue() {
        return value;
    }

    /**
     * Less than a second, or a start after the end, is NOW. Months and years are calendar ones.
     */
    public static RelativeDateTime between(TimeUtils start, TimeUtils end) {
        long seconds = TimeUtils.difference(start, end) / 1000L;
        if (seconds < 1)
            return new RelativeDateTime(Unit.NOW, 0);
        if (seconds < 60)
            return new RelativeDateTime(Unit.SECS, (int) seconds);
        if (seconds < 3600)
            return new RelativeDateTime(Unit.MINUTES, (int) (seconds / 60));
        if (seconds < 86400)
            return new RelativeDateTime(Unit.HOURS, (int) (seconds / 3600));
        DateTime from = new DateTime(start.getTime());
        DateTime to = new DateTime(end.getTime());
        int months = Months.monthsBetween(from, to).getMonths();
        if (months < 1)
            return new RelativeDateTime(Unit.DAYS, (int) (seconds / 86400));
        if (months < 12)
            return new RelativeDateTime(Unit.MONTHS, months);
        return new RelativeDateTime(Unit.YEARS, Years.yearsBetween(from, to).getYears());
    }
}
