/*
 * A framework ToggleButton, not an AppCompat one, that applies a font named in its XML attributes
 * and keeps its padding across background resource changes. The font is read only in the
 * two-argument constructor.
 */
package com.fendavex.music.controls.typeface;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.ToggleButton;

import com.music.shared.ApplicationContextFactory;
import com.music.shared.auxilliary.Utils;
import com.music.shared.ioc.Factory;

import external.app.core.Styleable;

public class TypefacedToggleButton extends ToggleButton {

    public TypefacedToggleButton(Context context) {
        super(context);
    }
    /**
     * Padding and compound drawable padding are restored after the superclass sets the new
     * background, so a background drawable's own padding doesn't replace them.
     */
    @Override
    public void setBackgroundResource(int resid) {

        // Changing the background resets padding, so keep the current values
        int paddingLeft = getPaddingLeft();
        int paddingTop = getPaddingTop();
        int paddingRight = getPaddingRight();
        int paddingBottom = getPaddingBottom();
        int paddingCompoundDrawable = getCompoundDrawablePadding();

        super.setBackgroundResource(resid);

        this.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
        this.setCompoundDrawablePadding(paddingCompoundDrawable);
    }

    public TypefacedToggleButton(Context context, AttributeSet attrs) {
        super(context, attrs);

        try {
            TypedArray a = context.obtainStyledAttributes(attrs, Styleable.TypefacedTextView);
            String fontFile = a.getString(0);
            a.recycle();

            // The typeface is set only when a font name was given and the package name doesn't
            // contain "mtn". Any exception is printed and the toggle keeps its default font.
            if (fontFile != null && !Factory.resolve(ApplicationContextFactory.class).appContext.getPackageName().contains("mtn"))
            {
                setTypeface(Utils.loadTypeface(getContext(), fontFile));
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
