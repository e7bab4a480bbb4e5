/*
 * Lists an album's tracks with name, duration, download icon and text colours in recycled rows
 * that use a view holder. A row tap plays the whole track list, starting from the tapped track, by
 * moving the queue-starter flag to it. A long press and the action button both open the same
 * bottom sheet menu after an offline check. The menu's choice goes to the base adapter's
 * onMenuItemClick, and DeleteMp3 and UndoOffline also notify the media item listener.
 */
package app.ui.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.fendavex.music.R;
import com.fendavex.music.activities.masterbase.IBaseFragmentListener;
import com.fendavex.music.activities.masterbase.PostLogedInActivity;
import com.fendavex.music.activities.playlist_section.IOnMediaItemActionListener;
import com.fendavex.music.common.CustomToastFactory;
import com.fendavex.music.common.library.PlayActions;
import com.fendavex.music.common.menu.ContextMenuBuilder;
import com.fendavex.music.common.menu.MenuDisplay;
import com.fendavex.music.common.menu.MenuEvent;
import com.fendavex.music.common.menu.BottomSheetMenu;
import com.fendavex.music.common.menu.OnMenuClickListener;
import com.fendavex.music.common.menu.TrackAction;
import com.fendavex.music.controls.typeface.TypefacedTextView;
import com.music.shared.Utils.PlaylistUtils;
import com.music.shared.model.application.TrackModel;

import app.ui.pager.BaseTrackAdapter;

import java.util.List;

public class AlbumTrackAdapter extends BaseTrackAdapter implements View.OnClickListener {
    /**
     * The same list given to the base class. It is used directly for playback and for the
     * queue-starter flag.
     */
    List <TrackModel> tracks2;
    /**
     * The context must be a PostLogedInActivity, and the listener must implement both
     * IOnMediaItemActionListener and IBaseFragmentListener, or the constructor's casts throw
     * ClassCastException.
     */
    public AlbumTrackAdapter(Activity context, List<TrackModel> tracks, IOnMediaItemActionListener fragmentListener)
    {
        super((PostLogedInActivity) context, tracks, (IBaseFragmentListener) fragmentListener);
        this.mediaItemListener= fragmentListener;
        this.tracks2=tracks;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TrackViewHolder trackHolder;
        // Listeners are attached only when a row is first inflated. Recycled rows keep them, and
        // only the position tags are set again below.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.i_album_track, parent, false);
            trackHolder = new TrackViewHolder();

            trackHolder.container = (LinearLayout) convertView.findViewById(R.id.i_album_track_parent);
            trackHolder.container.setOnClickListener(AlbumTrackAdapter.this);
            trackHolder.container.setOnLongClickListener(longClickListener);
            trackHolder.titleView = (TypefacedTextView) convertView
                    .findViewById(R.id.trackName);
            trackHolder.durationView = (TypefacedTextView) convertView
                    .findViewById(R.id.duration);

            trackHolder.actionButton = (ImageButton) convertView.findViewById(R.id.actionBtn);
            trackHolder.actionButton.setOnClickListener(actionButtonListener);

            convertView.setTag(trackHolder);

        } else
            trackHolder = (TrackViewHolder) convertView.getTag();

        // The container and action button tags carry the position that onClick, the long-click
        // listener and the action button listener read back.
        trackHolder.container.setTag(Integer.valueOf(position));
        trackHolder.actionButton.setTag(Integer.valueOf(position));
        trackHolder.titleView.setText(getItem(position).getTrackInfo()
                .getTrackName());
        String duration = PlaylistUtils.formatDuration(getItem(position)
                .getTrackInfo().getTrackDuration());
        trackHolder.durationView.setText(duration);
        this.updateDownloadIcon(convertView, getItem(position).getDownloadInfo());
        this.setTextColors(trackHolder.titleView,null,null,getItem(position).getDownloadInfo());

        return convertView;
    }

    @Override
    public void onClick(View v) {
        // Only the first track found with the flag is cleared. The tapped track is then flagged,
        // so after a single earlier tap exactly one track has it.
        int position = (Integer) v.getTag();
        for (TrackModel tr: tracks2)
            if (tr.isQueueStarter()) {
                tr.setQueueStarter(false);
                break;
            }

        this.tracks2.get(position).setQueueStarter(true);
        new PlayActions().playAllTracks((PostLogedInActivity) this.getActivity(),this.tracks2);
    }

    private IOnMediaItemActionListener mediaItemListener;

    private OnMenuClickListener menuClickListener = new OnMenuClickListener() {
        @Override
        public void Click(MenuEvent e) {
            try {
                // The base adapter handles the action first. The switch adds only the
                // cancel-offline notification for DeleteMp3 and UndoOffline.
                AlbumTrackAdapter.this.onMenuItemClick(e);
                int selectedItem = e.getSelectedMenuItem().getItemId();
                // The menu item id is used as an index into TrackAction.values(), so ids must
                // equal the ordinals.
                TrackAction action = TrackAction.values()[selectedItem];
                switch (action) {
                    case DeleteMp3:
                    case UndoOffline: {
                        mediaItemListener.onCancelOffline();
                        break;
                    }
                }
            }
            catch (Exception ex)
            {
                ex.printStackTrace();
            }
        }
    };

    private View.OnLongClickListener longClickListener = new View.OnLongClickListener() {

        @Override
        public boolean onLongClick(View v) {
            if (v == null)
                return false;
            try {
                int position = (Integer) v.getTag();
                TrackModel item = getItem(position);
                // In offline mode a track that is not offline only shows a short toast and opens
                // no menu. The long press is then reported as not handled.
                if (settings.isOffline() && item.getDownloadInfo().getIsOffline()==0)
                {
                    CustomToastFactory.createCustomToast(v.getContext(),v.getContext().getString(R.string.trackNotAvailableInOfflineMode),Toast.LENGTH_SHORT).show();
                    return false;
                }
                MenuDisplay tr=new BottomSheetMenu<TrackModel>(v.getContext(),new ContextMenuBuilder(0).buildMenu(AlbumTrackAdapter.this.getItem(position)),AlbumTrackAdapter.this.getItem(position));
                tr.setListener(menuClickListener);
                tr.show(position,item);
                // Returns true only when the menu was shown, so the press counts as handled only
                // then.
                return true;
            } catch (Exception ex) {
                ex.printStackTrace();
                return false;
            }
        }
    };

    private View.OnClickListener actionButtonListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v == null)
                return;
            try {
                    int position = ((Integer) v.getTag()).intValue();
                    TrackModel item = getItem(position);
                    // Same offline rule as the long press, for taps on the row's action button.
                    if (settings.isOffline() && item.getDownloadInfo().getIsOffline()==0)
                    {
                        CustomToastFactory.createCustomToast(v.getContext(),v.getContext().getString(R.string.trackNotAvailableInOfflineMode),Toast.LENGTH_SHORT).show();
                        return;
                    }
                    MenuDisplay tr=new BottomSheetMenu<TrackModel>(v.getContext(),new ContextMenuBuilder(0).buildMenu(AlbumTrackAdapter.this.getItem(position)),AlbumTrackAdapter.this.getItem(position));
                    tr.setListener(menuClickListener);
                    tr.show(position,item);
            }
            catch (Exception ex)
            {
                ex.printStackTrace();

            }


        }
    };

    /**
     * Holds the row's views so recycled rows skip findViewById. It is stored as the row view's
     * tag.
     */
    public static class TrackViewHolder {
        private LinearLayout container;

        private TypefacedTextView titleView;
        private TypefacedTextView durationView;
        private ImageButton actionButton;
    }

}
