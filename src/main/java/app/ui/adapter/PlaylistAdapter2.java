/*
 * Shows the user's playlists as rows in the add-to-playlist dialog, each with name, item count and
 * cover image. Tapping a row adds the held tracks to that playlist and tells the dialog through
 * onItemsAdded. A row's position is stored as the row view's tag, and the click listener reads it
 * back to find the playlist.
 */
package app.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.fendavex.music.R;
import com.fendavex.music.common.ComponentLookup;
import com.fendavex.music.common.images.ArtworkDefaults;
import com.fendavex.music.common.library.PlaylistActions;
import com.fendavex.music.controls.typeface.TypefacedTextView;
import com.fendavex.music.dialogs.Playlists.AddToPlaylistDialogFragment;
import com.music.shared.ioc.Factory;
import com.music.shared.logging.ILoggerFactory;
import com.music.shared.model.application.TrackModel;
import com.music.shared.model.service.library.MobilePlaylist;
import com.music.shared.settings.IUserSettings;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.List;

public class PlaylistAdapter2 extends TypedBaseAdapter<MobilePlaylist> {
    static {
        Factory.get(ILoggerFactory.class).createLogger(PlaylistAdapter2.class);
        Factory.get(IUserSettings.class);
    }

    private List<MobilePlaylist> playlists;
    private Activity activity;

    private LayoutInflater inflater;
    private List <TrackModel> tracks;
    private AddToPlaylistDialogFragment dialog;
    private RequestOptions imageOptions;

    public PlaylistAdapter2(Activity act, AddToPlaylistDialogFragment dialog,List<MobilePlaylist> lists, List<TrackModel> tracks) {
        // A null list becomes an empty one, so getCount returns 0 instead of throwing.
        this.playlists = (lists != null) ? lists : new ArrayList<MobilePlaylist>();
        // Every row tap adds this same track list to the chosen playlist.
        this.tracks = tracks;
        this.activity = act;
        this.dialog = dialog;
        this.imageOptions = new RequestOptions().dontAnimate().placeholder(ArtworkDefaults.getPlaylistPlaceholder(activity, true))
                .diskCacheStrategy(DiskCacheStrategy.DATA);
        this.inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Reads the tapped row's position tag, adds the tracks to that playlist by id and name, then
     * calls the dialog's onItemsAdded.
     */
    private View.OnClickListener addClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            if (v == null || v.getTag() == null) return;
            final int position = ((Integer) v.getTag()).intValue();
            MobilePlaylist selectedPlaylist = getItem(position);
            new PlaylistActions().addTracksToPlaylist(selectedPlaylist.getPlaylistId(),selectedPlaylist.getName(),tracks);
            dialog.onItemsAdded();
        }
    };

    @Override
    public int getCount() {
        return playlists.size();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MobilePlaylist pl = getItem(position);

        SoftReference<View> softConv;
        // The click listener is attached only when a row is inflated. Recycled rows keep it, and
        // the position tag below is updated on every call.
        if(convertView == null) {
            softConv = new SoftReference<>(inflater.inflate(R.layout.i_playlist_item, parent, false));
            convertView = softConv.get();
            convertView.setOnClickListener(addClickListener);
        }

        convertView.setTag(Integer.valueOf(position));

        // These markers, the more button and the play icon are hidden in this dialog on every
        // call, because recycled rows come from the same layout.
        convertView.findViewById(R.id.isDownloadedMarker).setVisibility(View.GONE);
        convertView.findViewById(R.id.plMore).setVisibility(View.GONE);
        convertView.findViewById(R.id.imgPlay).setVisibility(View.GONE);

        TypefacedTextView title = (TypefacedTextView)convertView.findViewById(R.id.playlistName);
        title.setText(pl.getName());

        TypefacedTextView count = (TypefacedTextView)convertView.findViewById(R.id.plInfoCount);
        TypefacedTextView label = (TypefacedTextView)convertView.findViewById(R.id.plInfoLabel);

        count.setVisibility(View.VISIBLE);
        label.setVisibility(View.VISIBLE);
        // The singular label is used only for a count of exactly 1. For example, 1 shows "1" with
        // the upper-cased singular word, and 0 or 5 use the plural word.
        String trackLabel = pl.getItemCount() == 1 ? activity.getString(R.string.trackSingular)
                : activity.getString(R.string.trackPlural);
        count.setText(String.valueOf(pl.getItemCount()));
        label.setText(trackLabel.toUpperCase());

        // The cover request uses the shared options, with their placeholder and DATA disk cache,
        // and loads into the row's imgCover view.
        ComponentLookup.getComponent(activity).load(pl.getPhotoUrl())
                .apply(imageOptions)
                .transition(DrawableTransitionOptions.withCrossFade())
                .into((ImageView)convertView.findViewById(R.id.imgCover));

        return convertView;
    }

    @Override
    public MobilePlaylist getItem(int position) {
        return playlists.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
}
