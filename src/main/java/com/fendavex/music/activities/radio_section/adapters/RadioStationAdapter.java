/*
 * Binds broadcast radio stations to rows of a RecyclerView. Each row shows a name, subtext and a
 * square cover sized from the screen width. setStationList swaps in the caller's list and rebinds
 * all rows. Row and cover taps pass the station stored in the view's tag to the
 * IBaseFragmentListener. The more view passes it to ActionListener for sharing, so both listeners
 * must be set before their views are tapped.
 */
package com.fendavex.music.activities.radio_section.adapters;

import android.app.Activity;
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
import com.music.shared.Utils.Helpers;
import com.music.shared.auxilliary.Utils;
import com.music.shared.model.application.radio.StationInfo;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;

import java.util.List;

public class RadioStationAdapter extends RecyclerView.Adapter<RadioStationAdapter.RadioStationViewHolder> {

    /**
     * Centre-crops covers to fill the square view. The album placeholder set here is overridden
     * per request by the radio placeholder.
     */
    private RequestOptions options;
    private List<StationInfo> stationList;
    private Activity _activity;
    private IBaseFragmentListener listener;
    private ActionListener mListener;

    public RadioStationAdapter(Activity activity) {
        _activity = activity;
        options = new RequestOptions().centerCrop().placeholder(ArtworkDefaults.getAlbumPlaceholder(activity)).diskCacheStrategy(DiskCacheStrategy.DATA);
    }

    /**
     * Called from each row's more view to share a station. It is supplied through
     * setActionListener.
     */
    public interface ActionListener {
        void onShareBroadcastRadio(StationInfo station);
    }

    @Override
    public int getItemCount() {
        // No list yet means no rows, so the adapter can be attached before any stations arrive.
        return (stationList != null) ? stationList.size() : 0;
    }

    class RadioStationViewHolder extends RecyclerView.ViewHolder {
        private ImageView imgAlbumCover;
        private TextView txtAlbumItemName;
        private TextView txtAlbumArtistName;
        private View ctxMore;
        private ImageView imgRadioButton;

        public RadioStationViewHolder(View itemView) {
            super(itemView);
            imgAlbumCover = (ImageView)itemView.findViewById(R.id.imgAlbumCover);
            txtAlbumItemName = (TextView)itemView.findViewById(R.id.txtAlbumItemName);
            txtAlbumArtistName = (TextView)itemView.findViewById(R.id.txtAlbumArtistName);
            ctxMore = itemView.findViewById(R.id.ctxMore);
            imgRadioButton = (ImageView)itemView.findViewById(R.id.imgRadioBtn);
        }
    }

    /**
     * Takes the station from the tapped view's tag. A view with no tag makes the tap do nothing.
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
     * Shared by the row and its cover. It passes the tagged station to onStartRadioStation.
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
     * The list is held by reference. notifyDataSetChanged rebinds every row instead of reporting
     * individual inserts or removals.
     */
    public void setStationList(List<StationInfo> stationList) {
        this.stationList = stationList;
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(RadioStationViewHolder holder, int position) {
        // Text, cover size, image, tags and listeners are all reset on each bind, because holders
        // are recycled across different stations.
        StationInfo station = stationList.get(position);

        holder.txtAlbumItemName.setText(station.getName());
        holder.txtAlbumArtistName.setText(station.getSubtext());

        // Two covers per row: half the screen width minus a margin
        holder.imgAlbumCover.getLayoutParams().height = Helpers.getScreenWidth(_activity) / 2 - Utils.scaleRound(_activity.getResources().getDisplayMetrics().density, 10);
        // The width is computed the same way as the height, which keeps the cover square. Integer
        // division drops the remainder, so a 1081px-wide screen gives 540 before the margin is
        // subtracted.
        holder.imgAlbumCover.getLayoutParams().width = Helpers.getScreenWidth(_activity) / 2 - Utils.scaleRound(_activity.getResources().getDisplayMetrics().density, 10);

        // A cross-fade replaces the placeholder once the cover arrives. The radio placeholder here
        // overrides the album placeholder carried in options.
        ImageRequestBuilder<Drawable> requestBuilder = ComponentLookup.getComponent(_activity).load(station.getImage()).apply(options).transition(DrawableTransitionOptions.withCrossFade());
        requestBuilder.placeholder(ArtworkDefaults.getRadioPlaceholder(_activity));
        requestBuilder.into(holder.imgAlbumCover);

        // Tags are rewritten on every bind, so clicks on a recycled row report the station it
        // currently shows.
        holder.itemView.setTag(station);
        holder.itemView.setOnClickListener(radioStationClickListener);

        holder.imgAlbumCover.setTag(station);
        holder.imgAlbumCover.setOnClickListener(radioStationClickListener);

        holder.ctxMore.setTag(station);
        holder.ctxMore.setOnClickListener(ctxShareClickListener);
    }

    @Override
    public RadioStationViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Passing the parent with attachToRoot false gives the row layout params suited to the
        // RecyclerView, while leaving it to the RecyclerView to attach the row.
        return new RadioStationViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.row_broadcasted_radio, parent, false));
    }
}
