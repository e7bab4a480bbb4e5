/*
 * Binds a list of playlist models to rows that show each playlist's name, item count, artwork, and
 * a marker when all its tracks are offline. Every bind writes the row's position into the tags of
 * its info area and action button, and the click handlers read it back to find the playlist. A tap
 * on the info area opens the playlist. The action button or a long press opens a menu, and
 * menuClickListener handles the choice to fan, unfan or share the playlist. Offline mode, read
 * from the user settings, blocks the menu and blocks opening playlists that have no offline
 * tracks.
 */
package app.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fendavex.music.R;
import com.fendavex.music.activities.masterbase.PostLogedInActivity;
import com.fendavex.music.common.ComponentLookup;
import com.fendavex.music.common.CustomToastFactory;
import com.fendavex.music.common.NavigationHelper;
import com.fendavex.music.common.images.ArtworkDefaults;
import com.fendavex.music.common.library.PlaylistActions;
import com.fendavex.music.common.menu.BottomSheetMenu;
import com.fendavex.music.common.menu.DialogMenu;
import com.fendavex.music.common.menu.MenuDisplay;
import com.fendavex.music.common.menu.MenuEvent;
import com.fendavex.music.common.menu.OnMenuClickListener;
import com.fendavex.music.common.menu.PlaylistAction;
import com.fendavex.music.common.menu.PlaylistMenuBuilder;
import com.fendavex.music.common.share.ShareLinks;
import com.music.shared.ApplicationContextFactory;
import com.music.shared.ioc.Factory;
import com.music.shared.model.application.PlaylistModel;
import com.music.shared.settings.IUserSettings;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;

import java.util.List;

public class PlaylistAdapter3 extends TypedBaseAdapter<PlaylistModel> implements View.OnClickListener {

    /**
     * Used for inflation, string lookup and the image loader, and cast to PostLogedInActivity for
     * the temporary-user dialog and sharing.
     */
    private Activity activity;
    private LayoutInflater inflater;
    /**
     * Assigned as given rather than copied, and getCount and getItem read it directly, so it must
     * not be null.
     */
    private List<PlaylistModel> playlists;

    /**
     * Caches a row's child views so that recycled rows skip findViewById; it is stored as the row
     * view's tag.
     */
    private static class ViewHolder {
        ImageView imageView;
        ImageView downloadedMarker;
        TextView nameView;
        TextView songsCountView;
        ImageButton actionButton;
        LinearLayout infoLayout;
    }

    /**
     * Built once and applied to every artwork load: no animation from the options, the track
     * placeholder while loading, and disk caching of the fetched source data.
     */
    private RequestOptions requestOptions;

    public PlaylistAdapter3(Activity activity, List<PlaylistModel> playlists) {
        super();
        this.inflater = ((LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE));
        this.playlists = playlists;
        this.activity = activity;
        this.requestOptions =
                new RequestOptions()
                        .dontAnimate()
                        .placeholder(ArtworkDefaults.getTrackPlaceholder(activity))
                        .diskCacheStrategy(DiskCacheStrategy.DATA);

    }

    @Override
    public int getCount() {
        return playlists.size();
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    /**
     * Field initializers run before the constructor body, so this is set even though it is
     * declared after the constructor.
     */
    private IUserSettings settings = Factory.get(IUserSettings.class);

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder;

        // A row is inflated and its holder filled only when no recycled view is given; the info
        // area gets its listeners here once because they do not depend on position.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.i_playlist_row, parent, false);
            holder = new ViewHolder();
            holder.songsCountView = convertView.findViewById(R.id.songsNumber);
            holder.actionButton = convertView.findViewById(R.id.actionBttn);
            holder.downloadedMarker = convertView.findViewById(R.id.isDownloadedMarker);
            holder.nameView = convertView.findViewById(R.id.playlistName);

            holder.imageView = convertView.findViewById(R.id.plalistImage);

            holder.infoLayout = convertView.findViewById(R.id.info);
            holder.infoLayout.setOnClickListener(this);
            holder.infoLayout.setOnLongClickListener(longClickListener);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Tags are rewritten on every bind because a recycled row can now stand for another
        // position; the handlers cast them back to int.
        holder.infoLayout.setTag(position);
        holder.actionButton.setOnClickListener(buttonClickListener);
        holder.actionButton.setTag(position);

        holder.nameView.setText(getItem(position).getPlaylistInfo().getName());
        holder.songsCountView.setText(String.valueOf(getItem(position).getPlaylistInfo().getItemCount()));

        // Loads the playlist's photo URL into the row image with the shared options and a
        // cross-fade, showing the placeholder until it arrives.
        ComponentLookup.getComponent(activity).load(getItem(position).getPlaylistInfo().getPhotoUrl())
                .apply(requestOptions)
                .transition(DrawableTransitionOptions.withCrossFade())
                .into(holder.imageView);

        // The marker shows only when the offline count equals the item count: 12 of 12 shows it,
        // 11 of 12 hides it, and an empty playlist, 0 of 0, also shows it.
        if (getItem(position).getNumberOfOfflineTracks() == getItem(position).getPlaylistInfo().getItemCount()) {
            holder.downloadedMarker.setVisibility(View.VISIBLE);
        } else {
            holder.downloadedMarker.setVisibility(View.GONE);
        }
         return convertView;
    }


