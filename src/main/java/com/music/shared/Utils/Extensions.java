package com.music.shared.Utils;

public class Extensions {
    /**
     * Milliseconds from the given time to now.
     */
    public static long millisSince(TimeUtils time) {
        return TimeUtils.difference(time, TimeUtils.now());
    }
}
