package com.fendavex.music.common;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import e.c.a.p.h_2;
import e.c.a.p.o.i_2;
import e.c.a.t.g_2;

/**
 * Overrides the option methods with this class as return type, so chained calls keep returning ImageRequestOptions.
 */
public final class ImageRequestOptions extends g_2 implements Cloneable {

    @Override
    public final ImageRequestOptions H() {
        super.H();
        return this;
    }

    @Override
    public final ImageRequestOptions I() {
        return (ImageRequestOptions)super.I();
    }

    @Override
    public final ImageRequestOptions J() {
        return (ImageRequestOptions)super.J();
    }

    @Override
    public final ImageRequestOptions K() {
        return (ImageRequestOptions)super.K();
    }

    @Override
    public final ImageRequestOptions e() {
        return (ImageRequestOptions)super.e();
    }

    @Override
    public final ImageRequestOptions f() {
        return (ImageRequestOptions)super.f();
    }

    @Override
    public final ImageRequestOptions g() {
        return (ImageRequestOptions)super.g();
    }

    @Override
    public final ImageRequestOptions clone() {
        return (ImageRequestOptions)super.clone();
    }

    @Override
    public final ImageRequestOptions b(boolean flag) {
        return (ImageRequestOptions)super.b(flag);
    }

    @Override
    public final ImageRequestOptions b(Drawable drawable) {
        return (ImageRequestOptions)super.b(drawable);
    }

    @Override
    public final ImageRequestOptions b() {
        return (ImageRequestOptions)super.b();
    }

    @Override
    public final ImageRequestOptions a(float f) {
        return (ImageRequestOptions)super.a(f);
    }

    @Override
    public final ImageRequestOptions a(i_2 diskCacheStrategy) {
        return (ImageRequestOptions)super.a(diskCacheStrategy);
    }

    @Override
    public final ImageRequestOptions a(e.c.a.i_2 option) {
        return (ImageRequestOptions)super.a(option);
    }

    @Override
    public final ImageRequestOptions a(int i) {
        return (ImageRequestOptions)super.a(i);
    }

    @Override
    public final ImageRequestOptions a(Drawable drawable) {
        return (ImageRequestOptions)super.a(drawable);
    }

    @Override
    public final ImageRequestOptions a(boolean flag) {
        return (ImageRequestOptions)super.a(flag);
    }

    @Override
    public final ImageRequestOptions a(int i, int i1) {
        return (ImageRequestOptions)super.a(i, i1);
    }

    @Override
    public final ImageRequestOptions a(h_2 option) {
        return (ImageRequestOptions)super.a(option);
    }

    @Override
    public final <T> ImageRequestOptions a(e.c.a.p.i_2<T> option, T value) {
        return (ImageRequestOptions)super.a(option, value);
    }

    @Override
    public final ImageRequestOptions a(Class<?> aClass) {
        return (ImageRequestOptions)super.a(aClass);
    }

    @Override
    public final ImageRequestOptions a(e.c.a.p.q.c.j_2 option) {
        return (ImageRequestOptions)super.a(option);
    }

    @Override
    public final ImageRequestOptions a(e.c.a.p.m<Bitmap> m) {
        return (ImageRequestOptions)super.a(m);
    }

    @Override
    public final ImageRequestOptions a(g_2 imageOptions) {
        return (ImageRequestOptions)super.a(imageOptions);
    }

    @Override
    public final ImageRequestOptions a() {
        return (ImageRequestOptions)super.a();
    }
}
