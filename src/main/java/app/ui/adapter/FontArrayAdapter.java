/*
 * ArrayAdapter of strings that draws every item view and every drop-down row in one typeface,
 * loaded from the bundled light font asset.
 */
package app.ui.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

public class FontArrayAdapter extends ArrayAdapter<String> {
    /**
     * Field initialisers run after the super constructor has stored the context, so getContext()
     * works here; one Typeface instance serves all rows.
     */
    private Typeface typeface = Typeface.createFromAsset(getContext().getAssets(), "fonts/light.ttf");;

    public FontArrayAdapter(Context context, int textViewResourceId, List<String> objects) {
        super(context, textViewResourceId, objects);
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        TextView view = (TextView) super.getDropDownView(position, convertView, parent);
        view.setTypeface(typeface);
        return view;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView view = (TextView) super.getView(position, convertView, parent);
        view.setTypeface(typeface);
        return view;
    }
}
