/*
 * Holds Glide request options in the subclass type that ImageRequestManager stores. Each method
 * delegates to RequestOptions and casts the result. The casts hold because those methods return
 * either this object or a clone of it, and a clone keeps the runtime class.
 */
package com.fendavex.music.common;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.BaseRequestOptions;
import com.bumptech.glide.request.RequestOptions;

/**
 * Overrides the option methods with this class as return type, so chained calls keep returning ImageRequestOptions.
 */
public final class ImageRequestOptions extends RequestOptions implements Cloneable {

    @Override
    public final ImageRequestOptions lock() {
        super.lock();
        return this;
    }

    @Override
    public final ImageRequestOptions centerInside() {
        return (ImageRequestOptions)super.centerInside();
    }

    @Override
    public final ImageRequestOptions optionalCenterCrop() {
        return (ImageRequestOptions)super.optionalCenterCrop();
    }

    @Override
    public final ImageRequestOptions circleCrop() {
        return (ImageRequestOptions)super.circleCrop();
    }

    @Override
    public final ImageRequestOptions fitCenter() {
        return (ImageRequestOptions)super.fitCenter();
    }

    @Override
    public final ImageRequestOptions dontTransform() {
        return (ImageRequestOptions)super.dontTransform();
    }

    @Override
    public final ImageRequestOptions centerCrop() {
        return (ImageRequestOptions)super.centerCrop();
    }

    @Override
    public final ImageRequestOptions clone() {
        // The copy is independent, so options changed on it leave the original unchanged.
        return (ImageRequestOptions)super.clone();
    }

    @Override
    public final ImageRequestOptions onlyRetrieveFromCache(boolean flag) {
        // With true, a request fails instead of fetching from the source when the image is in
        // neither cache.
        return (ImageRequestOptions)super.onlyRetrieveFromCache(flag);
    }

    @Override
    public final ImageRequestOptions placeholder(Drawable drawable) {
        return (ImageRequestOptions)super.placeholder(drawable);
    }

    @Override
    public final ImageRequestOptions dontAnimate() {
        return (ImageRequestOptions)super.dontAnimate();
    }

    @Override
    public final ImageRequestOptions sizeMultiplier(float f) {
        // Glide accepts multipliers from 0 to 1 and throws otherwise; for example, 0.5 loads at
        // half the target size.
        return (ImageRequestOptions)super.sizeMultiplier(f);
    }

    @Override
    public final ImageRequestOptions diskCacheStrategy(DiskCacheStrategy diskCacheStrategy) {
        return (ImageRequestOptions)super.diskCacheStrategy(diskCacheStrategy);
    }

    @Override
    public final ImageRequestOptions priority(com.bumptech.glide.Priority option) {
        return (ImageRequestOptions)super.priority(option);
    }

    @Override
    public final ImageRequestOptions placeholder(int i) {
        return (ImageRequestOptions)super.placeholder(i);
    }

    @Override
    public final ImageRequestOptions error(Drawable drawable) {
        return (ImageRequestOptions)super.error(drawable);
    }

    @Override
    public final ImageRequestOptions skipMemoryCache(boolean flag) {
        return (ImageRequestOptions)super.skipMemoryCache(flag);
    }

    @Override
    public final ImageRequestOptions override(int i, int i1) {
        // The arguments are target width then height in pixels, e.g. override(200, 100).
        return (ImageRequestOptions)super.override(i, i1);
    }

    @Override
    public final ImageRequestOptions signature(Key option) {
        return (ImageRequestOptions)super.signature(option);
    }

    @Override
    public final <T> ImageRequestOptions set(com.bumptech.glide.load.Option<T> option, T value) {
        // The value's type must match the option's type parameter.
        return (ImageRequestOptions)super.set(option, value);
    }

    @Override
    public final ImageRequestOptions decode(Class<?> aClass) {
        return (ImageRequestOptions)super.decode(aClass);
    }

    @Override
    public final ImageRequestOptions downsample(com.bumptech.glide.load.resource.bitmap.DownsampleStrategy option) {
        return (ImageRequestOptions)super.downsample(option);
    }

    @Override
    public final ImageRequestOptions transform(com.bumptech.glide.load.Transformation<Bitmap> m) {
        return (ImageRequestOptions)super.transform(m);
    }

    @Override
    public final ImageRequestOptions apply(BaseRequestOptions<?> imageOptions) {
        // Merges the given options into this object; options set in the argument overwrite those
        // already set here.
        return (ImageRequestOptions)super.apply(imageOptions);
    }

    @Override
    public final ImageRequestOptions autoClone() {
        // Makes later changes on locked options go to a copy instead of throwing.
        return (ImageRequestOptions)super.autoClone();
    }
}
