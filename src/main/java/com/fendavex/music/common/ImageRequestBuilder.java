package com.fendavex.music.common;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import app.glide.e_2;
import app.glide.k;
import app.glide.l;
import e.c.a.p.o.i_2;
import e.c.a.t.g_2;

public class ImageRequestBuilder<TranscodeType> extends k<TranscodeType> implements Cloneable {

    ImageRequestBuilder(e_2 registry, l requestManager, Class<TranscodeType> transcodeClass, Context context) {
        super(registry, requestManager, transcodeClass, context);
    }

    /**
     * Applies the option on the current options when they are ImageRequestOptions,
     * otherwise on new ImageRequestOptions built from them.
     */
    public ImageRequestBuilder<TranscodeType> placeholder(Drawable drawable) {
        if (a() instanceof ImageRequestOptions) {
            this.g = ((ImageRequestOptions)a()).b(drawable);
        } else {
            this.g = new ImageRequestOptions().a(this.g).b(drawable);
        }

        return this;
    }

    public ImageRequestBuilder<TranscodeType> dontTransform() {
        if (a() instanceof ImageRequestOptions) {
            this.g = ((ImageRequestOptions)a()).f();
        } else {
            this.g = new ImageRequestOptions().a(this.g).f();
        }

        return this;
    }

    @Override
    public ImageRequestBuilder<TranscodeType> clone() {
        return (ImageRequestBuilder<TranscodeType>)super.clone();
    }

    public ImageRequestBuilder<TranscodeType> dontAnimate() {
        if (a() instanceof ImageRequestOptions) {
            this.g = ((ImageRequestOptions)a()).b();
        } else {
            this.g = new ImageRequestOptions().a(this.g).b();
        }

        return this;
    }

    public ImageRequestBuilder<TranscodeType> diskCacheStrategy(i_2 strategy) {
        if (a() instanceof ImageRequestOptions) {
            this.g = ((ImageRequestOptions)a()).a(strategy);
        } else {
            this.g = new ImageRequestOptions().a(this.g).a(strategy);
        }

        return this;
    }

    public ImageRequestBuilder<TranscodeType> error(Drawable drawable) {
        if (a() instanceof ImageRequestOptions) {
            this.g = ((ImageRequestOptions)a()).a(drawable);
        } else {
            this.g = new ImageRequestOptions().a(this.g).a(drawable);
        }

        return this;
    }

    public ImageRequestBuilder<TranscodeType> skipMemoryCache(boolean skip) {
        if (a() instanceof ImageRequestOptions) {
            this.g = ((ImageRequestOptions)a()).a(skip);
        } else {
            this.g = new ImageRequestOptions().a(this.g).a(skip);
        }

        return this;
    }

    @Override
    public ImageRequestBuilder<TranscodeType> a(g_2 options) {
        super.a(options);
        return this;
    }

    public ImageRequestBuilder<TranscodeType> transition(e.c.a.m<?, ? super TranscodeType> transitionOptions) {
        super.a(transitionOptions);
        return this;
    }

    @Override
    public ImageRequestBuilder<TranscodeType> a(Object model) {
        super.a(model);
        return this;
    }

    @Override
    public ImageRequestBuilder<TranscodeType> a(String uri) {
        super.a(uri);
        return this;
    }

    @Override
    public ImageRequestBuilder<TranscodeType> a(Uri uri) {
        super.a(uri);
        return this;
    }

    @Override
    public ImageRequestBuilder<TranscodeType> a(Integer resourceId) {
        return (ImageRequestBuilder<TranscodeType>)super.a(resourceId);
    }
}
