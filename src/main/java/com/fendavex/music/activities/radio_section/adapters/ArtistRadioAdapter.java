/*
 * Binds curated radio stations to rows of a RecyclerView. Each row shows a cover, a curator
 * picture, an optional signature image, the curator name and hashtags, with images loaded through
 * the app's image component. setStationList replaces the held list by reference and triggers a
 * full rebind. Each bound view carries its StationInfo as a tag, so two shared click listeners can
 * recover the station. Row and cover taps go to the IBaseFragmentListener, and the more-options
 * view goes to ActionListener for sharing, so each listener must be set before its views are
 * tapped.
 */
package com.fendavex.music.activities.radio_section.adapters;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fendavex.music.R;
import com.fendavex.music.activities.masterbase.IBaseFragmentListener;
import com.fendavex.music.common.ComponentLookup;
import com.fendavex.music.common.ImageRequestBuilder;
import com.fendavex.music.common.images.ArtworkDefaults;
import com.music.shared.model.application.radio.StationInfo;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;

import java.util.List;

public class ArtistRadioAdapter extends RecyclerView.Adapter<ArtistRadioAdapter.ArtistRadioViewHolder> {

    /**
     * Shared by the cover and curator requests. The album placeholder set here is overridden per
     * request in onBindViewHolder by the radio placeholder.
     */
    private RequestOptions options;
    /**
     * Used for signature images, which are fitted inside the view over a plain white placeholder
     * instead of the album artwork placeholder.
     */
    private RequestOptions optionsSing;
    private List<StationInfo> stationList;
    private Activity _activity;
    private IBaseFragmentListener listener;
    private ActionListener mListener;

    public ArtistRadioAdapter(Activity activity) {
        _activity = activity;
        options = new RequestOptions().dontAnimate().placeholder(ArtworkDefaults.getAlbumPlaceholder(activity)).diskCacheStrategy(DiskCacheStrategy.DATA);
        optionsSing = new RequestOptions().fitCenter().placeholder(new ColorDrawable(activity.getResources().getColor(R.color.white))).diskCacheStrategy(DiskCacheStrategy.DATA);
    }

    /**
     * Receives share requests from each row's more-options view. It is supplied through
     * setActionListener.
     */
    public interface ActionListener {
        void onShareBroadcastRadio(StationInfo station);
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so the adapter can be attached to the RecyclerView before
        // setStationList is first called.
        return (stationList != null) ? stationList.size() : 0;
    }

    /**
     * Looks up a row's child views once when the row is inflated, so later binds of the recycled
     * row reuse them without calling findViewById again.
     */
    class ArtistRadioViewHolder extends RecyclerView.ViewHolder {
        private ImageView imgCover;
        private ImageView imgCurator;
        private ImageView imgCuratorArtist;
        private ImageView imgCuratorSignature;
        private View ctxShare;
        private TextView txtHashTags;
        private TextView txtCuratorName;
        private TextView txtCuratorStationName;

        public ArtistRadioViewHolder(View itemView) {
            super(itemView);
            imgCover = (ImageView) itemView.findViewById(R.id.iv_main_cover);
            imgCurator = (ImageView) itemView.findViewById(R.id.iv_curator_profile);
            imgCuratorArtist = (ImageView) itemView.findViewById(R.id.iv_curator_profile_back);
            imgCuratorSignature = (ImageView) itemView.findViewById(R.id.iv_curator_signature);
            txtCuratorName = (TextView) itemView.findViewById(R.id.tv_currator_name);
            txtCuratorStationName = (TextView) itemView.findViewById(R.id.tv_playlist_name);
            ctxShare = itemView.findViewById(R.id.moreOptions);
            txtHashTags = (TextView) itemView.findViewById(R.id.tv_hastags_name);
        }
    }

