/*
 * Track list adapter on BaseTrackAdapter that binds rows through a cached ViewHolder and opens a
 * bottom-sheet context menu from each row. Every bind writes the row position into the tags of the
 * row layout and the action button, and the listeners read it back to find the track. A tap on the
 * action button and a long press on the row both show the menu, except for a track not stored
 * offline while in offline mode. A plain row tap goes to onOfflineClick. Menu picks reach
 * onMenuItemClick, either directly or through TrackClickForwarder.
 */
package app.ui.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fendavex.music.R;
import com.fendavex.music.activities.browse_section.BrowseMusicActivity;
import com.fendavex.music.activities.masterbase.IBaseFragmentListener;
import com.fendavex.music.activities.masterbase.PostLogedInActivity;
import com.fendavex.music.common.ComponentLookup;
import com.fendavex.music.common.CustomToastFactory;
import com.fendavex.music.common.images.ArtworkDefaults;
import com.fendavex.music.common.menu.BottomSheetMenu;
import com.fendavex.music.common.menu.ContextMenuBuilder;
import com.fendavex.music.common.menu.MenuDisplay;
import com.fendavex.music.controls.images.CircleImageView;
import com.music.shared.model.application.TrackModel;

import app.ui.pager.BaseTrackAdapter;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;

import java.util.List;

public class TopTracksAdapter extends BaseTrackAdapter implements View.OnClickListener{
    //---------------------------------------------------------
    private RequestOptions imageOptions;
    /**
     * When true, the artist line is filled with the album name and the album line is not set.
     */
    private boolean showArtistOnly = false;
    /**
     * Hides the action button and shows the radio badge instead.
     */
    private boolean hideActions = false;
    //---------------------------------------------------------
    private static class ViewHolder {
        /**
         * Views found once when a row is inflated and kept in its tag, so recycled rows skip the
         * lookups.
         */
        ImageView trackImage;
        TextView trackNameText;
        TextView artistNameText;
        TextView albumNameText;
        TextView trackRankText;
        View actionButton;
        LinearLayout parentLayout;
        CircleImageView radioButton;
    }
    //--------------------------------------------------
    public TopTracksAdapter(PostLogedInActivity activity, List<TrackModel> tracks, boolean showArtistOnly, boolean hideActions,
                            IBaseFragmentListener fragmentListener){
        super(activity,tracks, fragmentListener);
        this.showArtistOnly = showArtistOnly;
        this.hideActions = hideActions;
        this.imageOptions = new RequestOptions().dontAnimate().placeholder(ArtworkDefaults.getTrackPlaceholder(this.activity)).diskCacheStrategy(DiskCacheStrategy.DATA);
    }
    //--------------------------------------------------
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View vi = convertView;
        ViewHolder holder;

        if (vi == null) {
            LayoutInflater vinflater = inflater;
            // Inflated against parent without attaching, so the root gets the parent's layout
            // parameters while the list adds the row itself.
            vi =  vinflater.inflate(R.layout.i_home_top_tracks, parent, false);

            holder = new ViewHolder();
            holder.actionButton = vi.findViewById(R.id.actionBttn);
            holder.artistNameText = vi.findViewById(R.id.artistName);
            holder.trackNameText = vi.findViewById(R.id.trackName);
            holder.albumNameText = vi.findViewById(R.id.albumName);
            holder.trackImage = vi.findViewById(R.id.trackImage);
            holder.trackRankText = (TextView)vi.findViewById(R.id.txtTrackRank);
            holder.radioButton = (CircleImageView) vi.findViewById(R.id.imgRadioBtn);

            holder.parentLayout = (LinearLayout)vi.findViewById(R.id.i_home_top_tracks_parent);
            // These listeners do not depend on position, so they are set once per inflated row;
            // the position tag below is refreshed on every bind.
            holder.parentLayout.setOnClickListener(TopTracksAdapter.this);
            holder.parentLayout.setOnLongClickListener(actionLongClickListener);

            vi.setTag(holder);
        } else {
            holder = (ViewHolder) vi.getTag();
        }

        holder.parentLayout.setTag(position);

