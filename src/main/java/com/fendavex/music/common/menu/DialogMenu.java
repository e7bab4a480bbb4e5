/*
 * Shows menu items as a list in an AlertDialog, with rows rendered by MenuAdapter. show stores the
 * position and item and then opens the dialog. A row tap looks up the MenuItem by row index and
 * passes it, with the stored item and position, to the listener in a MenuEvent whose source is the
 * dialog. Unlike BottomSheetMenu, disabled items stay in the list.
 */
package com.fendavex.music.common.menu;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.MenuItem;

import com.fendavex.music.R;

import java.util.List;

public class DialogMenu<T> implements  MenuDisplay<T> {

    private AlertDialog dialog;
    private OnMenuClickListener listener;
    private int position;
    private T item;

    public int getPosition() {
        return position;
    }

    public T getItem() {
        return item;
    }

    @Override
    public void setListener(OnMenuClickListener listener) {
        this.listener = listener;
    }

    public DialogMenu(Context context, List<MenuItemModel> menuItems) {

        // Final so the click handler can map the tapped row index back to its MenuItem.
        final MenuAdapter adapter = new MenuAdapter(context, menuItems);
        dialog = new AlertDialog.Builder(context)
                .setAdapter(adapter, new DialogInterface.OnClickListener() {

                    // which is the row index into the adapter, matching the order of the menuItems
                    // list; item and position are read from the latest show.
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (listener != null) {
                            try {
                                MenuItem item = adapter.getItem(which);
                                MenuEvent<T> menuEvent = new MenuEvent<T>(dialog);
                                menuEvent.setMenuItem(item);
                                menuEvent.setItem(getItem());
                                menuEvent.setPosition(getPosition());
                                listener.Click(menuEvent);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }).create();
        // Applies the context dialog animation style to the created dialog's window.
        dialog.getWindow().getAttributes().windowAnimations = R.style.ContextDialogAnimation;

    }

    /**
     * Stores position and item first so that the click handler reports them.
     */
    @Override
    public void show(int position, T item) {
        this.position = position;
        this.item = item;
        dialog.show();
    }

}
