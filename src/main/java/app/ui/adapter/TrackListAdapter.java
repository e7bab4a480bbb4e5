/*
 * Shows a list of tracks with artwork. Tapping a row's info area builds a fresh single-track model
 * from that row's track, plays it through PlayActions, and asks the fragment listener to show the
 * mini player. The action button and a long press both open the track's context menu, which is
 * refused with a toast when the app is offline and the track is not stored offline. Menu choices
 * go to the base adapter's onMenuItemClick. Listeners are attached once per inflated row and read
 * the model and position that getView stores as tags at each bind.
 */
package app.ui.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fendavex.music.R;
import com.fendavex.music.activities.masterbase.IBaseFragmentListener;
import com.fendavex.music.activities.masterbase.PostLogedInActivity;
import com.fendavex.music.common.ComponentLookup;
import com.fendavex.music.common.CustomToastFactory;
import com.fendavex.music.common.images.ArtworkDefaults;
import com.fendavex.music.common.library.PlayActions;
import com.fendavex.music.common.menu.BottomSheetMenu;
import com.fendavex.music.common.menu.ContextMenuBuilder;
import com.fendavex.music.common.menu.DialogMenu;
import com.fendavex.music.common.menu.MenuDisplay;
import com.fendavex.music.common.menu.MenuEvent;
import com.fendavex.music.common.menu.OnMenuClickListener;
import com.music.shared.model.DownloadDTO;
import com.music.shared.model.application.TrackModel;
import com.music.shared.model.service.musicstore.MobileFullTrack;

import app.ui.pager.BaseTrackAdapter;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;

import java.util.Arrays;
import java.util.List;

public class TrackListAdapter extends BaseTrackAdapter implements View.OnClickListener {
    public TrackListAdapter(PostLogedInActivity activity, List<TrackModel> tracks, IBaseFragmentListener fragmentListener) {
        super(activity, tracks, fragmentListener);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        TrackModel model = getItem(position);
        TrackViewHolder holder;
        if (convertView == null) {
            // Inflated against the list without attaching, so the row keeps layout parameters
            // resolved for this parent.
            convertView = inflater.inflate(R.layout.i_track, parent, false);
            holder = new TrackViewHolder();
            holder.infoLayout = convertView.findViewById(R.id.info);
            holder.actionButton = convertView.findViewById(R.id.actionBttn);
            holder.artistName = convertView.findViewById(R.id.artistName);
            holder.trackName = convertView.findViewById(R.id.trackName);
            holder.trackImage = convertView.findViewById(R.id.trackImage);

            // Listeners are set only when a row is first inflated; recycled rows keep them and get
            // fresh tags below.
            holder.infoLayout.setOnLongClickListener(itemLongClickListener);
            holder.infoLayout.setOnClickListener(this);
            holder.actionButton.setOnClickListener(itemClickListener);
            convertView.setTag(holder);
        } else {
            holder = (TrackViewHolder) convertView.getTag();
        }

        // The info area holds two tags: the plain tag keeps the model for onClick, and the tag
        // keyed by R.id.info keeps the position for the long-press menu.
        holder.infoLayout.setTag(model);
        holder.infoLayout.setTag(R.id.info, position);
        holder.actionButton.setTag(position);

        holder.artistName.setText(model.getTrackInfo().getArtistName());
        holder.trackName.setText(model.getTrackInfo().getTrackName());
        // The image options are rebuilt for each bound row.
        ComponentLookup.getComponent(activity)
                .load(model.getTrackInfo().getImageUrl())
                .apply(new RequestOptions().dontAnimate()
                        .placeholder(ArtworkDefaults.getTrackPlaceholder(activity))
                        .diskCacheStrategy(DiskCacheStrategy.DATA)
                ).transition(DrawableTransitionOptions.withCrossFade())
                .into(holder.trackImage);

        updateDownloadIcon(convertView, model.getDownloadInfo());
        // The artist view fills the base method's extraText slot, leaving its third text slot
        // null.
        setTextColors(holder.trackName, holder.artistName, null, model.getDownloadInfo());

        return convertView;
    }

    /**
     * Handles taps on the info area only; the tag is the TrackModel set in getView.
     */
    @Override
    public void onClick(View v) {
        downloadTrack((TrackModel) v.getTag());
    }

    /**
     * Caches a row's child views, found once at inflation.
     */
    private class TrackViewHolder
    {
        private LinearLayout infoLayout;
        private ImageButton actionButton;
        private TextView artistName;
        private TextView trackName;
        private ImageView trackImage;
    }

