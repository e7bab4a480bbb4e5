/*
 * FrameLayout whose first child must be a ViewPager, found once XML inflation finishes. It turns
 * off child clipping and uses a software layer so pages outside the pager's bounds can still draw.
 * It also redraws itself on every scroll step so those pages follow the swipe. It keeps the centre
 * point of its current size and declines its own touch events.
 */
package com.fendavex.music.controls;

import android.content.Context;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import androidx.viewpager.widget.ViewPager;

public class PagerContainer extends FrameLayout implements ViewPager.OnPageChangeListener
{
	private Point center = new Point();
	private ViewPager viewPager;
	
	public PagerContainer(Context context)
	{
		super(context);
		new Point();
		setupContainer();
	}
	
	public PagerContainer(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		new Point();
		setupContainer();
	}
	
	public PagerContainer(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		new Point();
		setupContainer();
	}
	
	private void setupContainer()
	{
		// Without this, neighbouring pages that extend beyond the pager's bounds would be cut off
		// at its edge.
		setClipChildren(false);
		setLayerType(View.LAYER_TYPE_SOFTWARE, null);
	}

	public ViewPager getViewPager()
	{
		return viewPager;
	}

	@Override 
	protected void onFinishInflate()
	{
		super.onFinishInflate();
		try{
			// A non-ViewPager first child throws ClassCastException, and a missing child throws
			// NullPointerException; both are rethrown as IllegalStateException. onFinishInflate
			// only runs for XML inflation, so a container built in code keeps viewPager null.
			viewPager = (ViewPager) getChildAt(0);
			viewPager.addOnPageChangeListener(this);
		}
		catch(Exception e)
		{
			throw new IllegalStateException("The root child of PagerContainer must be a ViewPager");
		}
		
	}
	
	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
	{
		// Invalidating on every scroll offset makes the off-bounds pages redraw in step with the
		// swipe.
		invalidate();
	}

	@Override
	public void onPageScrollStateChanged(int state) {}

	@Override
	public void onPageSelected(int position) {}

	@Override
	protected void onSizeChanged(int w, int h, int ow, int oh)
	{
		// Integer halves of the new size; for example, 721 by 301 gives a centre of (360, 150).
		center.x = w/2;
		center.y = h/2;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev)
	{
		// Returning false consumes none of the container's own touch events.
		return false;
	}
	
}
