/*
 * Fragment showing one track's cover art inside the player pager. onCreateView inflates the
 * layout, binds the views and registers the fragment as click handler on the parent layout.
 * onActivityCreated runs later and relies on those views, so the views must exist by then. It
 * reads the track_cover, offline_state and track_bg arguments, picks the scale mode and
 * placeholder, and starts the image load. It also shows or hides the offline indicator. Taps go to
 * whatever listener setClickListener installed.
 */
package com.fendavex.music.activities.player.fragments;

import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.core.content.ContextCompat;

import com.fendavex.music.R;
import com.fendavex.music.activities.masterbase.BaseFendavexFragment;
import com.fendavex.music.activities.player.TrackItemClickListener;
import com.fendavex.music.common.ComponentLookup;
import com.fendavex.music.common.ImageRequestBuilder;
import com.fendavex.music.common.images.ArtworkDefaults;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;

public class PagerTrackItem extends BaseFendavexFragment implements View.OnClickListener {

    private ImageView imgTrackCover;
    private ImageView imgOfflineIndicator;
    private boolean radioBroadcasted;
    private String imageUrl;
    private boolean isOffline;

    private RelativeLayout ltParent;
    private TrackItemClickListener mListener;



    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Both keys are required, and getArguments must not be null; without them no image loads
        // and the indicator keeps its layout default.
        if (getArguments().containsKey("track_cover") && getArguments().containsKey("offline_state")) {
            imageUrl = (String) getArguments().get("track_cover");
            // Only 1 marks the track offline; 0 or any other value hides the indicator.
            isOffline = getArguments().getInt("offline_state") == 1;
            // A missing track_bg reads as 0, so only an explicit 2 selects the radio style:
            // fit-centre scaling with a white placeholder instead of centre-crop with the track
            // placeholder.
            radioBroadcasted = getArguments().getInt("track_bg") == 2;

            if (radioBroadcasted)
                imgTrackCover.setScaleType(ImageView.ScaleType.FIT_CENTER);
            else
                imgTrackCover.setScaleType(ImageView.ScaleType.CENTER_CROP);

            // The crop mode in the request options mirrors the ImageView scale type chosen just
            // above, so the loaded bitmap and the view agree.
            ImageRequestBuilder<Drawable> requestBuilder = ComponentLookup.getComponent(getActivity()).load(imageUrl)
                    .apply((radioBroadcasted ? new RequestOptions().fitCenter() : new RequestOptions().centerCrop()).placeholder(radioBroadcasted ? new ColorDrawable(ContextCompat.getColor(getActivity(), R.color.white)) : ArtworkDefaults.getTrackPlaceholder(getActivity())).diskCacheStrategy(DiskCacheStrategy.DATA));
            requestBuilder.skipMemoryCache(true);
            // A failed load falls back to the track placeholder even in radio mode, where the
            // loading placeholder is plain white.
            requestBuilder.error(ArtworkDefaults.getTrackPlaceholder(getActivity()));
            requestBuilder.transition(DrawableTransitionOptions.withCrossFade()).into(imgTrackCover);
            if (isOffline)
                imgOfflineIndicator.setVisibility(View.VISIBLE);
            else
                imgOfflineIndicator.setVisibility(View.GONE);
         }
    }

    public void onClick(View v) {
        if (mListener != null)
            mListener.onTrackClicked();
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with a null root, so the layout's own root layout_ attributes are not resolved
        // against the container.
        View v = inflater.inflate(R.layout.player_track_view, null);

        imgTrackCover = v.findViewById(R.id.imgTrackCover);
        imgOfflineIndicator = v.findViewById(R.id.offlineIndicator);
        ltParent = v.findViewById(R.id.player_track_view_parent_layout);
        ltParent.setOnClickListener(this);

        return v;
    }

    /**
     * Until this is called, taps reach onClick but do nothing.
     */
    public void setClickListener(TrackItemClickListener tapListener) {
        mListener = tapListener;
    }

}