        // The tag is refreshed each bind because recycled rows move between positions.
        holder.actionButton.setOnClickListener(actionClickListener);
        holder.actionButton.setVisibility(hideActions ? View.GONE : View.VISIBLE);
        holder.actionButton.setTag(position);

        holder.trackNameText.setText(getItem(position).getTrackInfo().getTrackName());

        if (showArtistOnly) {
            holder.artistNameText.setText(getItem(position).getTrackInfo().getAlbumName());
        } else {
            holder.artistNameText.setText(getItem(position).getTrackInfo().getArtistName());
            holder.albumNameText.setText(getItem(position).getTrackInfo().getAlbumName());
        }

        ComponentLookup.getComponent(activity).load(getItem(position).getTrackInfo().getImageUrl()).transition(com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions.withCrossFade()).apply(imageOptions).into(holder.trackImage);

        // The download icon and text colours come from the track's download info through the base
        // class.
        updateDownloadIcon(vi, getItem(position).getDownloadInfo());
        setTextColors(holder.trackNameText, holder.artistNameText, holder.albumNameText, getItem(position).getDownloadInfo());

        // Rank text is only made visible here, never hidden, so outside BrowseMusicActivity it
        // keeps the layout's visibility; the rank shown is position plus two, so the first row
        // reads 2.
        if (activity instanceof BrowseMusicActivity) {
            holder.trackRankText.setVisibility(View.VISIBLE);
        }
        holder.trackRankText.setText(String.valueOf(position + 2));

        holder.radioButton.setVisibility(!hideActions ? View.GONE : View.VISIBLE);

        return vi;
    }
    //--------------------------------------------------
    // ACTION BUTTON LISTENERS
    //--------------------------------------------------

    private View.OnClickListener actionClickListener = view -> {
        // Offline mode combined with a track not stored offline gives a toast and no menu;
        // otherwise the selection goes through TrackClickForwarder.
        if (view == null) return;

        try {
            int pos = (int) view.getTag();
            final TrackModel model = getItem(pos);

            if (BaseTrackAdapter.settings.isOffline() == true && model.getDownloadInfo().getIsOffline() == 0 ) {
                CustomToastFactory.createCustomToast(activity, activity.getString(R.string.trackNotAvailableInOfflineMode),
                        Toast.LENGTH_SHORT).show();
                return;
            }
            MenuDisplay<TrackModel> menuContextMenu = new BottomSheetMenu(view.getContext(), new ContextMenuBuilder(1).buildMenu(getItem(pos)), getItem(pos));
            menuContextMenu.setListener(new TrackClickForwarder(TopTracksAdapter.this));
            menuContextMenu.show(pos, model);

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    };

    private View.OnLongClickListener actionLongClickListener = view -> {
        // Returns true only when the menu is shown; false leaves the long press unconsumed, so the
        // row's click listener can still fire on release.
        if (view == null) return false;
        try {
            int pos = (int) view.getTag();
            final TrackModel model = getItem(pos);

            if (BaseTrackAdapter.settings.isOffline() == true && model.getDownloadInfo().getIsOffline() == 0 ) {
                CustomToastFactory.createCustomToast(activity, activity.getString(R.string.trackNotAvailableInOfflineMode),
                        Toast.LENGTH_SHORT).show();
                return false;
            }

            MenuDisplay<TrackModel> menuContextMenu = new BottomSheetMenu(view.getContext(), new ContextMenuBuilder(1).buildMenu(getItem(pos)), getItem(pos));
            menuContextMenu.setListener(menuEvent -> onMenuItemClick(menuEvent));
            menuContextMenu.show(pos, model);
            return true;
        } catch (Exception ex) {
            ex.printStackTrace();
            return false;
        }
    };
    //--------------------------------------------------
    @Override
    public void onClick(View v) {
        // Only the row layout's id is handled; clicks from other views are ignored.
        int viewId = v.getId();

        switch (viewId) {
            case R.id.i_home_top_tracks_parent:
                onOfflineClick(v);
                break;
        }
    }
    //--------------------------------------------------
}
