package com.music.shared.services;

import android.content.Context;

import com.bumptech.glide.Glide;
import app.glide.Registry;
import com.bumptech.glide.integration.okhttp3.OkHttpUrlLoader;
import com.bumptech.glide.load.model.GlideUrl;

import e.c.a.r.c_2;

import okhttp3.OkHttpClient;

import java.io.InputStream;

public class UnsafeOkHttpGlideModule extends c_2 {

    @Override
    public void a(Context context, Glide glide, Registry registry) {
        OkHttpClient unsafeOkHttpClient = UnsafeOkhttpClient.createUnsafeClient();

        registry.b(GlideUrl.class, InputStream.class, new OkHttpUrlLoader.Factory(unsafeOkHttpClient));
    }
}
