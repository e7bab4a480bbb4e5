/*
 * Shows the play queue in a drag-sort list, switching every row between a normal layout (artwork
 * plus menu button) and an edit layout (drag handle plus remove button). Drops and removals change
 * the queue through the bound playback service or a QueuePlayer, then refill the adapter's track
 * list from the queue player and redraw. Removing the last remaining track instead asks the queue
 * fragment to clear the queue. The editMode flag is shared by the layout choice, the click guards,
 * the text colours and the download icons, and setEditMode redraws every row. Row taps and menu
 * buttons open a bottom-sheet menu whose radio and queue-delete choices are handled here, with all
 * other choices passed to the base adapter.
 */
package app.ui.adapter;

import android.app.NotificationManager;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.fendavex.music.R;
import com.fendavex.music.activities.masterbase.PostLogedInActivity;
import com.fendavex.music.activities.queue_section.fragments.Queue;
import com.fendavex.music.common.ComponentLookup;
import com.fendavex.music.common.CustomToastFactory;
import com.fendavex.music.common.images.ArtworkDefaults;
import com.fendavex.music.common.menu.BottomSheetMenu;
import com.fendavex.music.common.menu.ContextMenuBuilder;
import com.fendavex.music.common.menu.MenuDisplay;
import com.fendavex.music.common.menu.MenuEvent;
import com.fendavex.music.common.menu.OnMenuClickListener;
import com.fendavex.music.common.menu.TrackAction;
import com.fendavex.music.controls.typeface.TypefacedTextView;
import com.mobeta.android.dslv.DragSortListView;
import com.music.shared.Utils.CurrentPlayedItem;
import com.music.shared.model.DownloadDTO;
import com.music.shared.model.IQueuePlayer;
import com.music.shared.model.application.TrackModel;
import com.music.shared.model.application.radio.RadioSeedType;
import com.music.shared.services.QueuePlayer;

import app.ui.pager.BaseTrackAdapter;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;

import java.util.List;

public class QueueTrackAdapter extends BaseTrackAdapter implements DragSortListView.DragSortListener, DragSortListView.DragScrollProfile {
    /**
     * Read at bind time and again inside every click handler, because listeners attached in normal
     * mode stay on recycled rows after switching to edit mode.
     */
    private boolean editMode;

    /**
     * Created once in the constructor and used to refill the track list and to find the currently
     * played queue position.
     */
    private IQueuePlayer queuePlayer;
    private Queue queueFragment;

    /**
     * Built once and reused for every row's artwork load, unlike the per-row options in the plain
     * track list.
     */
    private RequestOptions imageOptions;

    public QueueTrackAdapter(PostLogedInActivity activity, List<TrackModel> tracks, boolean editMode, Queue queueFragment) {
        super(activity, tracks, null);
        // Goes through setEditMode, so a data-set-changed notification fires here, before
        // queuePlayer and queueFragment are assigned.
        setEditMode(editMode);
        this.queuePlayer = new QueuePlayer();

        this.activity = activity;
        this.queueFragment = queueFragment;

        /* Prepare icons for all track image views */
        imageOptions = new RequestOptions().dontAnimate()
                .placeholder(ArtworkDefaults.getTrackPlaceholder(activity))
                .diskCacheStrategy(DiskCacheStrategy.DATA);
    }

    /**
     * Called by the drag-sort list when a dragged row is released; from and to are list positions,
     * and equal positions return before the queue or the service is touched.
     */
    @Override
    public void drop(int from, int to) {
        if (to == from)
            return;

        try {
            // The size check admits from equal to the size; any resulting failure is caught below.
            if (tracks != null && tracks.size() >= from) {
                /* Reorder track in the queue */
                if (activity != null && activity.getIsBound())
                    activity.getBoundService().prepareCurrentTrack();

                // The reorder runs on a new QueuePlayer, while the refill reads the field's
                // instance, so the rows show whatever queue that instance reports afterwards.
                QueuePlayer queuePlayer = new QueuePlayer();
                queuePlayer.reorderItemInQueue(from, to);
                tracks.clear();
                tracks.addAll(this.queuePlayer.getTracks());
                this.notifyDataSetChanged();
            }
        } catch (Exception e) {
            // Exceptions are logged and swallowed, so the list may already have been cleared when
            // one occurs.
            logger.error("drop", e);
        }
    }

