/*
 * Binds playlist tracks to rows of a DragSortListView and switches each row between two layouts
 * with setOfflineMode: with the flag set, rows show remove and drag handles, and otherwise they
 * show artwork, play on tap and open a bottom-sheet track menu. Row listeners read the row
 * position back from view tags set in getView. Menu choices run from the row listeners into
 * menuActionListener, then onMenuItemClick, and then the base class. A drop goes through
 * moveTrack, which renumbers playlistPosition on the shared tracks list, sorts it and saves it
 * through musicDal. A removal edits the same list and notifies the listener.
 */
package app.ui.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.fendavex.music.R;
import com.fendavex.music.activities.masterbase.IBaseFragmentListener;
import com.fendavex.music.activities.masterbase.PostLogedInActivity;
import com.fendavex.music.activities.playlist_section.IOnMediaItemActionListener;
import com.fendavex.music.common.ComponentLookup;
import com.fendavex.music.common.CustomToastFactory;
import com.fendavex.music.common.images.ArtworkDefaults;
import com.fendavex.music.common.library.PlaylistActions;
import com.fendavex.music.common.menu.BottomSheetMenu;
import com.fendavex.music.common.menu.ContextMenuBuilder;
import com.fendavex.music.common.menu.MenuDisplay;
import com.fendavex.music.common.menu.MenuEvent;
import com.fendavex.music.common.menu.OnMenuClickListener;
import com.fendavex.music.common.menu.TrackAction;
import com.fendavex.music.controls.typeface.TypefacedTextView;
import com.mobeta.android.dslv.DragSortListView;
import com.music.shared.Utils.TimeUtils;
import com.music.shared.model.DownloadDTO;
import com.music.shared.model.PlaylistOfflineAction;
import com.music.shared.model.application.PlaylistModel;
import com.music.shared.model.application.TrackModel;
import com.music.shared.model.application.radio.RadioSeedType;

