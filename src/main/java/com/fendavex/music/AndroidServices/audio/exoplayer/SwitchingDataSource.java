package com.fendavex.music.AndroidServices.audio.exoplayer;

import android.content.Context;
import android.net.Uri;

import com.google.android.exoplayer2.q0.b0;
import com.google.android.exoplayer2.q0.h_2;
import com.google.android.exoplayer2.q0.k;
import com.google.android.exoplayer2.q0.m;
import com.google.android.exoplayer2.q0.u;
import com.google.android.exoplayer2.q0.z;
import com.google.android.exoplayer2.r0.e_2;
import com.google.android.exoplayer2.r0.f0;
import com.google.android.exoplayer2.v;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.List;
import java.util.Map;

public class SwitchingDataSource implements k {
    private final k defaultSource;
    private final k encryptedSource;

    private k currentSource;

    public SwitchingDataSource(Context context, k defaultSource) {
        e_2.a(defaultSource);
        this.defaultSource = defaultSource;
        this.encryptedSource = new EncryptedFileDataSource();
    }

    @Override
    public void a(b0 b0) {

    }

    @Override
    public long a(m dataSpec) throws com.google.android.exoplayer2.q0.e_2.a, h_2.a, u.a, z.a, v, UnsupportedEncodingException {
        e_2.b(currentSource == null);
        // local file URIs are read through the decrypting source
        if(f0.a(dataSpec.a))
            currentSource = encryptedSource;
        else
            currentSource = defaultSource;
        return currentSource.a(dataSpec);
    }

    @Override
    public Uri b() {
        return currentSource == null ? null : currentSource.b();
    }

    @Override
    public Map<String, List<String>> a() {
        return null;
    }

    @Override
    public void close() throws IOException {
        if (currentSource != null) {
            try {
                currentSource.close();
            } finally {
                currentSource = null;
            }
        }
    }

    @Override
    public int read(byte[] buffer, int offset, int readLength) throws IOException {
        return currentSource.read(buffer, offset, readLength);
    }
}
