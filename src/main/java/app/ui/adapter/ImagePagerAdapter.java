/*
 * Pages through an array of images: each position inflates one page and loads its image into it,
 * and the page view is removed when the pager discards it. The page view itself is the key object
 * returned to the pager, so isViewFromObject compares by identity.
 */
package app.ui.adapter;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;

import com.fendavex.music.R;
import com.fendavex.music.activities.masterbase.PostLogedInFragment;
import com.fendavex.music.common.ComponentLookup;
import com.fendavex.music.common.ImageRequestBuilder;
import com.music.shared.ioc.Factory;
import com.music.shared.logging.ILoggerFactory;
import com.music.shared.model.application.ImageModel;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;

public class ImagePagerAdapter extends PagerAdapter {
    private Activity activity;
    private ImageModel[] images;

    public ImagePagerAdapter(Activity a, ImageModel[] images) {
        Factory.getInstance(ILoggerFactory.class).createLogger(PostLogedInFragment.class);
        this.activity = a;
        this.images = images;

    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        // The array must be non-null, and its length is the page count.
        return images.length;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {

        final View view = View.inflate(activity, R.layout.f_bio_related_images, null);
        final ImageView image = (ImageView) view.findViewById(R.id.imgArtist);

        image.setTag(position);

        String url = images[position].getImageUrl();

        // Every "/500/" segment in the URL becomes "/600/" before loading; URLs without that
        // segment load unchanged.
        if (url.contains("/500/")) {
            url = url.replace("/500/", "/600/");
        }

        // The image is centre-cropped, its source data is cached on disk, and it cross-fades in
        // when it arrives.
        final ImageRequestBuilder<Drawable> request = ComponentLookup.getComponent(activity).load(url)
                .apply(new RequestOptions().centerCrop().diskCacheStrategy(DiskCacheStrategy.DATA));

        request.transition(DrawableTransitionOptions.withCrossFade()).into(image);

        view.setTag(new int[]{position, position});
        container.addView(view);

        return view;
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes the pager treat every page as gone on notifyDataSetChanged, so all
        // pages are destroyed and rebuilt from the current array.
        return POSITION_NONE;
    }

    @Override
    public boolean isViewFromObject(View v, Object o) {
        return v == o;
    }

}
