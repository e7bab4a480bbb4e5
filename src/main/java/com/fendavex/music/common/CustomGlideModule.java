package com.fendavex.music.common;

import android.content.Context;

import com.bumptech.glide.integration.okhttp3.c_2;
import com.music.shared.services.BaseService;

import app.glide.e_2;
import app.glide.f_2;
import e.c.a.p.o.a0.g_2;
import e.c.a.p.o.a0.i_2;
import e.c.a.r.a;

import java.io.InputStream;

public class CustomGlideModule extends a
    {
        @Override
        public void a(Context context, f_2 builder) {
            i_2.a calculatorBuilder =
                    new i_2.a(context);
            i_2 memorySizeCalculator = calculatorBuilder.a();
            int defaultMemoryCacheSize = memorySizeCalculator.c();
            int defaultBitmapPoolSize = memorySizeCalculator.b();
            // use half of the default memory cache and bitmap pool sizes
            int customMemoryCacheSize = (int) (defaultMemoryCacheSize * 0.5);
            int customBitmapPoolSize = (int) (defaultBitmapPoolSize * 0.5);
            builder.a(new g_2(customMemoryCacheSize));
            builder.a(new e.c.a.p.o.z.k(customBitmapPoolSize));
        }

    @Override
    public void a(Context context, e_2 glide, e.c.a.j_2 registry) {
        Class streamModelClass = e.c.a.p.p.g_2.class;
        Class inputStreamClass = InputStream.class;
        h.w htc = BaseService.createHttpClient(0);
        c_2.a factory =
            new c_2.a(htc);
        registry.b(streamModelClass, inputStreamClass, factory);
    }


    @Override
    public boolean a() {
        return false;
    }
}
