/*
 * Holds one process-wide Otto event bus that accepts posts and registrations from any thread.
 */
package com.fendavex.music.common;

import com.squareup.otto.Bus;
import com.squareup.otto.ThreadEnforcer;

public final class BusProvider {
    private static final Bus BUS = new Bus(ThreadEnforcer.ANY);

    private BusProvider() {
    }

    public static Bus getBus() {
        return BUS;
    }
}
