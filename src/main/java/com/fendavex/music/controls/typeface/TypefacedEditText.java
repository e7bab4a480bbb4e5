/*
 * An edit text that reads a font file name from the TypefacedTextView attributes when inflated
 * from XML and applies the loaded typeface. Views created in code skip this step.
 */
package com.fendavex.music.controls.typeface;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

import com.music.shared.ApplicationContextFactory;
import com.music.shared.auxilliary.Utils;
import com.music.shared.ioc.Factory;

import external.app.core.Styleable;

public class TypefacedEditText extends AppCompatEditText {

    public TypefacedEditText(Context context) {
        super(context);
    }

    public TypefacedEditText(Context context, AttributeSet attrs) {
        super(context, attrs);

        try {

            TypedArray a = context.obtainStyledAttributes(attrs, Styleable.TypefacedTextView);
            String fontFile = a.getString(0);
            a.recycle();

            // No typeface is set when no font is given or the package name contains "mtn". Any
            // exception leaves the default font in place.
            if (fontFile != null && !Factory.resolve(ApplicationContextFactory.class).appContext.getPackageName().contains("mtn"))
            {
                setTypeface(Utils.loadTypeface(getContext(), fontFile));
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
