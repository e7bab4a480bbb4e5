/*
 * A button that applies a font named in its XML attributes and keeps its padding when its
 * background changes. Only the two-argument constructor, used for layout inflation, reads the font
 * attribute and removes the press animation. A button created in code with the one-argument
 * constructor keeps the default typeface.
 */
package com.fendavex.music.controls.typeface;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatButton;

import com.music.shared.ApplicationContextFactory;
import com.music.shared.auxilliary.Utils;
import com.music.shared.ioc.Factory;

import external.app.core.Styleable;

public class TypefacedButton extends AppCompatButton {

    public TypefacedButton(Context context) {
        super(context);
    }
    /**
     * The compound drawable padding is saved and restored as well, so icons beside the text keep
     * their spacing after the background swap.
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

    public TypefacedButton(Context context, AttributeSet attrs) {
        super(context, attrs);

        // From API 21 the state list animator is set to null, which removes the default elevation
        // animation on press.
        if (Build.VERSION.SDK_INT >= 21) {
            setStateListAnimator(null);
        }

        try {
            TypedArray a = context.obtainStyledAttributes(attrs, Styleable.TypefacedTextView);
            // Index 0 is the first entry of the TypefacedTextView styleable, here read as a font
            // file name. It is null when the layout doesn't set it.
            String fontFile = a.getString(0);
            a.recycle();

            // The font is applied only when the attribute is present and the application package
            // name doesn't contain "mtn". Otherwise the view keeps its theme typeface.
            if (fontFile != null && !Factory.resolve(ApplicationContextFactory.class).appContext.getPackageName().contains("mtn"))
            {
                setTypeface(Utils.loadTypeface(getContext(), fontFile));
            }

        } catch (Exception e) {
            // Any failure in reading attributes, resolving the factory or loading the font is
            // printed and swallowed. The view is still built, with its default typeface.
            e.printStackTrace();
        }
    }
}
