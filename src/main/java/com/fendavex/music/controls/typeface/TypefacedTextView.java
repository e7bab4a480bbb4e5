/*
 * A text view that applies a font from its XML attributes, shared through the TypefacedTextView
 * styleable with the other typefaced controls. It also keeps its padding and compound drawable
 * padding when its background resource changes. Only the two-argument constructor reads the font
 * attribute.
 */
package com.fendavex.music.controls.typeface;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import com.music.shared.ApplicationContextFactory;
import com.music.shared.auxilliary.Utils;
import com.music.shared.ioc.Factory;

import external.app.core.Styleable;

public class TypefacedTextView extends AppCompatTextView {

    public TypefacedTextView(Context context) {
        super(context);
    }

    /**
     * Both the four side paddings and the compound drawable padding are read before the swap and
     * written back after it.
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

    @Override
    public void setTextSize(float size)
    {
        // This only delegates to TextView, so the size is taken in scaled pixels as usual.
        super.setTextSize(size);
    }

    public TypefacedTextView(Context context, AttributeSet attrs) {
        super(context, attrs);

        try {

            TypedArray a = context.obtainStyledAttributes(attrs, Styleable.TypefacedTextView);
            // The TypedArray is recycled right after the one value is read, before the font is
            // loaded.
            String fontFile = a.getString(0);
            a.recycle();

            // The font is applied only for a non-null name and a package name without "mtn".
            // Exceptions fall to the catch below and leave the default typeface.
            if (fontFile != null && !Factory.resolve(ApplicationContextFactory.class).appContext.getPackageName().contains("mtn"))
            {
                setTypeface(Utils.loadTypeface(getContext(), fontFile));
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
