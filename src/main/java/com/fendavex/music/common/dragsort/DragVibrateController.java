package com.fendavex.music.common.dragsort;

import android.content.Context;
import android.os.Vibrator;
import android.view.View;

import com.mobeta.android.dslv.DragSortController;
import com.mobeta.android.dslv.DragSortListView;

/**
 * Drag controller that gives a short haptic pulse each time a list row is lifted into its floating
 * view for reordering.
 */
public class DragVibrateController extends DragSortController {

    //set the constructor for DragSortController parameters
    public DragVibrateController(DragSortListView dslv) {
        super(dslv); //call the super constructor
    }

    @Override
    public View onCreateFloatView(int position) {
        View mView = super.onCreateFloatView(position); //call super method (View)
        Vibrator vibe = (Vibrator)mView.getContext().getSystemService(Context.VIBRATOR_SERVICE);
        // Needs the VIBRATE permission in the manifest; without it this call throws a
        // SecurityException.
        vibe.vibrate(300); //vibrate for 300 ms when drag is initiated
        return mView; //return float view
    }

}
