/*
 * Shows genre and mood tiles in a grid, each a title over an icon and a background image. A
 * GenreViewHolder is stored as the view tag on first inflation, which saves the view lookups on
 * reuse, and each bind rewrites the title and both images. Images load through the component from
 * ComponentLookup, using one shared RequestOptions and a placeholder set on each request.
 */
package app.ui.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.fendavex.music.R;
import com.fendavex.music.common.ComponentLookup;
import com.fendavex.music.common.ImageRequestBuilder;
import com.fendavex.music.common.images.ArtworkDefaults;
import com.fendavex.music.controls.typeface.TypefacedTextView;
import com.music.shared.model.application.GenresAndMoodsModel;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;

import java.util.LinkedList;

public class GenresMoodsAdapter extends BaseAdapter {

    private Context context;
    private RequestOptions imageOptions;
    private LinkedList<GenresAndMoodsModel> genres;
    private LayoutInflater inflater;

    public GenresMoodsAdapter(Context context, LinkedList<GenresAndMoodsModel> genres) {
        this.context = context;
        this.genres = genres;
        // Built once and shared by all loads: no animation, source data cached on disk, and no
        // transformation, so images are shown as decoded.
        this.imageOptions = new RequestOptions()
                .dontAnimate()
                .diskCacheStrategy(DiskCacheStrategy.DATA)
                .dontTransform();

        inflater = (LayoutInflater)this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Parses the URL into a Uri, sets the genre placeholder, then applies the shared options
     * before loading into the view.
     */
    private void loadImage(ImageView imageView, String url) {
        ImageRequestBuilder<Drawable> requestBuilder = ComponentLookup.getComponent(context)
                .loadUri(Uri.parse(url));

        requestBuilder.placeholder(ArtworkDefaults.getGenrePlaceholder(context));
        requestBuilder.apply(imageOptions).into(imageView);
    }

    @Override
    public int getCount() {
        return genres.size();
    }

    @Override
    public GenresAndMoodsModel getItem(int position) {
        return genres.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        GenreViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.genres_n_moods_grid_element, null);
            holder = new GenreViewHolder();
            holder.title = (TypefacedTextView) convertView.findViewById(R.id.gnm_tvTitle);
            holder.background = (ImageView) convertView.findViewById(R.id.gnm_background);
            holder.icon = (ImageView) convertView.findViewById(R.id.gnm_imgIcon);

            RelativeLayout selectorParent = (RelativeLayout) convertView.findViewById(R.id.gnm_selectorParent);

            // store the holder with the view.
            convertView.setTag(holder);
        } else
            holder = (GenreViewHolder)convertView.getTag();

        // The title and both images are set on every bind, so a recycled tile does not show the
        // previous item's content.
        holder.title.setText(getItem(position).getName());

        loadImage(holder.icon, getItem(position).getIconUrl());
        loadImage(holder.background, getItem(position).getImageUrl());

        return convertView;
    }

    /**
     * Holds a tile's views so that getView does not look them up again on reuse.
     */
    private static class GenreViewHolder {
        TypefacedTextView title;
        ImageView icon, background;
    }
}
