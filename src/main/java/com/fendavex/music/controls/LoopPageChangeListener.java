/*
 * onPageSelected records the position, and onPageScrollStateChanged passes each new state through
 * handleScrollState before storing it. The wrap decision therefore sees the state the pager was in
 * just before it went idle.
 */
package com.fendavex.music.controls;

import androidx.viewpager.widget.ViewPager;

/**
 * Jumps the pager to the opposite end when it comes to rest on the first or last page.
 */
public class LoopPageChangeListener implements ViewPager.OnPageChangeListener {

    private int position;
    private ViewPager pager;
    /**
     * Previous scroll state: an idle that follows settling does not wrap, while an idle after
     * dragging does.
     */
    private int scrollState;

    public LoopPageChangeListener(ViewPager pager)
    {
        this.pager = pager;
    }

    private void handleScrollState(int state) {
        if (state == ViewPager.SCROLL_STATE_IDLE) {
            wrapIfSettled();
        }
    }

    private boolean isSettling() {
        return scrollState == ViewPager.SCROLL_STATE_SETTLING;
    }

    private void wrapIfSettled() {
        if (!isSettling()) {
            wrapToOppositeEnd();
        }
    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) { }

    @Override
    public void onPageScrollStateChanged(int state) {
        this.handleScrollState(state);
        this.scrollState = state;
    }

    @Override
    public void onPageSelected(int pos) {
        this.position = pos;
    }

    private void wrapToOppositeEnd() {
        // Index of the last page, e.g. 4 for five pages; with a single page it is 0 and the first
        // branch sets page 0 again.
        final int count = pager.getAdapter().getCount() - 1;
        if (position == 0) {
            pager.setCurrentItem(count, false);
        } else if (position == count) {
            pager.setCurrentItem(0, false);
        }
    }
}