    /**
     * Reads the station from the tag written in onBindViewHolder and passes it on for sharing. A
     * view that carries no tag makes the tap do nothing.
     */
    private View.OnClickListener ctxShareClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            StationInfo station = (StationInfo) v.getTag();
            if (station != null) {
                mListener.onShareBroadcastRadio(station);
            }
        }
    };

    /**
     * Shared by the whole row and its cover. It hands the tagged station to the fragment
     * listener's onStartRadioStation.
     */
    private View.OnClickListener radioStationClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            StationInfo station = (StationInfo) v.getTag();
            if (station != null) {
                listener.onStartRadioStation(station);
            }
        }
    };

    public ActionListener getListener() {
        return mListener;
    }

    public List<StationInfo> getStationList() {
        return stationList;
    }

    public void setActionListener(ActionListener listener) {
        this.mListener = listener;
    }

    public void setListener(IBaseFragmentListener listener) {
        this.listener = listener;
    }

    /**
     * Keeps the caller's list itself rather than a copy. notifyDataSetChanged then rebinds every
     * visible row.
     */
    public void setStationList(List<StationInfo> stationList) {
        this.stationList = stationList;
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(ArtistRadioViewHolder holder, int position) {
        // Every view below is written on each bind, in both branches of each check, because a
        // recycled holder still shows whatever the previous station left in it.
        StationInfo station = stationList.get(position);

        holder.txtCuratorStationName.setText(station.getSubtext());

        ImageRequestBuilder<Drawable> cover = ComponentLookup.getComponent(_activity).load(station.getImage()).apply(options);
        // Replaces the album placeholder carried in options with the radio placeholder, for this
        // request only.
        cover.placeholder(ArtworkDefaults.getRadioPlaceholder(_activity));
        cover.into(holder.imgCover);

        // A null image still loads, which cancels any earlier load on this view and shows the
        // placeholder.
        ImageRequestBuilder<Drawable> curator = ComponentLookup.getComponent(_activity).load(station.getCurator().getImage()).apply(options);
        curator.placeholder(ArtworkDefaults.getRadioPlaceholder(_activity));
        curator.into(holder.imgCurator);

        // A missing signature makes the view INVISIBLE rather than GONE, so it keeps its space and
        // rows with and without a signature lay out alike.
        if (station.getCurator().getSignatureUrl() != null) {
            holder.imgCuratorSignature.setVisibility(View.VISIBLE);
            ImageRequestBuilder<Drawable> sing = ComponentLookup.getComponent(_activity).load(station.getCurator().getSignatureUrl()).apply(optionsSing).transition(DrawableTransitionOptions.withCrossFade());
            sing.placeholder(new ColorDrawable(_activity.getResources().getColor(R.color.white)));
            sing.into(holder.imgCuratorSignature);
        } else {
            holder.imgCuratorSignature.setVisibility(View.INVISIBLE);
        }

        if (station.getCurator().getName() != null) {
            holder.txtCuratorName.setText(station.getCurator().getName());
        } else {
            // An empty string clears the name a recycled row may still show from an earlier
            // station.
            holder.txtCuratorName.setText("");
        }

        // The border colour is set on every bind. The view is shown only when the category equals
        // "artist" exactly, case-sensitively; any other category removes it from layout.
        holder.imgCuratorArtist.setImageDrawable(new ColorDrawable(_activity.getResources().getColor(R.color.curator_image_border)));
        holder.imgCuratorArtist.setVisibility(station.getCategory().equals("artist") ? View.VISIBLE : View.GONE);

        // An empty hashtag array removes the text view entirely, so no blank line is left in the
        // row.
        if (station.getHashtags().length == 0) {
            holder.txtHashTags.setVisibility(View.GONE);
        } else {
            holder.txtHashTags.setVisibility(View.VISIBLE);
            holder.txtHashTags.setText(createHashtagString(station.getHashtags()));
        }

        // Tags are rewritten on every bind, so a click on a recycled row reports the station it
        // now shows, not the one bound before.
        holder.itemView.setTag(station);
        holder.itemView.setOnClickListener(radioStationClickListener);

        holder.imgCover.setTag(station);
        holder.imgCover.setOnClickListener(radioStationClickListener);

        holder.ctxShare.setTag(station);
        holder.ctxShare.setOnClickListener(ctxShareClickListener);
    }

    @Override
    public ArtistRadioViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ArtistRadioViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.row_curated, parent, false));
    }

    /**
     * Appends each hashtag followed by one space. For example {"#a", "#b"} gives "#a #b " with a
     * trailing space, and an empty array gives "".
     */
    private String createHashtagString(String[] hashtags) {
        StringBuilder sb = new StringBuilder();
        for (String hashtag : hashtags) {
            sb.append(hashtag);
            sb.append(" ");
        }

        return sb.toString();
    }
}
