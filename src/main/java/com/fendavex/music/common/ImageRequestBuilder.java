/*
 * Extends Glide's request builder so that every chained option call returns ImageRequestBuilder
 * instead of the base type, which keeps the chain typed from ImageRequestManager through load and
 * the options. Most overrides delegate to the superclass and then return this builder. clone and
 * load(Integer) instead cast the superclass result.
 */
package com.fendavex.music.common;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.BaseRequestOptions;

public class ImageRequestBuilder<TranscodeType> extends RequestBuilder<TranscodeType> implements Cloneable {

    /**
     * Package-private, so instances come from ImageRequestManager.as, which passes its Glide,
     * itself, the resource class and its context.
     */
    ImageRequestBuilder(Glide registry, RequestManager requestManager, Class<TranscodeType> transcodeClass, Context context) {
        super(registry, requestManager, transcodeClass, context);
    }

    /**
     * Applies the option on this builder's own options (RequestBuilder holds them itself).
     */
    public ImageRequestBuilder<TranscodeType> placeholder(Drawable drawable) {
        super.placeholder(drawable);

        return this;
    }

    public ImageRequestBuilder<TranscodeType> dontTransform() {
        super.dontTransform();

        return this;
    }

    @Override
    public ImageRequestBuilder<TranscodeType> clone() {
        // The cast holds because Object.clone keeps the runtime class, so the copy is also an
        // ImageRequestBuilder.
        return (ImageRequestBuilder<TranscodeType>)super.clone();
    }

    public ImageRequestBuilder<TranscodeType> dontAnimate() {
        super.dontAnimate();

        return this;
    }

    public ImageRequestBuilder<TranscodeType> diskCacheStrategy(DiskCacheStrategy strategy) {
        super.diskCacheStrategy(strategy);

        return this;
    }

    public ImageRequestBuilder<TranscodeType> error(Drawable drawable) {
        super.error(drawable);

        return this;
    }

    public ImageRequestBuilder<TranscodeType> skipMemoryCache(boolean skip) {
        super.skipMemoryCache(skip);

        return this;
    }

    @Override
    public ImageRequestBuilder<TranscodeType> apply(BaseRequestOptions<?> options) {
        super.apply(options);
        return this;
    }

    /**
     * The transition options must accept the builder's transcode type or a supertype of it, e.g.
     * Drawable-typed options on an ImageRequestBuilder<Drawable>.
     */
    public ImageRequestBuilder<TranscodeType> transition(com.bumptech.glide.TransitionOptions<?, ? super TranscodeType> transitionOptions) {
        super.transition(transitionOptions);
        return this;
    }

    @Override
    public ImageRequestBuilder<TranscodeType> load(Object model) {
        super.load(model);
        return this;
    }

    @Override
    public ImageRequestBuilder<TranscodeType> load(String uri) {
        super.load(uri);
        return this;
    }

    @Override
    public ImageRequestBuilder<TranscodeType> load(Uri uri) {
        super.load(uri);
        return this;
    }

    @Override
    public ImageRequestBuilder<TranscodeType> load(Integer resourceId) {
        // Unlike the other load overloads, this returns the superclass result cast back; that
        // result is this builder or a clone of it, so it keeps this type.
        return (ImageRequestBuilder<TranscodeType>)super.load(resourceId);
    }
}