import app.ui.pager.BaseTrackAdapter;
import com.bumptech.glide.request.RequestOptions;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class PlaylistTrackAdapter extends BaseTrackAdapter implements DragSortListView.DragSortListener, DragSortListView.DragScrollProfile {

    /**
     * Built once and shared by every online row: no animation, a placeholder while loading, and
     * Glide's DATA disk cache, which keeps the fetched source data rather than decoded images.
     */
    private RequestOptions imageOptions;
    private IOnMediaItemActionListener listener;
    private PlaylistModel playlistModel;
    /**
     * Read by getView, the click guards and updateDownloadIcon, so changing it needs
     * setOfflineMode to trigger a rebind.
     */
    private boolean offlineMode;

    public PlaylistTrackAdapter(PostLogedInActivity activity, IOnMediaItemActionListener listener, PlaylistModel playlistModel, List<TrackModel> trackList, boolean isOfflineMode) {
        super(activity, trackList, (IBaseFragmentListener) listener);
        this.playlistModel = playlistModel;
        // Runs before listener is assigned, so the notifyDataSetChanged inside it must not depend
        // on listener.
        setOfflineMode(isOfflineMode);
        this.listener = listener;
        imageOptions = new RequestOptions()
                .dontAnimate()
                .placeholder(ArtworkDefaults.getTrackPlaceholder(this.activity))
                .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.DATA);
    }

    @Override
    public void drag(int startPosition, int endPosition) {
    }

    /**
     * ListView recycles a convertView only within the same type, so a row built in one mode is
     * never reused to bind a row in the other.
     */
    @Override
    public int getItemViewType(int position) {
        return isOfflineMode() ? 1 : 0;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    /**
     * Called by DragSortListView with 0-based list indices once the user releases a dragged row.
     */
    @Override
    public void drop(int from, int to) {
        if (to == from)
            return;
        if (tracks == null)
            return;
        // Stops only when from is past the list size, so any other from goes on to moveTrack.
        if (tracks.size() < from)
            return;
        try {
            // moveTrack logs and swallows its own exceptions, so the list is redrawn even when
            // persisting fails.
            moveTrack(from, to);
            notifyDataSetChanged();
        } catch (Exception ex) {
            logger.error("drop", ex);
        }
    }

    /**
     * Maps the drag position w near the list edge to a scroll speed, where a larger w gives a
     * faster scroll.
     */
    @Override
    public float getSpeed(float w, long t) {
        if (w > 0.95f) {
            // Traverse all views in a millisecond
            return ((float) getCount()) / 0.001f;
        } else if (w > 0.85f) {
            // For example, w = 0.9 gives 45.
            return 50.0f * w;
        } else if (w > 0.85f) {
            return 30.0f * w;
        } else if (w > 0.8f) {
            // For example, w = 0.82 gives 16.4.
            return 20.0f * w;
        } else {
            // For example, w = 0.5 gives 5.
            return 10.0f * w;
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        PlaylistTrackAdapter.ViewHolder holder = null;
        // A new row stores its looked-up child views in a ViewHolder tag, so a recycled row skips
        // the findViewById calls.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.i_track, null);
            holder = new PlaylistTrackAdapter.ViewHolder();
            holder.infoLayout = (LinearLayout) convertView.findViewById(R.id.info);
            holder.trackImage = (ImageView) convertView.findViewById(R.id.trackImage);
            holder.removeButton = (ImageView) convertView.findViewById(R.id.remove);
            holder.dragHandle = (ImageView) convertView.findViewById(R.id.drag);
            holder.trackName = (TypefacedTextView) convertView.findViewById(R.id.trackName);
            holder.artistName = (TypefacedTextView) convertView.findViewById(R.id.artistName);
            holder.actionButton = (ImageButton) convertView.findViewById(R.id.actionBttn);

            convertView.setTag(holder);
        } else {
            holder = (PlaylistTrackAdapter.ViewHolder) convertView.getTag();
        }

        // Stores the position on the views the shared listeners receive, because one listener
        // instance serves every row and reads the position back with getTag.
        holder.infoLayout.setTag(position);
        holder.actionButton.setTag(position);
        if (this.isOfflineMode()) {
            holder.removeButton.setVisibility(View.VISIBLE);
            holder.dragHandle.setVisibility(View.VISIBLE);
            holder.actionButton.setVisibility(View.GONE);
            holder.trackImage.setVisibility(View.GONE);
        } else {
            holder.infoLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Guards against a row bound in the other mode being tapped after
                    // setOfflineMode(true) and before the list rebinds.
                    if (isOfflineMode()) return;
                    listener.onTrackPlay((int) v.getTag());
                }
            });

            holder.infoLayout.setOnLongClickListener(itemLongClickListener);
            holder.actionButton.setOnClickListener(itemClickListener);

            // Artwork loads only in this branch, because the image view is hidden in the other
            // mode.
            ComponentLookup.getComponent(activity).load(getItem(position).getTrackInfo().getImageUrl())
                    .apply(imageOptions)
                    .transition(com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions.withCrossFade())
                    .into(holder.trackImage);


            holder.trackImage.setVisibility(View.VISIBLE);
            holder.actionButton.setVisibility(View.VISIBLE);
            holder.removeButton.setVisibility(View.GONE);
            holder.dragHandle.setVisibility(View.GONE);
        }

        // Joins artist and album with the dot_symbol string and a space on each side.
        holder.artistName.setText(getItem(position).getTrackInfo().getArtistName() + " " + activity.getString(R.string.dot_symbol) + " " + getItem(position).getTrackInfo().getAlbumName());

        holder.trackName.setText(getItem(position).getTrackInfo().getTrackName());

        // Runs after the visibility changes so the download indicator state overrides them for
        // this track.
        updateDownloadIcon(convertView, getItem(position).getDownloadInfo());
        setTextColors(holder.trackName, holder.artistName, null, getItem(position).getDownloadInfo());

        final int itemBackgroundResource = offlineMode ? R.drawable.item_und_white : R.drawable.list_container;
        holder.infoLayout.setBackgroundResource(itemBackgroundResource);
        return convertView;
    }

    /**
     * Takes a 0-based position from the remove control or from the listener.
     */
    @Override
    public void remove(int position) {
        if (tracks == null)
            return;
        if (tracks.size() < position)
            return;
        try {
            TrackModel track = getItem(position);
            // Removes the track object itself, so the remaining tracks keep their old
            // playlistPosition values.
            tracks.remove(track);
            // Only for a playlist of model type 0 are the remaining tracks, not the removed one,
            // passed to removeTracksFromPlaylist.
            if (playlistModel != null && playlistModel.getPlaylistModelType() == 0)
                new PlaylistActions().removeTracksFromPlaylist(playlistModel.getPlaylistInfo().getPlaylistId(), tracks);
            notifyDataSetChanged();
            // Lets the owner refresh anything that depends on the track count after the list has
            // shrunk.
            listener.updateAfterRemove();
        } catch (Exception ex) {
            logger.error("Remove", ex);
        }
    }

    /**
     * Orders tracks ascending by playlistPosition; equal positions, or an exception while reading
     * them, compare as 0 and keep their relative order, since Collections.sort is stable.
     */
    private Comparator<TrackModel> trackOrderComparator = new Comparator<TrackModel>() {
        @Override
        public int compare(TrackModel t1, TrackModel t2) {
            int retValue = 0;
            try {
                if (t1.getPlaylistPosition() > t2.getPlaylistPosition())
                    retValue = 1;
                else if (t1.getPlaylistPosition() < t2.getPlaylistPosition())
                    retValue = -1;
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return retValue;
        }
    };

    private boolean isOfflineMode() {
        return offlineMode;
    }

    public void setOfflineMode(boolean offlineMode) {
        this.offlineMode = offlineMode;
        // Rebinds every visible row so the chosen layout, listeners and background follow the new
        // flag.
        notifyDataSetChanged();
    }

    /**
     * Empties the shared list in place, so the base class and any other holder of the same list
     * see it empty.
     */
    public void clearTracks() {
        try {
            if (tracks != null) {
                tracks.clear();
                notifyDataSetChanged();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * In the flag's mode, hides the download icon and zeroes the progress bar, showing only a
     * marker when getIsOffline() is 1; otherwise the base class decides.
     */
    @Override
    public void updateDownloadIcon(View parentView, DownloadDTO download) {
        try {
            if (isOfflineMode()) {
                View icon = parentView.findViewById(R.id.downloadIcon);
                icon.setVisibility(View.GONE);
                ProgressBar progressBar = (ProgressBar) parentView.findViewById(R.id.downloadProgressBar);
                progressBar.setProgress(0);
                View isDownloadedMarker = parentView.findViewById(R.id.isDownloadedMarker);
                isDownloadedMarker.setVisibility(download.getIsOffline() == 1 ? View.VISIBLE : View.GONE);
            } else {
                super.updateDownloadIcon(parentView, download);
            }
        } catch (Exception ex) {
            // Any exception, such as a missing view or a null download, is printed and leaves the
            // row as it was.
            ex.printStackTrace();
        }
    }

    /**
     * Handles the two actions specific to this adapter, then passes every event to the base class
     * as well.
     */
    @Override
    public void onMenuItemClick(MenuEvent event) {
        try {
            int selectedMenuItem = event.getSelectedMenuItem().getItemId();
            // The menu item id is used as the TrackAction ordinal, so an id outside the enum
            // throws, is printed, and still reaches the base call below.
            switch (TrackAction.values()[selectedMenuItem]) {
                case UndoOffline:
                    // UndoOffline removes the row only for a playlist of model type 3; for other
                    // types only the base class acts.
                    if (playlistModel.getPlaylistModelType() == 3)
                        listener.removeTrack(event.getPosition());
                    break;
                case GetOffline:
                    listener.onGetOffline();
                    break;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        super.onMenuItemClick(event);
    }

    /**
     * Opens the track menu from the action button, using the position stored in its tag by
     * getView.
     */
    private View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try {
                if (isOfflineMode()) return;
                if (v == null)
                    return;
                int pos = (int) v.getTag();
                TrackModel track = getItem(pos);
                // When settings report offline and this track is not downloaded (getIsOffline() is
                // 0), a toast is shown instead of the menu.
                if (settings.isOffline() && track.getDownloadInfo().getIsOffline() == 0) {
                    CustomToastFactory.createCustomToast(activity, activity.getString(R.string.trackNotAvailableInOfflineMode), Toast.LENGTH_SHORT).show();
                    return;
                }
                // The second builder argument is true only when the playlist owner id equals the
                // current user id, and menuActionListener receives the selection.
                MenuDisplay trackMenu = new BottomSheetMenu<>(v.getContext(), new ContextMenuBuilder(4, playlistModel.getPlaylistInfo().getOwnerId().equals(settings.getUserId()), false, playlistModel.getPlaylistModelType()).buildMenu(track), track);
                trackMenu.setListener(menuActionListener);
                trackMenu.show(pos, track);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    };

    /**
     * Long-press counterpart of itemClickListener, attached to the info area and building the same
     * menu.
     */
    private View.OnLongClickListener itemLongClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            try {
                if (isOfflineMode()) return false;
                if (v == null)
                    return false;
                int pos = (int) v.getTag();
                TrackModel track = getItem(pos);
                if (settings.isOffline() && track.getDownloadInfo().getIsOffline() == 0) {
                    CustomToastFactory.createCustomToast(activity, activity.getString(R.string.trackNotAvailableInOfflineMode), Toast.LENGTH_SHORT).show();
                    return false;
                }
                MenuDisplay trackMenu = new BottomSheetMenu<>(v.getContext(), new ContextMenuBuilder(4, playlistModel.getPlaylistInfo().getOwnerId().equals(settings.getUserId()), false, playlistModel.getPlaylistModelType()).buildMenu(track), track);
                trackMenu.setListener(menuActionListener);
                trackMenu.show(pos, track);
                // Returning true consumes the long press only when a menu is shown; every early
                // exit returns false so the event carries on.
                return true;
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            return false;
        }
    };

    /**
     * First stop for a bottom-sheet selection; position and item come from the values passed to
     * show.
     */
    private OnMenuClickListener menuActionListener = new OnMenuClickListener() {
        @Override
        public void Click(MenuEvent event) {
            try {
                int position = event.getPosition();
                TrackModel track = (TrackModel) event.getItem();


                int selectedMenuItem = event.getSelectedMenuItem().getItemId();
                switch (TrackAction.values()[selectedMenuItem]) {
                    case StartRadio:
                        ((IBaseFragmentListener) listener).onStartRadio(RadioSeedType.Track.name(), String.valueOf(track.getTrackInfo().getTrackId()));
                        break;
                    case DeleteFromPlaylist:
                        // Delegates deletion to the owner, which can call remove on this adapter.
                        listener.removeTrack(position);
                        break;
                    default:
                        // Other actions repeat the offline check because the track may have lost
                        // its downloaded state while the menu was open.
                        if (settings.isOffline() && track.getDownloadInfo().getIsOffline() == 0) {
                            CustomToastFactory.createCustomToast(activity, activity.getString(R.string.trackNotAvailableInOfflineMode), Toast.LENGTH_SHORT).show();
                            return;
                        }
                        onMenuItemClick(event);
                        break;
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    };

    /**
     * Caches one row's child views; it is stored as the row's tag in getView.
     */
    private static class ViewHolder {
        private LinearLayout infoLayout;
        private ImageView trackImage;
        private ImageView removeButton;
        private ImageView dragHandle;
        private TypefacedTextView trackName;
        private TypefacedTextView artistName;
        private ImageButton actionButton;
    }

    /**
     * Renumbers playlistPosition for a drag from from to to (0-based indices), reorders the list
     * to match, and saves the new order.
     */
    private void moveTrack(int from, int to) {
        Object lock = "REGION";
        try {
            synchronized (lock) {
                if (tracks == null)
                    return;
                // playlist positions are 1-based
                from++;
                // The shift assumes each track's playlistPosition equals its list index plus one;
                // otherwise no track matches from and only the neighbours move.
                to++;
                if (to == from)
                    return;
                logger.debug("before");
                // Moving down, the dragged track takes position to and tracks in (from, to] step
                // back by one: indices 0 to 2 turn positions 1, 2, 3, 4 into 3, 1, 2, 4.
                if (to > from) {
                    for (TrackModel track : tracks) {
                        int oldPos = track.getPlaylistPosition();
                        logger.debug("before track " + oldPos + " " + track.getTrackInfo().getTrackName());
                        if (oldPos == from) {
                            track.setPlaylistPosition(to);
                            logger.debug("after track " + oldPos + " " + track.getTrackInfo().getTrackName());
                        } else if (oldPos > from && oldPos <= to) {
                            track.setPlaylistPosition(oldPos - 1);
                            logger.debug("after track " + oldPos + " " + track.getTrackInfo().getTrackName());
                        } else {
                            track.setPlaylistPosition(oldPos);
                        }
                    }
                } else {
                    // Moving up, tracks in [to, from) step forward by one: indices 3 to 1 turn
                    // positions 1, 2, 3, 4 into 1, 3, 4, 2.
                    for (TrackModel track : tracks) {
                        int oldPos = track.getPlaylistPosition();
                        logger.debug("before track " + oldPos + " " + track.getTrackInfo().getTrackName());
                        if (oldPos == from) {
                            track.setPlaylistPosition(to);
                            logger.debug("after track " + oldPos + " " + track.getTrackInfo().getTrackName());
                        } else if (oldPos < from && oldPos >= to) {
                            track.setPlaylistPosition(oldPos + 1);
                            logger.debug("after track " + oldPos + " " + track.getTrackInfo().getTrackName());
                        } else {
                            track.setPlaylistPosition(oldPos);
                        }
                    }
                }
                logger.debug("after");
                // Sorting makes list order follow the new positions, so getItem(i) again returns
                // the track at position i + 1.
                Collections.sort(tracks, trackOrderComparator);
                // Persists the reordered list under this playlist's id.
                musicDal.setPlaylistTracks(playlistModel.getPlaylistInfo().getPlaylistId(), tracks);
                // Records an "update" action stamped with the current time for this playlist,
                // alongside the saved order.
                PlaylistOfflineAction action = new PlaylistOfflineAction();
                action.setPlaylistId(playlistModel.getPlaylistInfo().getPlaylistId());
                action.setStatus("update");
                action.setWhen(TimeUtils.getCurrentTime());
                musicDal.saveOfflineAction(playlistModel.getPlaylistInfo().getPlaylistId(), action);
                logger.debug("after refreshing");
            }
        } catch (Exception ex) {
            // Any failure, including a null playlistModel, is logged here, and drop still redraws
            // the list.
            logger.error("ReorderItemInPlaylist ", ex);
        }
    }
}
