/*
 * The panel is the second child, placed at the bottom and moved by translationY: 0 when EXPANDED,
 * half its height when ANCHORED, all of it when HIDDEN, and otherwise all but panelHeight. For
 * example, a 400px panel with 68dp at density 2 (136px) sits 264px down.
 */
package com.sothree.slidinguppanel;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * Stand-in for AndroidSlidingUpPanel's SlidingUpPanelLayout (the served 3.4.0 needs the old
 * android.support libraries): the first child fills the layout, the second is a panel at the
 * bottom that shows its top `umanoPanelHeight` (default 68dp) when COLLAPSED and all of it,
 * up to the layout's height, when EXPANDED; HIDDEN takes it off screen.
 */
public class SlidingUpPanelLayout extends ViewGroup {
    public enum PanelState { EXPANDED, COLLAPSED, ANCHORED, HIDDEN, DRAGGING }

    private static final int ANIMATION_DURATION = 250;
    private PanelState panelState = PanelState.COLLAPSED;
    private int panelHeight;

    public SlidingUpPanelLayout(Context context) {
        this(context, null);
    }

    public SlidingUpPanelLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        panelHeight = (int) (68 * density + 0.5f);
        for (int i = 0; attrs != null && i < attrs.getAttributeCount(); i++) {
            if ("umanoPanelHeight".equals(attrs.getAttributeName(i))) {
                String value = attrs.getAttributeValue(i);
                float number = Float.parseFloat(value.replaceAll("[a-z]+$", ""));
                panelHeight = (int) (value.endsWith("px") ? number : number * density + 0.5f);
            }
        }
    }

    public PanelState getPanelState() {
        return panelState;
    }

    public void setPanelState(PanelState state) {
        // Null or DRAGGING is ignored here, unlike the library, which throws
        // IllegalArgumentException for them; this stub has no touch dragging.
        if (state == null || state == PanelState.DRAGGING || state == panelState) return;
        panelState = state;
        View panel = getChildAt(1);
        if (panel != null) {
            panel.animate().setDuration(ANIMATION_DURATION).translationY(panelOffset(panel));
        }
    }

    private int panelOffset(View panel) {
        switch (panelState) {
            case EXPANDED:
                return 0;
            case ANCHORED:
                return panel.getMeasuredHeight() / 2;
            case HIDDEN:
                return panel.getMeasuredHeight();
            default:
                return Math.max(0, panel.getMeasuredHeight() - panelHeight);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(width, height);
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int childHeight = i == 0 ? height - panelHeight : height;
            if (i > 0 && child.getLayoutParams().height != LayoutParams.MATCH_PARENT) {
                child.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                        MeasureSpec.makeMeasureSpec(childHeight, MeasureSpec.AT_MOST));
            } else {
                child.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                        MeasureSpec.makeMeasureSpec(childHeight, MeasureSpec.EXACTLY));
            }
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int height = b - t;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int top = i == 0 ? 0 : height - child.getMeasuredHeight();
            child.layout(0, top, child.getMeasuredWidth(), top + child.getMeasuredHeight());
            if (i > 0) child.setTranslationY(panelOffset(child));
        }
    }
}
