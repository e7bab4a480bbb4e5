package com.music.shared.Utils;

import java.util.Locale;

public class PlaylistUtils {
    /**
     * Seconds as m:ss, or h:mm:ss from one hour on; 75 gives "1:15", 3725 gives "1:02:05".
     */
    public static String formatDuration(int seconds) {
        int hours = seconds / 3600;
        int minutes = (seconds % 3600) / 60;
        int secs = seconds % 60;
        if (hours > 0)
            return String.format(Locale.US, "%d:%02d:%02d", hours, minutes, secs);
        return String.format(Locale.US, "%d:%02d", minutes, secs);
    }
}
