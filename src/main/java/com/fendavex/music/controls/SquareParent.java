/*
 * FrameLayout that passes the width measure spec to the superclass for both dimensions, so height
 * is measured under the width's constraints; an exact 300 px width yields a 300 × 300 layout.
 */
package com.fendavex.music.controls;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class SquareParent extends FrameLayout {
    public SquareParent(Context context) {
        super(context);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, widthMeasureSpec);
    }

    public SquareParent(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
