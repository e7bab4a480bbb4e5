package com.fendavex.music.activities;

import android.net.TrafficStats;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowTrafficStats;

/** The app's byte counters that a device keeps since its last boot (Robolectric's report none); a test sets them. */
@Implements(TrafficStats.class)
public class DeviceTraffic extends ShadowTrafficStats {
    static long receivedBytes;
    static long transmittedBytes;

    @Implementation
    protected static long getUidRxBytes(int uid) {
        return receivedBytes;
    }

    @Implementation
    protected static long getUidTxBytes(int uid) {
        return transmittedBytes;
    }
}
