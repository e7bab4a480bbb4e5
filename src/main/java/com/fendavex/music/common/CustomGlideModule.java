/*
 * Configures Glide for the whole app. The memory cache and the bitmap pool get half of the sizes
 * Glide's calculator picks for the device. GlideUrl-to-InputStream loads go through an OkHttp
 * client built by BaseService instead of the default loader. Manifest module parsing is turned
 * off, so only this annotated module applies.
 */
package com.fendavex.music.common;

import android.content.Context;

import com.bumptech.glide.integration.okhttp3.OkHttpUrlLoader;
import com.music.shared.services.BaseService;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.load.engine.cache.LruResourceCache;
import com.bumptech.glide.load.engine.cache.MemorySizeCalculator;
import com.bumptech.glide.module.AppGlideModule;

import java.io.InputStream;

public class CustomGlideModule extends AppGlideModule
    {
        @Override
        public void applyOptions(Context context, GlideBuilder builder) {
            MemorySizeCalculator.Builder calculatorBuilder =
                    new MemorySizeCalculator.Builder(context);
            MemorySizeCalculator memorySizeCalculator = calculatorBuilder.build();
            int defaultMemoryCacheSize = memorySizeCalculator.getMemoryCacheSize();
            int defaultBitmapPoolSize = memorySizeCalculator.getBitmapPoolSize();
            // use half of the default memory cache and bitmap pool sizes
            int customMemoryCacheSize = (int) (defaultMemoryCacheSize * 0.5);
            int customBitmapPoolSize = (int) (defaultBitmapPoolSize * 0.5);
            builder.setMemoryCache(new LruResourceCache(customMemoryCacheSize));
            builder.setBitmapPool(new com.bumptech.glide.load.engine.bitmap_recycle.LruBitmapPool(customBitmapPoolSize));
        }

    @Override
    public void registerComponents(Context context, Glide glide, com.bumptech.glide.Registry registry) {
        Class streamModelClass = com.bumptech.glide.load.model.GlideUrl.class;
        Class inputStreamClass = InputStream.class;
        okhttp3.OkHttpClient htc = BaseService.createHttpClient(0);
        OkHttpUrlLoader.Factory factory =
            new OkHttpUrlLoader.Factory(htc);
        // replace removes the default loaders for this model/data pair, so every image URL request
        // shares this one client.
        registry.replace(streamModelClass, inputStreamClass, factory);
    }


    /**
     * Returning false stops Glide from scanning the manifest for legacy modules.
     */
    @Override
    public boolean isManifestParsingEnabled() {
        return false;
    }
}
