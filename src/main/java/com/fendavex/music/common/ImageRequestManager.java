/*
 * Replaces Glide's request-manager builders with ImageRequestBuilder. The as override builds every
 * builder from this class. The other methods cast the superclass result, which holds because the
 * superclass creates its builders through as. setRequestOptions converts plain options to
 * ImageRequestOptions before storing them, so the options this manager holds keep the subclass
 * type.
 */
package com.fendavex.music.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import com.bumptech.glide.Glide;
import com.bumptech.glide.manager.Lifecycle;
import com.bumptech.glide.request.RequestOptions;

import java.io.File;

public class ImageRequestManager extends com.bumptech.glide.RequestManager {
    public ImageRequestManager(Glide glide, final Lifecycle treeNode, com.bumptech.glide.manager.RequestManagerTreeNode lifecycle, final Context context) {
        super(glide, treeNode, lifecycle, context);
    }

    public ImageRequestBuilder<File> asFile() {
        return (ImageRequestBuilder<File>)super.asFile();
    }

    @Override
    public ImageRequestBuilder<Drawable> asDrawable() {
        return (ImageRequestBuilder<Drawable>)super.asDrawable();
    }

    @Override
    public <ResourceType> ImageRequestBuilder<ResourceType> as(Class<ResourceType> resourceClass) {
        // Uses the superclass's protected glide and context fields, and each call yields a fresh
        // builder.
        return new ImageRequestBuilder<>(this.glide, this, resourceClass, this.context);
    }

    @Override
    public ImageRequestBuilder<Bitmap> asBitmap() {
        return (ImageRequestBuilder<Bitmap>)super.asBitmap();
    }

    @Override
    public ImageRequestBuilder<Drawable> load(String uri) {
        return (ImageRequestBuilder<Drawable>)super.load(uri);
    }

    public ImageRequestBuilder<Drawable> loadUri(Uri uri) {
        return (ImageRequestBuilder<Drawable>)super.load(uri);
    }

    public ImageRequestBuilder<Drawable> loadResource(Integer resourceId) {
        return (ImageRequestBuilder<Drawable>)super.load(resourceId);
    }

    @Override
    protected void setRequestOptions(RequestOptions options) {
        if (options instanceof ImageRequestOptions) {
            super.setRequestOptions(options);
        } else {
            // apply copies the given options onto a new ImageRequestOptions; for example, a plain
            // RequestOptions with centerCrop becomes an ImageRequestOptions with centerCrop.
            super.setRequestOptions(new ImageRequestOptions().apply(options));
        }
    }
}
