package io.fabric.sdk.android;

import android.content.Context;
import android.util.Log;

import com.crashlytics.android.Crashlytics;

/**
 * Stand-in for Fabric's start-up (not served by any registry): starts the Crashlytics stand-in.
 */
public class Fabric {
    private static Fabric singleton;

    private Fabric() {
    }

    public static synchronized Fabric with(Context context, Crashlytics... kits) {
        if (singleton == null) {
            singleton = new Fabric();
            for (Crashlytics kit : kits) {
                Crashlytics.start(kit);
            }
            Log.d("Fabric", "started with " + kits.length + " kit(s)");
        }
        return singleton;
    }
}
