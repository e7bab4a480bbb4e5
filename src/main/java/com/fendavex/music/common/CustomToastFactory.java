/*
 * Builds a Toast whose view is inflated from the custom_toast layout, with the given text set on
 * its typefaced text view and the given duration. The caller gets the toast back unshown and
 * decides when to call show.
 */
package com.fendavex.music.common;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Toast;

import com.fendavex.music.R;
import com.fendavex.music.controls.typeface.TypefacedTextView;

public class CustomToastFactory {

    public static Toast createCustomToast(Context context, String text, int duration) {

        LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with a null parent, so nothing is attached here and the Toast becomes the
        // view's only owner once setView runs.
        View toastView = inflater.inflate(R.layout.custom_toast, null);

        TypefacedTextView textView = (TypefacedTextView) toastView.findViewById(R.id.custom_toast_textView);
        textView.setText(text);

        Toast toast = new Toast(context);
        toast.setDuration(duration);
        toast.setView(toastView);

        return toast;
    }

}
