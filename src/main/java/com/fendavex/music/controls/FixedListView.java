/*
 * ListView that measures against an effectively unlimited height while wrapContent is true. It
 * writes the measured height into its layout params, so every row is shown and the list never
 * scrolls internally. Nothing shown changes wrapContent.
 */
package com.fendavex.music.controls;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

public class FixedListView extends ListView {

	private boolean wrapContent = true;

	public FixedListView(Context context) {
		super(context);
	}

	public FixedListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public FixedListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public boolean isWrapContent() {
		return wrapContent;
	}

	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

		if (isWrapContent()) {

			// Measure with a practically unbounded height so every row is laid out
			super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
			// The measured height written here becomes the height the parent uses, and layout
			// params must already be set.
			getLayoutParams().height = getMeasuredHeight();
		}
		else
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
}
