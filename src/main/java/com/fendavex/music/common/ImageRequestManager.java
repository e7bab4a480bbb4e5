package com.fendavex.music.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import app.glide.e_2;
import e.c.a.q.h_2;
import e.c.a.t.g_2;

import java.io.File;

public class ImageRequestManager extends e.c.a.l {
    public ImageRequestManager(e_2 glide, final h_2 treeNode, e.c.a.q.m lifecycle, final Context context) {
        super(glide, treeNode, lifecycle, context);
    }

    public ImageRequestBuilder<File> asFile() {
        return (ImageRequestBuilder<File>)super.c();
    }

    @Override
    public ImageRequestBuilder<Drawable> b() {
        return (ImageRequestBuilder<Drawable>)super.b();
    }

    @Override
    public <ResourceType> ImageRequestBuilder<ResourceType> a(Class<ResourceType> resourceClass) {
        return new ImageRequestBuilder<>(this.b, this, resourceClass, this.c);
    }

    @Override
    public ImageRequestBuilder<Bitmap> a() {
        return (ImageRequestBuilder<Bitmap>)super.a();
    }

    public ImageRequestBuilder<Drawable> load(String uri) {
        return (ImageRequestBuilder<Drawable>)super.a(uri);
    }

    public ImageRequestBuilder<Drawable> loadUri(Uri uri) {
        return (ImageRequestBuilder<Drawable>)super.a(uri);
    }

    public ImageRequestBuilder<Drawable> loadResource(Integer resourceId) {
        return (ImageRequestBuilder<Drawable>)super.a(resourceId);
    }

    @Override
    protected void a(g_2 options) {
        if (options instanceof ImageRequestOptions) {
            super.a(options);
        } else {
            super.a(new ImageRequestOptions().a(options));
        }
    }
}
