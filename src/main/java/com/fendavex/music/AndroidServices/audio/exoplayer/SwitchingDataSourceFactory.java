package com.fendavex.music.AndroidServices.audio.exoplayer;

import android.content.Context;

import com.google.android.exoplayer2.q0.k;

public class SwitchingDataSourceFactory implements k.a {
    private final Context appContext;
    private final k.a upstreamFactory;

    public SwitchingDataSourceFactory(Context context, k.a upstreamFactory) {
        this.appContext = context.getApplicationContext();
        this.upstreamFactory = upstreamFactory;
    }
    @Override
    public SwitchingDataSource a() {
        return new SwitchingDataSource(appContext, upstreamFactory.a());
    }

}
