/*
 * Shows playlists as album cards with cover art, a name and a track-count line, and reacts to two
 * taps per card: the cover opens the playlist and the more button opens a bottom-sheet menu to
 * fan, unfan or share it. Each row finds its playlist through position tags set on every bind, and
 * the shared click listeners read those tags back through getItem. refreshOfflineInfo copies
 * offline track counts from the data layer into the models, and the cover listener reads those
 * counts to block playlists that have no local tracks while offline.
 */
package app.ui.adapter;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.fendavex.music.R;
import com.fendavex.music.activities.masterbase.PostLogedInActivity;
import com.fendavex.music.common.CustomToastFactory;
import com.fendavex.music.common.ComponentLookup;
import com.fendavex.music.common.ImageRequestBuilder;
import com.fendavex.music.common.NavigationHelper;
import com.fendavex.music.common.images.ArtworkDefaults;
import com.fendavex.music.common.library.PlaylistActions;
import com.fendavex.music.common.menu.BottomSheetMenu;
import com.fendavex.music.common.menu.MenuDisplay;
import com.fendavex.music.common.menu.MenuEvent;
import com.fendavex.music.common.menu.OnMenuClickListener;
import com.fendavex.music.common.menu.PlaylistAction;
import com.fendavex.music.common.menu.PlaylistMenuBuilder;
import com.fendavex.music.common.share.ShareLinks;
import com.fendavex.music.controls.images.CircleImageView;
import com.fendavex.music.controls.typeface.TypefacedTextView;
import com.music.shared.ApplicationContextFactory;
import com.music.shared.Utils.PlaylistUtils;
import com.music.shared.dal.IMusicDataDal;
import com.music.shared.ioc.Factory;
import com.music.shared.model.application.AlbumModel;
import com.music.shared.model.application.PlaylistModel;
import com.music.shared.model.application.PlaylistOfflineInfo;
import com.music.shared.settings.IUserSettings;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;

import java.util.List;

public class AlbumAdapter2 extends TypedBaseAdapter<AlbumModel> {
    /**
     * The adapter keeps this list by reference; fan changes and offline counts change its models
     * in place, then call notifyDataSetChanged.
     */
    private List<PlaylistModel> playlists;
    private Activity activity;
    private LayoutInflater inflater;
    /**
     * One set of Glide options serves every cover: no animation, the playlist placeholder while
     * loading, and disk caching of the source data.
     */
    private RequestOptions glideOptions;

    /**
     * Keeps the row's child views in the row tag, so rebinding a recycled row skips the
     * findViewById lookups.
     */
    private static class AlbumViewHolder {
        private ImageView coverImage;
        private CircleImageView radioButton;
        private LinearLayout infoLayout;
        private TypefacedTextView nameView;
        private TypefacedTextView artistView;

        private ImageButton moreButton;
    }

    public AlbumAdapter2(Activity act, List<PlaylistModel> items) {
        activity = act;
        playlists = items;

        inflater = (LayoutInflater) activity
                .getSystemService(Activity.LAYOUT_INFLATER_SERVICE);

        glideOptions = new RequestOptions()
                .dontAnimate()
                .placeholder(ArtworkDefaults.getPlaylistPlaceholder(activity, false))
                .diskCacheStrategy(DiskCacheStrategy.DATA);
    }

    @Override
    public int getCount() {
        if (playlists != null) {
            return playlists.size();
        }

        return 0;
    }