    /**
     * Edit mode gives type 1 and normal mode type 0, so the list only recycles a row into the same
     * mode; getView still resets every visibility.
     */
    @Override
    public int getItemViewType(int position) {
        int result;
        if (isEditMode()) { /* 'In the edit mode' layout */
            result = 1;
        } else {            /* 'Not in the edit mode' layout */
            result = 0;
        }

        return result;
    }

    /**
     * Must cover every value getItemViewType can return, here 0 and 1.
     */
    @Override
    public int getViewTypeCount() {
        /* Return count of all layouts */
        return 2;
    }

    /**
     * Caches the child views of an inflated row so recycled rows skip the lookups.
     */
    private static class QueueViewHolder
    {
        private LinearLayout infoLayout;
        private ImageView trackImage;
        private ImageView dragHandle;
        private ImageView removeButton;

        private TypefacedTextView artistName;
        private TypefacedTextView trackName;
        private ImageButton actionButton;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        QueueViewHolder holder;
        if (convertView == null) {
            // Inflated without a parent, so the root's layout parameters are not resolved against
            // the list.
            convertView = inflater.inflate(R.layout.i_track_transparent, null);
            holder = new QueueViewHolder();
            holder.infoLayout = convertView.findViewById(R.id.info);
            holder.trackImage = convertView.findViewById(R.id.trackImage);
            holder.removeButton = convertView.findViewById(R.id.remove);
            holder.dragHandle = convertView.findViewById(R.id.drag);
            holder.trackName = convertView.findViewById(R.id.trackName);
            holder.artistName = convertView.findViewById(R.id.artistName);
            holder.actionButton = convertView.findViewById(R.id.actionBttn);
            convertView.setTag(holder);
        } else {
            holder = (QueueViewHolder) convertView.getTag();
        }

        /* Store the position for the click listeners */
        holder.infoLayout.setTag(position);
        // The menu listeners read this position back as an Integer to pick the track.
        holder.actionButton.setTag(position);

        // Both branches set every visibility, because a recycled row may carry the other mode's
        // settings.
        if (isEditMode()) { /* 'In the edit mode' tuning */
            holder.removeButton.setVisibility(View.VISIBLE);
            holder.dragHandle.setVisibility(View.VISIBLE);

            holder.actionButton.setVisibility(View.GONE);
            holder.trackImage.setVisibility(View.GONE);
        } else {            /* 'Not in the edit mode' tuning */
            /* Item click listener */
            View.OnClickListener clickListener = view -> {
                if(isEditMode()) return;
                onOfflineClick(view);
            };

            // Listeners are attached only in normal mode; in edit mode, earlier listeners remain
            // but return at once.
            holder.infoLayout.setOnClickListener(clickListener);
            holder.infoLayout.setOnLongClickListener(menuLongClickListener);
            holder.actionButton.setOnClickListener(menuClickListener);
            holder.actionButton.setVisibility(View.VISIBLE);
            holder.removeButton.setVisibility(View.GONE);
            holder.dragHandle.setVisibility(View.GONE);

            holder.trackImage.setVisibility(View.VISIBLE);
        }

        /* Set the variable items */
        holder.artistName.setText(getItem(position).getTrackInfo().getArtistName());
        holder.trackName.setText(getItem(position).getTrackInfo().getTrackName());

        /* Set Images */
        ComponentLookup.getComponent(activity)
                .load(getItem(position).getTrackInfo().getImageUrl())
                .apply(imageOptions)
                .transition(DrawableTransitionOptions.withCrossFade())
                .into(holder.trackImage);

