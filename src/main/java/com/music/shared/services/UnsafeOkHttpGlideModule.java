/*
 * Registers a Glide library module that makes Glide load GlideUrl images through the OkHttpClient
 * built by UnsafeOkhttpClient, so image downloads use that client's TLS settings.
 */
package com.music.shared.services;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Registry;
import com.bumptech.glide.integration.okhttp3.OkHttpUrlLoader;
import com.bumptech.glide.load.model.GlideUrl;

import com.bumptech.glide.module.LibraryGlideModule;

import okhttp3.OkHttpClient;

import java.io.InputStream;

public class UnsafeOkHttpGlideModule extends LibraryGlideModule {

    @Override
    public void registerComponents(Context context, Glide glide, Registry registry) {
        // A new client is built each time Glide calls this during its setup.
        OkHttpClient unsafeOkHttpClient = UnsafeOkhttpClient.createUnsafeClient();

        // replace drops any loaders already registered for GlideUrl to InputStream, so this
        // factory alone serves those requests.
        registry.replace(GlideUrl.class, InputStream.class, new OkHttpUrlLoader.Factory(unsafeOkHttpClient));
    }
}
