package com.kennyc.bottomsheet;

import android.view.MenuItem;

/**
 * Stand-in for the Kennyc BottomSheet library's listener (not served by any registry).
 */
public interface BottomSheetListener {
    void onSheetShown();

    void onSheetItemSelected(MenuItem item);

    void onSheetDismissed(int dismissEvent);
}
