/*
 * Adapter that binds each artist to a RelatedArtistView showing the name, an optional radio badge
 * and a photo loaded through ComponentLookup with the artist placeholder. Tapping the photo opens
 * that artist's screen. Row ids are artist ids, and a null list shows as empty.
 */
package app.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.fendavex.music.activities.masterbase.PostLogedInActivity;
import com.fendavex.music.common.ComponentLookup;
import com.fendavex.music.common.NavigationHelper;
import com.fendavex.music.common.images.ArtworkDefaults;
import com.fendavex.music.controls.RelatedArtistView;
import com.music.shared.Utils.Helpers;
import com.music.shared.model.application.ArtistModel;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;

import java.lang.ref.SoftReference;
import java.util.List;

public class RelatedArtistAdapter extends BaseAdapter {
    private Context context;
    private List<ArtistModel> artists;
    private boolean showRadio;
    private RequestOptions imageOptions;

    public RelatedArtistAdapter(Context context, List<ArtistModel> artists, boolean showRadio) {
        this.context = context;
        this.artists = artists;
        this.showRadio = showRadio;

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // No animation or transformation is applied, so the photo is drawn as loaded; DATA caches
        // the source bytes on disk.
        imageOptions = new RequestOptions().dontAnimate().placeholder(ArtworkDefaults.getArtistPlaceholder(context)).diskCacheStrategy(DiskCacheStrategy.DATA).dontTransform();
    }

    /**
     * A recycled convertView is cast to RelatedArtistView, so only rows built by this adapter may
     * be passed back in.
     */
    private View createArtistView(final int position, View convertView) {
        ArtistModel artist = getItem(position);
        RelatedArtistView relatedArtistView;

        if (convertView != null) {
            relatedArtistView = (RelatedArtistView) convertView;
        } else {
            relatedArtistView = new SoftReference<RelatedArtistView>(new RelatedArtistView(context, false)).get();
        }

        relatedArtistView.setArtistName(artist.getArtistInfo().getArtistName());

        final int artistId = artist.getArtistInfo().getArtistId();
        final String artistName = artist.getArtistInfo().getArtistName();

        ImageView imageView = relatedArtistView.getArtistPhoto();
        // The context is cast to PostLogedInActivity here and for the height below, so the adapter
        // must be given such an activity as its context.
        imageView.setOnClickListener(view -> {
            try {
                NavigationHelper.startArtistActivity((PostLogedInActivity) context, artistId, artistName, false);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        });

        relatedArtistView.getRadioButton().setVisibility(this.showRadio ? View.VISIBLE : View.GONE);

        ComponentLookup.getComponent(context).load(artist.getArtistInfo().getArtistPhoto()).apply(this.imageOptions).into(imageView);

        // Only the height is set: half of Helpers.getScreenWidth minus 10, so 1080 gives 530.
        imageView.getLayoutParams().height = (Helpers.getScreenWidth((PostLogedInActivity) context) / 2) - 10;

        return relatedArtistView;
    }

    @Override
    public int getCount() {
        if (this.artists != null)
            return artists.size();
        else
            return 0;
    }

    @Override
    public ArtistModel getItem(int position) {
        if (this.artists == null)
            return null;
        else
            return this.artists.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row ids are artist ids; a null list yields 0.
        if (this.artists == null)
            return 0;
        else
            return this.artists.get(position).getArtistInfo().getArtistId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return createArtistView(position, convertView);
    }
}
