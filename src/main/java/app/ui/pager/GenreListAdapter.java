/*
 * Binds genre entries to GenreItemView tiles sized from a fixed item width, for an Android list or
 * grid. The genre type decides the image. Types 10, 20 and 30 show bundled icons centred in the
 * tile, type 0 loads an icon and a picture from the genre's URLs, and any other type leaves both
 * images cleared. The image margins and scale type of each newly created tile are kept as
 * defaults, so a type 0 tile can restore them after a recycled tile was changed for another type.
 */
package app.ui.pager;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.fendavex.music.R;
import com.fendavex.music.common.ComponentLookup;
import com.fendavex.music.common.images.ArtworkDefaults;
import com.fendavex.music.controls.GenreItemView;
import com.music.shared.model.application.GenreInfo;

import java.lang.ref.SoftReference;
import java.util.List;

public class GenreListAdapter extends BaseAdapter {
	private Context context;
	private List<GenreInfo> genres;
    /**
     * Width in pixels of each tile's image; the image height is derived from it.
     */
    private int itemWidth;
    private ImageView.ScaleType defaultScaleType;
    /**
     * Left, top, right and bottom margins, captured whenever a new tile is created and shared by
     * all tiles.
     */
    private int[] defaultMargins;
	
	public GenreListAdapter(Context context, List<GenreInfo> genres, int itemWidth)
	{
		this.context = context;
		this.genres = genres;
        this.itemWidth = itemWidth;
	}
	
	@Override
    public int getCount()
    {
    	return genres != null ? genres.size() : 0;
    }

    @Override
    public GenreInfo getItem(int position)
    {
    	return genres != null ? genres.get(position) : null;
    }

    @Override
    public long getItemId(int position)
    {
    	// Uses the genre id as the item id, so ids stay with their genres rather than with
    	// positions.
    	return genres != null ? genres.get(position).getGenreId() : 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
    	GenreInfo g = getItem(position);

        GenreItemView view = convertView != null ? (GenreItemView)convertView : new SoftReference<>(
                new GenreItemView(context)).get();
        // Defaults are read before any type-specific change, so they hold the layout's own values.
        if (convertView == null) {
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)view.getGenreImage().getLayoutParams();
            defaultMargins = new int[] { lp.leftMargin, lp.topMargin, lp.rightMargin, lp.bottomMargin };
            defaultScaleType = view.getGenreImage().getScaleType();
        }


        // set genre title (as uppercase chars)
        view.setGenreTitle(g.getName().toUpperCase());
        // After the type is set, the image width becomes itemWidth, and both the image and its
        // selector mask get a 4:3 height. For example, itemWidth 200 gives round(150.0) = 150.
        view.setItemType(g.getType());

        // set genre image width
        view.getGenreImage().getLayoutParams().width = itemWidth;
        // set genre image height according to itemWidth with a 4:3 ratio
        view.getGenreImage().getLayoutParams().height = Math.round(itemWidth * 0.75F);
        // As height is set on the genre image itself mask have to be set as well
        view.getSelectorMask().getLayoutParams().height = Math.round(itemWidth * 0.75F);

        // set correct genre image by item type
        ComponentLookup.getComponent(this.context).clear(view.getGenreIconView());
        // Both images are cleared first, so a recycled tile does not show, or later receive, an
        // image requested for its previous genre.
        ComponentLookup.getComponent(this.context).clear(view.getGenreImage());
        switch (g.getType())
        {
        // Type 10 adds a 50-pixel bottom margin; only the type 0 branch resets margins.
        case 10:
            ((RelativeLayout.LayoutParams)view.getGenreImage().getLayoutParams()).setMargins(0, 0, 0, 50);
            view.getGenreImage().setScaleType(ImageView.ScaleType.CENTER);
            view.getGenreImage().setImageResource(R.drawable.icon_recommended);
            break;
        case 20:
            view.getGenreImage().setScaleType(ImageView.ScaleType.CENTER);
            view.getGenreImage().setImageResource(R.drawable.icon_top);
            break;
        case 30:
            view.getGenreImage().setScaleType(ImageView.ScaleType.CENTER);
            view.getGenreImage().setImageResource(R.drawable.icon_new_releases);
            break;
        case 0:
            // Restores the defaults captured from a new tile, undoing the centring and any margin
            // set for types 10 to 30.
            if (defaultMargins != null) {
                ((RelativeLayout.LayoutParams)view.getGenreImage().getLayoutParams()).setMargins(defaultMargins[0], defaultMargins[1], defaultMargins[2], defaultMargins[3]);
                view.getGenreImage().setScaleType(defaultScaleType);
            }
            // Both loads cache the fetched source data on disk. The picture load also shows the
            // track placeholder until its image arrives.
            com.bumptech.glide.request.RequestOptions options = new com.bumptech.glide.request.RequestOptions().diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.DATA);
            //load genre icon
			ComponentLookup.getComponent(this.context)
                .load(g.getIconUrl())
                .apply(
                        options
                )
                .transition(com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions.withCrossFade())
                // download into target ImageView
                .into(view.getGenreIconView());

            ComponentLookup.getComponent(this.context)
                .load(g.getImageUrl())
                .apply(options
                        .dontAnimate()
                        .placeholder(ArtworkDefaults.getTrackPlaceholder(this.context)))
                .transition(com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions.withCrossFade())
                // download into target ImageView
                .into(view.getGenreImage());
            break;
        }

        // set selected status
        view.setItemSelected(g.getSelected());
        
    	return view;
    }
}
