/*
 * A dialog pinned to the bottom of the screen, holding a ListView of the menu's visible items
 * under an optional title. The listener hears when the sheet is shown and when an item is tapped,
 * and on dismissal it gets the cause held in dismissEvent.
 */
package com.kennyc.bottomsheet;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Kennyc BottomSheet (not served by any registry): a dialog at the bottom of the
 * screen listing a menu's visible items under an optional title; a tapped item goes to the listener.
 */
public class BottomSheet extends AppCompatDialog {
    public static final int DISMISS_EVENT_SWIPE = -1;
    public static final int DISMISS_EVENT_MANUAL = -2;
    public static final int DISMISS_EVENT_ITEM_SELECTED = -3;

    /**
     * This stub has no swipe gesture, so dismissEvent is only ever MANUAL or ITEM_SELECTED and
     * DISMISS_EVENT_SWIPE is never reported, unlike the library, whose sheet can be swiped away.
     */
    private int dismissEvent = DISMISS_EVENT_MANUAL;

    BottomSheet(Context context, int style, Menu menu, String title, final BottomSheetListener listener) {
        super(context, style);
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        if (title != null) {
            TextView titleView = new TextView(context);
            titleView.setText(title);
            titleView.setPadding(pad, pad, pad, pad / 2);
            root.addView(titleView);
        }
        final List<MenuItem> items = new ArrayList<>();
        for (int i = 0; menu != null && i < menu.size(); i++) {
            if (menu.getItem(i).isVisible()) items.add(menu.getItem(i));
        }
        ListView list = new ListView(context);
        list.setAdapter(new ArrayAdapter<MenuItem>(context, android.R.layout.simple_list_item_1, items) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView row = (TextView) super.getView(position, convertView, parent);
                MenuItem item = getItem(position);
                row.setText(item.getTitle());
                row.setEnabled(item.isEnabled());
                row.setCompoundDrawablesWithIntrinsicBounds(item.getIcon(), null, null, null);
                row.setCompoundDrawablePadding(pad);
                return row;
            }
        });
        list.setOnItemClickListener((parent, view, position, id) -> {
            dismissEvent = DISMISS_EVENT_ITEM_SELECTED;
            if (listener != null) listener.onSheetItemSelected(items.get(position));
            dismiss();
        });
        root.addView(list);
        setContentView(root);
        setOnShowListener(dialog -> {
            dismissEvent = DISMISS_EVENT_MANUAL;
            if (listener != null) listener.onSheetShown();
        });
        setOnDismissListener(dialog -> {
            if (listener != null) listener.onSheetDismissed(dismissEvent);
        });
    }

    @Override
    public void show() {
        super.show();
        Window window = getWindow();
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            window.setBackgroundDrawable(new ColorDrawable(0xFFFFFFFF));
        }
    }

    public static class Builder {
        private final Context context;
        private final int style;
        private Menu menu;
        private String title;
        private BottomSheetListener listener;

        public Builder(Context context, int style) {
            this.context = context;
            this.style = style;
        }

        public Builder setMenu(Menu menu) {
            this.menu = menu;
            return this;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setListener(BottomSheetListener listener) {
            this.listener = listener;
            return this;
        }

        public BottomSheet create() {
            return new BottomSheet(context, style, menu, title, listener);
        }
    }
}
