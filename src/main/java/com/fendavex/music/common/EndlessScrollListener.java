package com.fendavex.music.common;

import android.view.View;

import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.GridLayoutManager;

/**
 * Scroll listener for a grid inside a NestedScrollView. Every scroll reports the new and the
 * previous scroll offset to currentPosition; when the end of the content is reached, onLoadMore
 * is called once per new page of items.
 */
public abstract class EndlessScrollListener implements NestedScrollView.OnScrollChangeListener {
    private GridLayoutManager layoutManager;
    private int currentPage = 0;
    private int previousTotalItemCount = 0;
    private boolean loading = true;

    public EndlessScrollListener(GridLayoutManager layoutManager) {
        this.layoutManager = layoutManager;
    }

    @Override
    public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
        currentPosition(scrollY, oldScrollY);

        View content = v.getChildAt(v.getChildCount() - 1);
        if (content == null) {
            return;
        }
        int totalItemCount = layoutManager.getItemCount();
        if (totalItemCount < previousTotalItemCount) {
            currentPage = 0;
            previousTotalItemCount = totalItemCount;
        }
        if (loading && totalItemCount > previousTotalItemCount) {
            loading = false;
            previousTotalItemCount = totalItemCount;
        }
        boolean atEnd = content.getBottom() - (v.getHeight() + scrollY) <= 0;
        if (!loading && atEnd) {
            currentPage++;
            onLoadMore(currentPage, totalItemCount);
            loading = true;
        }
    }

    public abstract void currentPosition(int currentFirstVisible, int currentLastVisible);

    public abstract void onLoadMore(int page, int totalItemsCount);
}