    @Override
    public PlaylistModel getItem(int position) {
        if (playlists != null) {
            return playlists.get(position);
        }

        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    // update offline count information for all objects
    public void refreshOfflineInfo() {
        // Failures for a single playlist are caught inside the loop, so that model keeps its old
        // counts and the rest still update; the outer catch covers failing to get the data layer.
        try {
            IMusicDataDal dalInstance = Factory.getInstance(IMusicDataDal.class);


            if (playlists != null && playlists.size() > 0) {
                for (PlaylistModel plModel : playlists) {
                    try {
                        PlaylistOfflineInfo offStats = dalInstance.getPlaylistOfflineInfo(plModel.getPlaylistInfo().getPlaylistId());
                        plModel.setNumberOfOfflineTracks(offStats.getNumberOfOfflineTracks());
                        plModel.setNumberOfOfflineRequestedTracks(offStats.getNumberOfOfflineRequestedTracks());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // The redraw happens only when at least one playlist exists, and only after every
                // count has been copied.
                notifyDataSetChanged();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        PlaylistModel item = getItem(position);
        AlbumViewHolder viewHolder = null;
        View result = null;

        if (convertView == null) {
            result = inflater.inflate(R.layout.i_related_album_view, null);

            viewHolder = new AlbumViewHolder();
            viewHolder.coverImage = (ImageView) result
                    .findViewById(R.id.imgAlbumCover);
            viewHolder.radioButton = (CircleImageView) result
                    .findViewById(R.id.imgRadioBtn);
            viewHolder.infoLayout = (LinearLayout) result
                    .findViewById(R.id.albumInfoLayout);
            viewHolder.nameView = (TypefacedTextView) result
                    .findViewById(R.id.txtAlbumItemName);
            viewHolder.artistView = (TypefacedTextView) result
                    .findViewById(R.id.txtAlbumArtistName);

            viewHolder.moreButton = (ImageButton) result.findViewById(R.id.ctxMore);
            // These listeners are attached once at inflation and shared by all rows; they find
            // their row through the position tags below, which are rewritten on each bind so a
            // recycled view reports its current position.
            viewHolder.coverImage.setOnClickListener(recommendClickListener);
            viewHolder.moreButton.setOnClickListener(menuClickListener);
            result.setTag(viewHolder);
        } else {
            result = convertView;
            viewHolder = (AlbumViewHolder) convertView.getTag();
        }

        // Example: a count of 1 gives "1 " + the singular track string + " - " + the duration from
        // PlaylistUtils.formatDuration; any other count, 0 included, takes the plural string.
        String artistInfo = String.valueOf(item.getPlaylistInfo().getItemCount()) + " "
                + (item.getPlaylistInfo().getItemCount() == 1 ? activity
                .getString(R.string.trackSingular) : activity
                .getString(R.string.trackPlural))
                + " - "
                + String.valueOf(PlaylistUtils.formatDuration(item
                .getPlaylistInfo().getDuration()));

        viewHolder.nameView.setText(item.getPlaylistInfo().getName());
        viewHolder.artistView.setText(artistInfo);

        viewHolder.coverImage.setTag(position);

        // Loads the playlist photo URL with the shared options and a cross-fade transition into
        // this row's cover view.
        final ImageRequestBuilder<Drawable> request = ComponentLookup.getComponent(activity).load(item.getPlaylistInfo().getPhotoUrl()).apply(glideOptions);
        request.transition(DrawableTransitionOptions.withCrossFade()).into(viewHolder.coverImage);

        viewHolder.moreButton.setTag(position);
        viewHolder.infoLayout.setTag(position);

        return result;
    }


    private View.OnClickListener recommendClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            try {
                if (view == null) {
                    Log.e("Recommended button", "is null");
                    return;
                } else {
                    Log.e("Recommended button", "is not null");
                }

                // The position tag comes from getView, and the playlist is looked up in the
                // current list when the tap happens.
                int index = (Integer) view.getTag();
                PlaylistModel playlist = getItem(index);

                // when the flag is set, only allow opening playlists that
                // have local tracks
                if (Factory.getInstance(IUserSettings.class).isOffline()
                    && playlist.getNumberOfOfflineTracks() == 0) {
                    CustomToastFactory.createCustomToast(
                        activity,
                        Factory.getInstance(ApplicationContextFactory.class).appContext
                            .getString(R.string.recommendedPlaylistNotAvailableInOfflineMode),
                        Toast.LENGTH_LONG).show();
                    return;
                }

                NavigationHelper.startPlaylistFromModel(activity, playlist, true);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * The menu item id is used as an index into PlaylistAction.values(), so ids from
     * PlaylistMenuBuilder must equal the enum ordinals; an id outside that range throws here.
     */
    private OnMenuClickListener playlistActionListener = new OnMenuClickListener() {
        @Override
        public void Click(MenuEvent event) {
            PlaylistModel albModel = (PlaylistModel) event.getItem();
            String actionText = "";

            int actionID = event.getSelectedMenuItem().getItemId();

            switch (PlaylistAction.values()[actionID]) {
                case Fan:
                    // A temporary session gets the activity's temp-user dialog and nothing is
                    // fanned; this cast requires the host activity to be a PostLogedInActivity.
                    if (Factory.getInstance(IUserSettings.class).getSecureSession().isTemporary()) {
                        ((PostLogedInActivity) activity).getTempUserDialog().show();
                        return;
                    }

                    new PlaylistActions().fanPlaylist(albModel);
                    // The local fanned flag is set right after the request, so the list redraws
                    // with the new state without reloading.
                    albModel.getPlaylistInfo().setFanned(true);
                    notifyDataSetChanged();
                    actionText = " " + activity.getString(R.string.addedToPlaylistMsg);
                    CustomToastFactory.createCustomToast(activity,
                            albModel.getPlaylistInfo().getName() + actionText, Toast.LENGTH_SHORT).show();
                    break;
                case UnFan:
                    new PlaylistActions().unfanPlaylist(albModel.getPlaylistInfo().getPlaylistId());
                    albModel.getPlaylistInfo().setFanned(false);
                    notifyDataSetChanged();
                    actionText = " " + activity.getString(R.string.removedFromPlaylist);
                    CustomToastFactory.createCustomToast(activity,
                            albModel.getPlaylistInfo().getName() + actionText, Toast.LENGTH_SHORT).show();
                    break;
                case Share:
                    PostLogedInActivity postLogedInActivity = (PostLogedInActivity) activity;

                    if( null != postLogedInActivity) {
                        // Example: the share text is the listening string, the playlist name in
                        // single quotes, two spaces, then the link built from the playlist id.
                        postLogedInActivity.onShare(String.format("%s '%s'  %s",
                                activity.getString(R.string.listening_to_playlist),
                                albModel.getPlaylistInfo().getName(),
                                ShareLinks.playlistLink(albModel.getPlaylistInfo().getPlaylistId().toString())));
                    }
                    break;
            }

        }
    };

    private View.OnClickListener menuClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            try {
                // A view with no position tag is ignored.
                if (view == null || view.getTag() == null) {
                    return;
                }

                int index = (Integer) view.getTag();
                PlaylistModel playlist = getItem(index);

                if (playlist == null)
                    return;

                // create and set selection listener
                MenuDisplay menu = new BottomSheetMenu<PlaylistModel>(activity, new PlaylistMenuBuilder().getPlaylistMenuItems(playlist), playlist);
                menu.setListener(playlistActionListener);
                menu.show(index, playlist);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
}