    /**
     * Opens the menu from the action button using the position tag, after refusing tracks not
     * stored offline while the app is offline.
     */
    private View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(final View view)
        {
            if (view == null)
                return;

            try {
                final int position = (Integer) view.getTag();
                TrackModel model = getItem(position);

                /* Do not open the menu if we are in the Offline Mode */
                if(settings.isOffline() && model.getDownloadInfo().getIsOffline() == 0) {
                    CustomToastFactory.createCustomToast(activity, activity.getString(R.string.trackNotAvailableInOfflineMode), 0).show();
                    return;
                }

                ContextMenuBuilder menuBuilder = new ContextMenuBuilder(1);
                MenuDisplay menu =  new BottomSheetMenu<>(view.getContext(), menuBuilder.buildMenu(getItem(position)), getItem(position));
                menu.setListener(new OnMenuClickListener() {
                    @Override
                    public void Click(MenuEvent menuEvent) {
                        onMenuItemClick(menuEvent);
                    }
                });
                menu.show(position,model);
            }
            catch(Exception ex){
                ex.printStackTrace();
            }
        }
    };
    /**
     * Reads the position from the tag keyed by R.id.info, since the plain tag on this view holds
     * the model.
     */
    private View.OnLongClickListener itemLongClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(final View view) {
            if (view == null)
                return false;

            try {
                final int position = (Integer) view.getTag(R.id.info);
                TrackModel model = getItem(position);

                /* Do not start an action if we are in the Offline Mode */
                if(settings.isOffline() && model.getDownloadInfo().getIsOffline() == 0) {
                    CustomToastFactory.createCustomToast(activity, activity.getString(R.string.trackNotAvailableInOfflineMode), 0).show();
                    return false;
                }

                MenuDisplay menu;
                ContextMenuBuilder menuBuilder = new ContextMenuBuilder(1);
                // A bottom sheet is used on SDK level 14 and above; below that a dialog menu is
                // built without the track.
                if (android.os.Build.VERSION.SDK_INT >= 14) {
                    menu = new BottomSheetMenu<>(view.getContext(), menuBuilder.buildMenu(getItem(position)), getItem(position));
                } else {
                    menu = new DialogMenu<>(view.getContext(), menuBuilder.buildMenu(getItem(position)));
                }
                menu.setListener(new OnMenuClickListener() {
                    @Override
                    public void Click(MenuEvent menuEvent) {
                        onMenuItemClick(menuEvent);
                    }
                });
                menu.show(position, model);
                return true;
            }
            catch(Exception ex){
                ex.printStackTrace();
            }

            // Also reached after an exception, so a failed long press is not consumed.
            return false;
        }
    };

    /**
     * Despite its name, builds a new single-track model and starts playback with it; while offline
     * it only shows a toast, whatever the track's download state.
     */
    private void downloadTrack(TrackModel track) {
        try{
            /* Only show a message if we are in the Offline Mode */
            if(settings.isOffline()) {
                CustomToastFactory.createCustomToast(activity, activity.getString(R.string.actionNotAvailableInOfflineMode), 1).show();
                return;
            }

            // Copies the track info field by field and marks it streamable.
            MobileFullTrack mobileFullTrack = new MobileFullTrack();

            mobileFullTrack.setAlbumId(track.getTrackInfo().getAlbumId());
            mobileFullTrack.setArtistId(track.getTrackInfo().getArtistId());
            mobileFullTrack.setAlbumName(track.getTrackInfo().getAlbumName());
            mobileFullTrack.setArtistName(track.getTrackInfo().getArtistName());
            mobileFullTrack.setImageUrl(track.getTrackInfo().getImageUrl());
            mobileFullTrack.setTrackId(track.getTrackInfo().getTrackId());
            mobileFullTrack.setModuleId(track.getTrackInfo().getModuleId());
            mobileFullTrack.setIsUserFan(track.getTrackInfo().getIsUserFan());
            mobileFullTrack.setTrackName(track.getTrackInfo().getTrackName());
            mobileFullTrack.setTrackDuration(track.getTrackInfo().getTrackDuration());
            mobileFullTrack.setLargeImageUrl(track.getTrackInfo().getLargeImageUrl());
            mobileFullTrack.setIsStreamable(true);

            // Only the user id, the track, artist and album ids, and a streamable value of 1 are
            // set; other download fields keep their defaults.
            DownloadDTO downloadDTO = new DownloadDTO();

            downloadDTO.setUserId(settings.getUserId());
            downloadDTO.setTrackId(track.getTrackInfo().getTrackId());
            downloadDTO.setArtistId(track.getTrackInfo().getArtistId());
            downloadDTO.setAlbumId(track.getTrackInfo().getAlbumId());
            downloadDTO.setIsStreamable(1);

            TrackModel trackModel = new TrackModel();
            trackModel.setTrackInfo(mobileFullTrack);
            trackModel.setDownloadInfo(downloadDTO);


            // Plays a one-element list holding the rebuilt model, then the mini player is shown.
            new PlayActions().playTrackList(activity, Arrays.asList(trackModel), true, true, "", false, null);
            fragmentListener.onShowHideMiniPlayer(true);
        }
        catch(Exception ex)
        {
            // Any failure, including a null track or fragment listener, is logged and swallowed.
            logger.error("OnTrackClick", ex);
        }
    }
}
