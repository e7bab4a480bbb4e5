/*
 * Keeps a looping ViewPager on real pages and reports positions as if the copy pages at both ends
 * were not there. Each selection goes to the optional pageListener shifted down by one. 300 ms
 * after a selection, landing on the first or last page jumps without animation to the real page it
 * copies.
 */
package app.ui.pager;

import androidx.viewpager.widget.ViewPager;

public class CircularPageChangeListener implements ViewPager.OnPageChangeListener {
    private ViewPager viewPager;
    private ViewPager.OnPageChangeListener pageListener;

    public CircularPageChangeListener(ViewPager pager) {
        viewPager = pager;
        // Starts on page 1, which holds the first real item.
        viewPager.setCurrentItem(1, true);
    }

    /**
     * With 3 items the adapter has 5 pages and n is 4: page 0 jumps to 3, the last real item, and
     * page 4 jumps to 1, the first.
     */
    private void wrapPosition(int position) {
        int n = viewPager.getAdapter().getCount() - 1;

        if (position == 0) {
            viewPager.setCurrentItem(n - 1, false);
        } else if (position == n) {
            viewPager.setCurrentItem(1, false);
        }
    }

    private void schedulePageWrap(final int position) {
        viewPager.postDelayed(new Runnable() {
            @Override
            public void run() {
                wrapPosition(position);
            }
        }, 300);
    }

    private void dispatchScrollStateChanged(int state) {
        if (pageListener != null) {
            pageListener.onPageScrollStateChanged(state);
        }
    }

    private void dispatchPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (pageListener != null) {
            pageListener.onPageScrolled(position - 1, positionOffset, positionOffsetPixels);
        }
    }

    private void dispatchPageSelected(int position) {
        if (pageListener != null) {
            pageListener.onPageSelected(position - 1);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        dispatchScrollStateChanged(state);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        dispatchPageScrolled(position, positionOffset, positionOffsetPixels);
    }

    @Override
    public void onPageSelected(int position) {
        schedulePageWrap(position);
        dispatchPageSelected(position);
    }

    public void setPageListener(ViewPager.OnPageChangeListener listener) {
        this.pageListener = listener;
    }
}
