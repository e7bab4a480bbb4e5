/*
 * GridView that, while wrapContent is true, measures against an effectively unlimited height. It
 * then stores the measured height in its layout params, so it grows to show every row instead of
 * scrolling itself. No setter for wrapContent is shown, so it stays true here.
 */
package com.fendavex.music.controls;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.GridView;

public class FixedGridView extends GridView {

	boolean wrapContent = true;

	public FixedGridView(Context context) {
		super(context);
	}

	public FixedGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public FixedGridView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public boolean isWrapContent() {
		return wrapContent;
	}

	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

		// Integer.MAX_VALUE >> 2 keeps the size inside MeasureSpec's size bits, since the top two
		// bits encode the mode.
		if (isWrapContent()) {

			// Measure with a practically unbounded height so every row is laid out
			super.onMeasure(widthMeasureSpec, View.MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, View.MeasureSpec.AT_MOST));
			// Requires layout params to exist, meaning the view has a parent that assigned them;
			// the parent then lays the grid out at full content height.
			getLayoutParams().height = getMeasuredHeight();
		}
		else
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
}
