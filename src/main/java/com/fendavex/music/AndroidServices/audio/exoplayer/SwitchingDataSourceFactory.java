/*
 * Creates the SwitchingDataSource instances used to load media; each call wraps a DataSource from
 * the upstream factory in a new SwitchingDataSource, which builds its own decrypting source.
 */
package com.fendavex.music.AndroidServices.audio.exoplayer;

import android.content.Context;

import com.google.android.exoplayer2.upstream.DataSource;

public class SwitchingDataSourceFactory implements DataSource.Factory {
    private final Context appContext;
    private final DataSource.Factory upstreamFactory;

    public SwitchingDataSourceFactory(Context context, DataSource.Factory upstreamFactory) {
        // Only the application context is kept, so the factory holds no reference to the context
        // passed in.
        this.appContext = context.getApplicationContext();
        this.upstreamFactory = upstreamFactory;
    }
    @Override
    public SwitchingDataSource createDataSource() {
        return new SwitchingDataSource(appContext, upstreamFactory.createDataSource());
    }

}
