package com.takusemba.multisnaprecyclerview;

import android.util.DisplayMetrics;

import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.LinearSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Stand-in for MultiSnapRecyclerView's MultiSnapHelper on AndroidX (the served 1.3.3 is
 * android.support-based and package-private): snaps the item nearest the centre, moving at most
 * `interval` items per fling, scrolling at `millisecondsPerInch`. Only CENTER gravity is used.
 */
public class MultiSnapHelper extends LinearSnapHelper {
    private final int interval;
    private final float millisecondsPerInch;
    private RecyclerView recyclerView;

    /**
     * The gravity argument is ignored in this stub, which always snaps to the centre, unlike the
     * library, where START and END snap items to the start or end edge.
     */
    public MultiSnapHelper(SnapGravity gravity, int interval, float millisecondsPerInch) {
        this.interval = interval;
        this.millisecondsPerInch = millisecondsPerInch;
    }

    @Override
    public void attachToRecyclerView(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
        super.attachToRecyclerView(recyclerView);
    }

    @Override
    public int findTargetSnapPosition(RecyclerView.LayoutManager layoutManager, int velocityX, int velocityY) {
        int target = super.findTargetSnapPosition(layoutManager, velocityX, velocityY);
        android.view.View snapView = findSnapView(layoutManager);
        if (target == RecyclerView.NO_POSITION || snapView == null) return target;
        int current = layoutManager.getPosition(snapView);
        return Math.max(current - interval, Math.min(current + interval, target));
    }

    @Override
    protected LinearSmoothScroller createSnapScroller(RecyclerView.LayoutManager layoutManager) {
        if (!(layoutManager instanceof RecyclerView.SmoothScroller.ScrollVectorProvider) || recyclerView == null) {
            return null;
        }
        return new LinearSmoothScroller(recyclerView.getContext()) {
            @Override
            protected void onTargetFound(android.view.View targetView, RecyclerView.State state, Action action) {
                int[] distances = calculateDistanceToFinalSnap(recyclerView.getLayoutManager(), targetView);
                int dx = distances[0];
                int dy = distances[1];
                int time = calculateTimeForDeceleration(Math.max(Math.abs(dx), Math.abs(dy)));
                if (time > 0) action.update(dx, dy, time, mDecelerateInterpolator);
            }

            @Override
            protected float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
                return millisecondsPerInch / displayMetrics.densityDpi;
            }
        };
    }
}
