/*
 * Dialog whose back press dismisses it and then finishes the host activity, so leaving the dialog
 * also leaves the screen. Every constructor casts the given context to Activity, so the context
 * must be one or the cast throws ClassCastException.
 */
package com.fendavex.music.dialogs.Common;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

public class BackPressedDialog extends Dialog {

    private Activity _activity;

    public BackPressedDialog(Context context) {
        super(context);
        _activity = (Activity)context;
    }

    public BackPressedDialog(Context context, int theme) {
        super(context, theme);
        _activity = (Activity)context;
    }

    public BackPressedDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        _activity = (Activity)context;
    }

    @Override
    public void onBackPressed() {
        this.dismiss();
        _activity.finish();
    }
}