        /* Set appreciated colors for a "currently selected" item */
        if (queuePlayer.getQueue().getCurrentPlayedPosition() == getItem(position).getQueuePosition()) {
            holder.trackName.setCompoundDrawablesWithIntrinsicBounds(null, null, ArtworkDefaults.getQueuePlayingIcon(activity), null);
            holder.trackName.setTextColor(activity.getResources().getColor(R.color.main));
            holder.artistName.setTextColor(activity.getResources().getColor(R.color.main));
        } else {
            holder.trackName.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            holder.trackName.setTextColor(Color.WHITE);
            holder.artistName.setTextColor(Color.WHITE);
        }

        // Runs after the colouring above, so setTextColors can override it: in edit mode the
        // playing row first turns to the main colour, then both texts become light grey while the
        // playing icon stays.
        updateDownloadIcon(convertView, getItem(position).getDownloadInfo());
        // The artist view is passed in the extraText slot, and the third text slot is null.
        setTextColors(holder.trackName, holder.artistName, null, getItem(position).getDownloadInfo());

        return convertView;
    }

    /**
     * Live moves during a drag change nothing; only drop reorders the queue.
     */
    @Override
    public void drag(int from, int to) {
    }

    /**
     * Called by the drag-sort list with a row position and by the queue-delete menu choice with a
     * track's queue position.
     */
    @Override
    public void remove(int position) {
        try {
            if (tracks != null && tracks.size() >= position) {
                /* Remove track from the queue */
                if (tracks.size() > 1) {
                    // If the activity is not bound, nothing is removed, but the list is still
                    // refilled from the queue player.
                    if (activity != null && activity.getIsBound()) {
                        activity.getBoundService().prepareCurrentTrack();
                        activity.getBoundService().removeQueueItem(position);
                    }

                    tracks.clear();
                    tracks.addAll(this.queuePlayer.getTracks());
                    this.notifyDataSetChanged();
                } else {
                    /* Clear the queue itself */
                    this.queueFragment.clearQueue();
                }
            }
        } catch (Exception e) {
            logger.error("Remove", e);
        }
    }

    public boolean isEditMode() {
        return editMode;
    }

