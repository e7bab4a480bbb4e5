package com.music.shared;

import android.content.Context;

/** Hands the application context to code that has none of its own. */
public class ApplicationContextFactory {
    public final Context appContext;

    public ApplicationContextFactory(Context appContext) {
        this.appContext = appContext;
    }
}
