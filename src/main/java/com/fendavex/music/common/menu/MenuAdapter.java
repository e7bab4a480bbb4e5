/*
 * Adapts MenuItemModels into the rows of a list dialog. The constructor turns every model, enabled
 * or not, into an Android MenuItem through an appcompat MenuBuilder and keeps these in a list in
 * input order. getView renders each item as a single TextView with its title and a left icon, and
 * greys out disabled rows.
 */
package com.fendavex.music.common.menu;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import androidx.appcompat.view.menu.MenuBuilder;

import com.fendavex.music.R;

import java.util.LinkedList;
import java.util.List;

public class MenuAdapter extends BaseAdapter {

    private Context context;
    private LinkedList<MenuItem> items;
    /**
     * Taken from the first newly inflated row and used to restore the normal colors when a
     * recycled grey row later shows an enabled item.
     */
    private ColorStateList defaultTextColors;

    public MenuAdapter(Context context, List<MenuItemModel> menuItems) {

        items = new LinkedList<MenuItem>();
        this.context = context;
        // Serves only as a factory for MenuItem objects; rows are read from items, not from this
        // menu.
        Menu menu = new MenuBuilder(this.context);
        menu.clear();

        if (menuItems != null) {
            for (MenuItemModel item : menuItems) {
                // Disabled models are kept here, unlike in BottomSheetMenu, and shown greyed out.
                MenuItem newItem = menu.add(0, item.getActionId(), item.getActionId(), item.getTitle());
                newItem.setEnabled(item.isEnabled());
                newItem.setIcon(item.getIcon());
                // items keeps input order, so row index i is the i-th model, whatever order the
                // Menu itself sorts by.
                items.add(newItem);
            }
        }
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        MenuItem menuItem = getItem(position);
        // Recycled views are reused as they are; the row layout's root must be a TextView for both
        // casts to succeed.
        TextView view = (TextView) convertView;
        if (view == null) {
            LayoutInflater inflater = LayoutInflater.from(context);
            view = (TextView) inflater.inflate(R.layout.i_context_menu_row, parent, false);
            if (defaultTextColors == null) {
                defaultTextColors = view.getTextColors();
            }
        }

        view.setText(menuItem.getTitle());
        view.setCompoundDrawablesWithIntrinsicBounds(menuItem.getIcon(), null, null, null);
        boolean disabled = !menuItem.isEnabled();

        // a clickable row consumes the click, so disabled rows don't reach the list
        view.setClickable(disabled);
        if (disabled) {
            view.setTextColor(Color.rgb(200,200,200));
        } else if (defaultTextColors != null) {
            view.setTextColor(defaultTextColors);
        }

        return view;
    }

    @Override
    public MenuItem getItem(int id) {
        return items.get(id);
    }

    /**
     * Every row reports id 0; DialogMenu resolves taps by position instead.
     */
    @Override
    public long getItemId(int position) {
        return 0;
    }
}