    @Override
    public PlaylistModel getItem(int position) {
        return playlists.get(position);

    }

    @Override
    public void onClick(View v) {
        // Check if the v is the item that was clicked
        if (v.getId() == R.id.info) {
            // Any exception, such as a tag that is not an int, is printed and the tap does
            // nothing.
            try {
                // Get the position and call the method
                PlaylistModel playlistModel = this.getItem((int) v.getTag());

                    // In offline mode, a playlist with no offline tracks shows a long toast and
                    // does not open; one with at least one offline track opens.
                    if (Factory.get(IUserSettings.class).isOffline() &&
                            playlistModel.getNumberOfOfflineTracks() == 0) {

                        CustomToastFactory.createCustomToast(activity, Factory.get(ApplicationContextFactory.class).appContext.getString(R.string.recommendedPlaylistNotAvailableInOfflineMode), Toast.LENGTH_LONG).show();
                        return;
                    }

                NavigationHelper.startPlaylistFromModel(activity, playlistModel, true);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Shared by every row's action button; the button's tag carries the position.
     */
    private View.OnClickListener buttonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            showItemMenu(view);
        }
    };

    /**
     * Returns true so the long press is consumed and no ordinary click follows it.
     */
    private View.OnLongClickListener longClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View view) {
            showItemMenu(view);
            return true;
        }
    };

    /**
     * Finds the playlist from the view's position tag and shows its action menu; offline mode
     * shows a toast instead, and any exception is printed.
     */
    private void showItemMenu(View view) {
        if (view == null) {
            return;
        }

        try {
            int position = (int) view.getTag();
            final PlaylistModel playlistModel = this.getItem(position);

            if (settings.isOffline()) {
                CustomToastFactory.createCustomToast(activity, activity.getString(R.string.trackNotAvailableInOfflineMode), Toast.LENGTH_SHORT).show();
                return;
            }
            MenuDisplay menu;

            // Uses a bottom sheet on API level 14 and above and a plain dialog below it;
            // menuClickListener makes the same version check to pick which menu item to read from
            // the event.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                menu = new BottomSheetMenu<>(this.activity, new PlaylistMenuBuilder().getPlaylistMenuItems(playlistModel), playlistModel);
            }
            else {
                menu = new DialogMenu<>(this.activity, new PlaylistMenuBuilder().getPlaylistMenuItems(playlistModel));
            }

            menu.setListener(menuClickListener);
            // menuClickListener casts event.getItem() to PlaylistModel, so the model passed here
            // must be that type.
            menu.show(position, playlistModel);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Treats the chosen menu item's ID as an ordinal of PlaylistAction, so menu IDs must follow
     * the enum order; an ID outside the range throws and is not caught here.
     */
    private OnMenuClickListener menuClickListener = new OnMenuClickListener() {
        @Override
        public void Click(MenuEvent event) {
            PlaylistModel playlistModel = (PlaylistModel) event.getItem();
            MenuItem item = Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH ? event.getSelectedMenuItem() : event.getMenuItem();

            int itemId = item.getItemId();

            switch (PlaylistAction.values()[itemId]) {
                case Fan:
                    // A temporary session gets the temporary-user dialog instead of fanning; this
                    // needs the activity to be a PostLogedInActivity.
                    if (settings.getSecureSession().isTemporary()) {
                        ((PostLogedInActivity) activity).getTempUserDialog().show();
                        return;
                    }

                    new PlaylistActions().fanPlaylist(playlistModel);
                    // The local model is updated and the rows redrawn at once, so the change shows
                    // without reloading the list.
                    playlistModel.getPlaylistInfo().setFanned(true);
                    PlaylistAdapter3.this.notifyDataSetChanged();
                    CustomToastFactory.createCustomToast(activity, playlistModel.getPlaylistInfo().getName() + " " + activity.getString(R.string.addedToPlaylistMsg), Toast.LENGTH_SHORT).show();
                    break;
                case UnFan:
                    new PlaylistActions().unfanPlaylist(playlistModel.getPlaylistInfo().getPlaylistId());
                    playlistModel.getPlaylistInfo().setFanned(false);
                    PlaylistAdapter3.this.notifyDataSetChanged();
                    CustomToastFactory.createCustomToast(activity, playlistModel.getPlaylistInfo().getName() + " " + activity.getString(R.string.removedFromPlaylist), Toast.LENGTH_SHORT).show();
                    break;
                case Share:
                    // The shared text is the label, the playlist name in single quotes, then the
                    // playlist link built from its ID.
                    PostLogedInActivity logedActivity = (PostLogedInActivity) activity;
                    if (logedActivity != null) {
                        logedActivity.onShare(String.format("%s '%s' : %s",
                                activity.getString(R.string.listening_to_playlist),
                                playlistModel.getPlaylistInfo().getName(),
                                ShareLinks.playlistLink(playlistModel.getPlaylistInfo().getPlaylistId().toString())));
                    }
                    break;
                default:
                    // Any other PlaylistAction only shows a toast.
                    CustomToastFactory.createCustomToast(activity, "Not implemented", Toast.LENGTH_SHORT).show();
                    break;
            }

        }
    };
}