    /**
     * Redraws so every row is rebuilt with the new view type, visibilities and colours.
     */
    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
        notifyDataSetChanged();
    }

    /**
     * Scroll speed for dragging near the list edge, where w is how far into the scroll region the
     * drag is; with 20 items, w 0.97 gives 20000, w 0.9 gives 2000, w 0.82 gives 200 and w 0.5
     * gives 5.
     */
    @Override
    public float getSpeed(float w, long t) {
        if (w > 0.95f) {
            return (this.getCount()) / 0.001f;
        } else if (w > 0.85f) {
            return (this.getCount()) / 0.01f;
        } else if (w > 0.8f) {
            return (this.getCount()) / 0.1f;
        } else {
            return 10.0f * w;
        }
    }

    /**
     * Opens the track's bottom-sheet menu from the action button, using the position stored in the
     * button's tag.
     */
    public View.OnClickListener menuClickListener = new View.OnClickListener() {
        @Override
        public void onClick(final View view) {
            try {
                if(isEditMode())
                    return;

                if (view == null)
                    return;

                final int position = (Integer) view.getTag();
                TrackModel track = getItem(position);
                ContextMenuBuilder menuBuilder = new ContextMenuBuilder(4, true, true, -1);
                MenuDisplay menu =  new BottomSheetMenu<>(view.getContext(), menuBuilder.buildMenu(track), track);
                menu.setListener(menuItemListener);
                menu.show(position, track);
            }
            catch(Exception ex){
                // Any failure, such as a missing tag, is printed and no menu appears.
                ex.printStackTrace();
            }
        }
    };
    /**
     * Long press on the info area opens the same menu; it returns true only when the menu was
     * shown, so otherwise the press is not consumed.
     */
    public View.OnLongClickListener menuLongClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(final View view) {

            try{
                if(isEditMode())
                    return false;

                if (view == null)
                    return false;

                final int position = (Integer) view.getTag();
                TrackModel track = getItem(position);
                ContextMenuBuilder menuBuilder = new ContextMenuBuilder(4, true, true, -1);
                MenuDisplay menu;
                menu =  new BottomSheetMenu<>(view.getContext(), menuBuilder.buildMenu(track), track);
                menu.setListener(menuItemListener);
                menu.show(position,track);
                return true;
            }
            catch(Exception ex){
                ex.printStackTrace();
                return false;
            }
        }
    };
    /**
     * Handles a chosen menu item for the queue's menu; the event's item is the track given to
     * show.
     */
    private OnMenuClickListener menuItemListener = new OnMenuClickListener() {
        @Override
        public void Click(MenuEvent menuEvent){
            try{
                TrackModel track = (TrackModel)menuEvent.getItem();
                int menuItemId = menuEvent.getSelectedMenuItem().getItemId();

                /* Do not start an action if we are in the Offline Mode */
                if(settings.isOffline() && track.getDownloadInfo().getIsOffline() == 0) {
                    CustomToastFactory.createCustomToast(activity, activity.getString(R.string.trackNotAvailableInOfflineMode), 0).show();
                    return;
                }

                // The selected item id is used as an index into TrackAction.values(), so ids must
                // follow the enum's declared order; an out-of-range id throws and is caught below.
                switch(TrackAction.values()[menuItemId]) {
                    /* Add your item with different context menu actions here */
                    case StartRadio:
                        // Seeds a radio with the track seed type's name and the track id as text.
                        queueFragment.onStartRadio(RadioSeedType.Track.name(), String.valueOf(track.getTrackInfo().getTrackId()));
                        break;

                    case DeleteFromQueue:
                        /* Remove an item from the notification if it is currently playing */
                        try {
                            // If the deleted track is the one currently played, all of this app's
                            // notifications are cancelled; a failure here is printed and the
                            // removal still happens.
                            if (track.getTrackInfo().getTrackId() == CurrentPlayedItem.getInstance().getTrackId()) {
                                NotificationManager mNotificationManager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
                                mNotificationManager.cancelAll();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        //delete the track from queue
                        QueueTrackAdapter.this.remove(track.getQueuePosition());
                        break;

                    default:
                        // Every other action goes to the base adapter's handler.
                        onMenuItemClick(menuEvent);
                        break;
                }
            }
            catch(Exception ex){
                ex.printStackTrace();
            }
        }
    };

    /**
     * Only ever sets light grey and never restores white, so it relies on getView having set the
     * normal colours just before; a null download info throws and is caught.
     */
    @Override
    protected void setTextColors(TextView trackName, TextView extraText, TextView artistName, DownloadDTO downloadDTO) {
        try {
            // Offline mode with a track not stored offline takes precedence; otherwise edit mode
            // greys every row.
            if(downloadDTO.getIsOffline() == 0 && settings.isOffline()) {
                if (trackName != null)
                    trackName.setTextColor(Color.LTGRAY);
                if (extraText != null)
                    extraText.setTextColor(Color.LTGRAY);
                if (artistName != null)
                    artistName.setTextColor(Color.LTGRAY);
            } else if(isEditMode()){
                if (trackName != null)
                    trackName.setTextColor(Color.LTGRAY);
                if (extraText != null)
                    extraText.setTextColor(Color.LTGRAY);
                if (artistName != null)
                    artistName.setTextColor(Color.LTGRAY);
            }
        }
        catch(Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * In edit mode the download icon is hidden, the progress bar reset to 0, and the downloaded
     * marker shown only when the track's offline value is 1; normal mode uses the base behaviour.
     */
    @Override
    public void updateDownloadIcon(View trackListItem, DownloadDTO downloadDTO) {
        try{
            /* In the edit mode hide the download icon and show only the downloaded marker */
            if(isEditMode()) {
                trackListItem.findViewById(R.id.downloadIcon).setVisibility(View.GONE);
                ((ProgressBar) trackListItem.findViewById(R.id.downloadProgressBar)).setProgress(0);
                trackListItem.findViewById(R.id.isDownloadedMarker).setVisibility((downloadDTO.getIsOffline()==1) ? View.VISIBLE : View.GONE);
            } else {
                super.updateDownloadIcon(trackListItem, downloadDTO);
            }
        }
        catch(Exception ex) {
            ex.printStackTrace();
        }
    }
}
