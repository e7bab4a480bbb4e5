/*
 * Shows a cancelable, untitled dialog with a transparent window background that holds the
 * loading_dialog layout and starts its ProgressWheel spinning when created.
 */
package com.fendavex.music.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Window;

import com.fendavex.music.R;
import com.fendavex.music.controls.ProgressWheel;

public class LoadingDialog extends Dialog {
    Context context;

    public LoadingDialog(Context context) {
        super(context);
        // Window features have to be requested before content is set, so this is done in the
        // constructor, ahead of onCreate.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        this.context = context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.loading_dialog);
        ProgressWheel wheel = (ProgressWheel)findViewById(R.id.progressBar);
        wheel.startSpinning();
        setCancelable(true);
    }
}
