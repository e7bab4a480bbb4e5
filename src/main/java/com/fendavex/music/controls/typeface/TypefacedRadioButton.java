/*
 * A radio button that, when inflated with attributes, loads the font file named at index 0 of the
 * TypefacedTextView styleable and applies it. The one-argument constructor leaves the typeface
 * alone.
 */
package com.fendavex.music.controls.typeface;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatRadioButton;

import com.music.shared.ApplicationContextFactory;
import com.music.shared.auxilliary.Utils;
import com.music.shared.ioc.Factory;

import external.app.core.Styleable;

public class TypefacedRadioButton extends AppCompatRadioButton {

    public TypefacedRadioButton(Context context) {
        super(context);
    }

    public TypefacedRadioButton(Context context, AttributeSet attrs) {
        super(context, attrs);

        try {
            TypedArray a = context.obtainStyledAttributes(attrs, Styleable.TypefacedTextView);
            String fontFile = a.getString(0);
            a.recycle();

            // The check needs both a non-null font name and a package name without "mtn"; a
            // failure in the whole block is only printed.
            if (fontFile != null && !Factory.resolve(ApplicationContextFactory.class).appContext.getPackageName().contains("mtn"))
            {
                setTypeface(Utils.loadTypeface(getContext(), fontFile));
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
