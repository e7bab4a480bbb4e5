/*
 * Shows menu items in a bottom sheet from the com.kennyc.bottomsheet library, titled with the name
 * of the track, album or playlist passed in. The constructor turns the enabled items into an
 * Android Menu and builds the sheet once. show records the position and item and then opens the
 * sheet. A selection wraps the chosen MenuItem with those stored values into a MenuEvent for the
 * listener. Disabled items are left out of the sheet altogether.
 */
package com.fendavex.music.common.menu;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.PopupMenu;

import com.fendavex.music.R;
import com.music.shared.model.application.AlbumModel;
import com.music.shared.model.application.PlaylistModel;
import com.music.shared.model.application.TrackModel;

import java.util.List;

public class BottomSheetMenu<T> implements MenuDisplay<T> {

    /**
     * Read at selection time, so setListener may be called before or after construction, as long
     * as it comes before the tap.
     */
    private OnMenuClickListener listener;
    /**
     * Stays null when construction throws; show then does nothing.
     */
    private com.kennyc.bottomsheet.BottomSheet dialog;
    /**
     * Set by the constructor and replaced by each show call; the event reports the latest value.
     */
    private T item;
    /**
     * Zero until the first show call.
     */
    private int position;

    public int getPosition() {
        return position;
    }

    public T getItem() {
        return item;
    }

    public void setItem(T value) {
        item = value;
    }

    public BottomSheetMenu(Context context, List<MenuItemModel> menuItems,T item) {

        try {
            setItem(item);
            // Stays null for any other item type, which gives a sheet with no title.
            String Title = null;
            if(item instanceof TrackModel){
                TrackModel t = (TrackModel)item;
                Title = t.getTrackInfo().getTrackName();
            }
            else if(item instanceof AlbumModel){
                AlbumModel t = (AlbumModel)item;
                Title = t.getAlbumInfo().getAlbumName();
            }
            else if(item instanceof PlaylistModel){
                PlaylistModel t = (PlaylistModel)item;
                Title = t.getPlaylistInfo().getName();
            }
            com.kennyc.bottomsheet.BottomSheet.Builder builder = new com.kennyc.bottomsheet.BottomSheet.Builder(context,R.style.FendavexBottomSheetStyle);
            // createMenu returns null for a null list or on an exception, and the builder receives
            // that null.
            builder.setMenu(createMenu(context, menuItems));
            builder.setTitle(Title);
            builder.setListener(new com.kennyc.bottomsheet.BottomSheetListener() {
                // Builds the event at tap time from getItem and getPosition, so it carries the
                // values from the most recent show.
                @Override
                public void onSheetItemSelected(MenuItem menuItem) {
                    try {
                        if (listener != null) {
                            try {
                                // The no-argument constructor gives the event a fresh Object as
                                // its source rather than the sheet.
                                MenuEvent<T> menuEvent = new MenuEvent<T>();
                                menuEvent.setMenuItem(menuItem);
                                menuEvent.setItem(getItem());
                                menuEvent.setPosition(getPosition());
                                listener.Click(menuEvent);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                // Dismissal and showing need no handling; item and position are kept until the
                // next show.
                @Override
                public void onSheetDismissed(int i) {
                }

                @Override
                public void onSheetShown() {

                }
            });
            // The sheet is built once here and reused by every show call.
            dialog = builder.create();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Stores position and item before showing so that a selection reports them.
     */
    @Override
    public void show(int pos, T item) {
        this.position = pos;
        this.item = item;
        if(dialog !=null)
            this.dialog.show();
    }

    @Override
    public void setListener(OnMenuClickListener value) {
        listener = value;
    }

    /**
     * Uses the Menu of a PopupMenu with no anchor view only as a container that creates MenuItem
     * objects.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private Menu createMenu(Context context, List<MenuItemModel> menuItems) {
        try {
            Menu menu = new PopupMenu(context, null).getMenu();
            if (menuItems != null) {
                for (MenuItemModel item : menuItems) {
                    // Only enabled items are added, so, for example, a non-streamable album's
                    // disabled play item never appears here.
                    if(item.isEnabled()) {
                        // The action id is both the item id and the sort order, so items appear by
                        // enum ordinal: PlayAlbum (0), AddToPlaylist (5), AddToQueue (4) is shown
                        // as play, queue, playlist.
                        MenuItem newItem = menu.add(0, item.getActionId(), item.getActionId(), item.getTitle());
                        newItem.setEnabled(item.isEnabled());
                        newItem.setIcon(item.getIcon());
                    }
                }
                return menu;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Null is returned for a null list or when building the menu throws.
        return null;
    }


}
