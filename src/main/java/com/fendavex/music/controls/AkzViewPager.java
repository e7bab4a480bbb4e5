package com.fendavex.music.controls;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

/**
 * Extends Android {@link ViewPager} so that a nested ViewPager is treated as scrollable
 * and handles the horizontal scroll itself
 * @see ViewPager
 */
public class AkzViewPager extends ViewPager
{	
	public AkzViewPager(Context context) {super(context);}

	public AkzViewPager(Context context, AttributeSet attrs) {super(context, attrs);}

	@Override
	protected boolean canScroll(View v, boolean checkV, int dx, int x, int y) {
		// Reporting a nested ViewPager as scrollable makes this pager leave the horizontal drag to
		// the inner pager.
		if(v != this && v instanceof ViewPager)
			return true;

		return super.canScroll(v, checkV, dx, x, y);
	}
}
