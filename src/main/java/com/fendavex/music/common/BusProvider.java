package com.fendavex.music.common;

import e.i.a.b;
import e.i.a.i_2;

public final class BusProvider {
    private static final b BUS = new b(i_2.a);

    private BusProvider() {
    }

    public static b getBus() {
        return BUS;
    }
}
