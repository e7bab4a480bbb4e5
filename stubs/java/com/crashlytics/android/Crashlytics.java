package com.crashlytics.android;

import android.util.Log;

import com.crashlytics.android.core.CrashlyticsCore;

/**
 * Stand-in for Fabric Crashlytics (not served by any registry): the calls the app makes, reported
 * to Logcat under the tag "Crashlytics" once Fabric.with has started an enabled kit.
 */
public class Crashlytics {
    private static final String TAG = "Crashlytics";
    private static Crashlytics instance;

    private final CrashlyticsCore core;

    Crashlytics(CrashlyticsCore core) {
        this.core = core;
    }

    /** Called by Fabric.with. */
    public static void start(Crashlytics kit) {
        instance = kit;
    }

    private static boolean reporting() {
        return instance != null && !instance.core.isDisabled();
    }

    public static void log(String msg) {
        if (reporting()) Log.i(TAG, msg);
    }

    public static void log(int priority, String tag, String msg) {
        Log.println(priority, tag, msg);
        if (reporting()) Log.i(TAG, tag + ": " + msg);
    }

    public static void logException(Throwable throwable) {
        if (reporting()) Log.e(TAG, "non-fatal", throwable);
    }

    public static class Builder {
        private CrashlyticsCore core = new CrashlyticsCore.Builder().build();

        public Builder core(CrashlyticsCore core) {
            this.core = core;
            return this;
        }

        public Crashlytics build() {
            return new Crashlytics(core);
        }
    }
}
