package com.takusemba.multisnaprecyclerview;

/**
 * Stand-in for MultiSnapRecyclerView's SnapGravity (the served 1.3.3 is android.support-based).
 */
public enum SnapGravity {
    CENTER, START, END
}
