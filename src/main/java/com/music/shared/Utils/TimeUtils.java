package com.music.shared.Utils;

import org.joda.time.DateTime;
import org.joda.time.Period;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;
import org.joda.time.format.DateTimeFormatterBuilder;

import java.io.Serializable;
import java.util.Date;

/**
 * A point in time, held as milliseconds since the epoch. Text forms use the local time zone:
 * "yyyy-MM-dd HH:mm:ss" for the database and the settings, an optional fraction of a second is
 * read as well. Differences are in milliseconds unless the name says otherwise; plus, minus and
 * add count minutes; offsets count seconds.
 */
public class TimeUtils implements Comparable<TimeUtils>, Serializable {
    private static final String DefaultFormat = "yyyy-MM-dd HH:mm:ss";
    private static final String TimestampFormat = "yyyyMMddHHmmssSSS";

    private static final DateTimeFormatter parser = new DateTimeFormatterBuilder()
            .appendPattern(DefaultFormat)
            .appendOptional(new DateTimeFormatterBuilder().appendLiteral('.').appendFractionOfSecond(1, 9).toParser())
            .toFormatter();

    private long time;

    public TimeUtils() {
        this(System.currentTimeMillis());
    }

    public TimeUtils(long time) {
        this.time = time;
    }

    public long getTime() {
        return time;
    }

    public int getYear() {
        return new DateTime(time).getYear();
    }

    //#region current time
    public static TimeUtils now() {
        return new TimeUtils();
    }

    public static TimeUtils getNow() {
        return now();
    }

    public static TimeUtils getCurrentDate() {
        return now();
    }

    public static TimeUtils getCurrentTime() {
        return now();
    }

    public static TimeUtils currentDate() {
        return now();
    }

    public static TimeUtils currentDateTime() {
        return now();
    }

    public static TimeUtils currentTime() {
        return now();
    }

    public static TimeUtils currentTimestamp() {
        return now();
    }

    public static TimeUtils getCurrentTimestamp() {
        return now();
    }

    /**
     * The value is an instant, so the UTC now is the same value as now; only text forms use the
     * local zone.
     */
    public static TimeUtils utcNow() {
        return now();
    }

    public static TimeUtils getUtcNow() {
        return now();
    }

    /**
     * The epoch, standing for a date that was never set.
     */
    public static TimeUtils emptyDate() {
        return new TimeUtils(0);
    }
    //#endregion

    //#region arithmetic
    public TimeUtils plus(int minutes) {
        return new TimeUtils(time + minutes * 60000L);
    }

    public TimeUtils minus(int minutes) {
        return plus(-minutes);
    }

    public TimeUtils add(int minutes) {
        return plus(minutes);
    }

    public TimeUtils addYears(int years) {
        return new TimeUtils(new DateTime(time).plusYears(years).getMillis());
    }

    /**
     * This value moved by a clock offset in seconds, as given by getOffset.
     */
    public TimeUtils withOffset(int seconds) {
        return new TimeUtils(time + seconds * 1000L);
    }

    /**
     * The instant the given number of seconds after the epoch; a fixed early time that survives
     * format and parse unchanged.
     */
    public TimeUtils offset(int seconds) {
        return new TimeUtils(seconds * 1000L);
    }
    //#endregion

    //#region comparison
    public boolean after(TimeUtils other) {
        return time > other.time;
    }

    public boolean after(Date other) {
        return time > other.getTime();
    }

    public boolean before(TimeUtils other) {
        return time < other.time;
    }

    public boolean before(Date other) {
        return time < other.getTime();
    }

    public boolean isAfter(TimeUtils other) {
        return after(other);
    }

    public boolean isBefore(TimeUtils other) {
        return before(other);
    }

    @Override
    public int compareTo(TimeUtils other) {
        return Long.compare(time, other.time);
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof TimeUtils && ((TimeUtils) other).time == time;
    }

    @Override
    public int hashCode() {
        return Long.valueOf(time).hashCode();
    }
    //#endregion

    //#region differences
    /**
     * Milliseconds from start to end; negative when end is earlier.
     */
    public static long difference(TimeUtils start, TimeUtils end) {
        return end.time - start.time;
    }

    public static long getDifference(TimeUtils start, TimeUtils end) {
        return difference(start, end);
    }

    public static long diff(TimeUtils start, TimeUtils end) {
        return difference(start, end);
    }

    public static long getDifferenceInMillis(TimeUtils start, TimeUtils end) {
        return difference(start, end);
    }

    /**
     * Milliseconds between the two times, whichever comes first.
     */
    public static long millisBetween(TimeUtils a, TimeUtils b) {
        return Math.abs(difference(a, b));
    }

    public static long minutesBetween(TimeUtils a, TimeUtils b) {
        return millisBetween(a, b) / 60000L;
    }

    /**
     * Whole seconds from start to end.
     */
    public static long between(TimeUtils start, TimeUtils end) {
        return difference(start, end) / 1000L;
    }

    /**
     * Seconds to add to the local clock to get the server's clock.
     */
    public static int getOffset(TimeUtils local, TimeUtils server) {
        return (int) (difference(local, server) / 1000L);
    }

    public static Period durationBetween(TimeUtils start, TimeUtils end) {
        return new Period(start.time, end.time);
    }

    public static int toHours(long millis) {
        return (int) (millis / 3600000L);
    }

    public static long toDays(long millis) {
        return millis / 86400000L;
    }

    public static long toMonths(Period period) {
        return period.getYears() * 12L + period.getMonths();
    }
    //#endregion

    //#region text
    public static String format(TimeUtils value) {
        return format(value, DefaultFormat);
    }

    public static String format(TimeUtils value, String pattern) {
        return DateTimeFormat.forPattern(pattern).print(value.time);
    }

    public static String formatDate(TimeUtils value) {
        return format(value);
    }

    public static String formatDate(TimeUtils value, String pattern) {
        return format(value, pattern);
    }

    /**
     * Digits only, down to the millisecond, e.g. 20240305143012045; fit for file names.
     */
    public static String formatTimestamp(TimeUtils value) {
        return format(value, TimestampFormat);
    }

    /**
     * Reads "yyyy-MM-dd HH:mm:ss" with an optional fraction of a second; null when the text does
     * not match.
     */
    public static TimeUtils parse(String value) {
        return parse(value, parser);
    }

    public static TimeUtils parseDate(String value, String pattern) {
        return parse(value, DateTimeFormat.forPattern(pattern));
    }

    private static TimeUtils parse(String value, DateTimeFormatter formatter) {
        try {
            return new TimeUtils(formatter.parseMillis(value));
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    @Override
    public String toString() {
        return format(this);
    }
    //#endregion
}
