/*
 * Adds horizontal spacing around RecyclerView items. The item at adapter position 0 gets both the
 * left and right gap, and every other item gets only the right gap. For example, with (16, 8) the
 * row starts 16 pixels in and the items sit 8 pixels apart.
 */
package com.fendavex.music.common;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class SpacingItemDecoration2 extends RecyclerView.ItemDecoration {

    private final int leftSpacing;
    private final int rightSpacing;

    public SpacingItemDecoration2(int leftSpacing, int rightSpacing) {
        this.leftSpacing = leftSpacing;
        this.rightSpacing = rightSpacing;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        if (parent.getChildAdapterPosition(view) == 0) {
            outRect.right = rightSpacing;
            outRect.left = leftSpacing;
        } else {
            outRect.right = rightSpacing;
        }


    }
}
