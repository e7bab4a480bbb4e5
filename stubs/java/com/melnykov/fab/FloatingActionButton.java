/*
 * Slides the button down by its height plus bottom margin while an attached list scrolls down, and
 * back to zero while it scrolls up. show and hide do nothing when the button is already in that
 * state.
 */
package com.melnykov.fab;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AbsListView;
import android.widget.ImageButton;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Stand-in for melnykov's FloatingActionButton on AndroidX views (the served library takes the
 * android.support RecyclerView): a button that slides out of view while a list scrolls down and
 * back while it scrolls up.
 */
public class FloatingActionButton extends ImageButton {
    private static final int ANIMATION_DURATION = 200;
    private boolean visible = true;

    public interface ScrollDirectionListener {
        void onScrollDown();

        void onScrollUp();
    }

    public FloatingActionButton(Context context) {
        super(context);
    }

    /**
     * attrs go only to ImageButton, so this stub paints no round coloured background or shadow of
     * its own, unlike the library.
     */
    public FloatingActionButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void show(boolean animate) {
        toggle(true, animate);
    }

    public void hide(boolean animate) {
        toggle(false, animate);
    }

    private void toggle(boolean show, boolean animate) {
        if (visible == show) return;
        visible = show;
        int height = getHeight() + (getLayoutParams() instanceof android.view.ViewGroup.MarginLayoutParams
                ? ((android.view.ViewGroup.MarginLayoutParams) getLayoutParams()).bottomMargin : 0);
        float translationY = show ? 0 : height;
        if (animate) {
            animate().setDuration(ANIMATION_DURATION).translationY(translationY);
        } else {
            setTranslationY(translationY);
        }
    }

    public void attachToListView(AbsListView listView, final ScrollDirectionListener directionListener,
                                 final AbsListView.OnScrollListener onScrollListener) {
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            private int lastFirstItem;
            private int lastTop;

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (onScrollListener != null) onScrollListener.onScrollStateChanged(view, scrollState);
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if (onScrollListener != null) {
                    onScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
                }
                int top = view.getChildCount() == 0 ? 0 : view.getChildAt(0).getTop();
                if (firstVisibleItem != lastFirstItem || top != lastTop) {
                    boolean down = firstVisibleItem > lastFirstItem || (firstVisibleItem == lastFirstItem && top < lastTop);
                    onDirection(down, directionListener);
                }
                lastFirstItem = firstVisibleItem;
                lastTop = top;
            }
        });
    }

    public void attachToRecyclerView(RecyclerView recyclerView) {
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView rv, int dx, int dy) {
                if (dy != 0) onDirection(dy > 0, null);
            }
        });
    }

    private void onDirection(boolean down, ScrollDirectionListener directionListener) {
        if (down) {
            hide(true);
            if (directionListener != null) directionListener.onScrollDown();
        } else {
            show(true);
            if (directionListener != null) directionListener.onScrollUp();
        }
    }
}
