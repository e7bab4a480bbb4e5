/*
 * Shows a non-cancelable dialog with a spinning ProgressWheel and closes it after a set delay.
 * Callers set the wait time and the dismiss listener before the dialog is shown, because onCreate
 * reads both when it schedules the timeout. When the delay ends, the listener is notified first
 * and the dialog is then dismissed.
 */
package com.fendavex.music.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.Window;

import com.fendavex.music.R;
import com.fendavex.music.controls.ProgressWheel;

public class SpinnerDialog extends Dialog {

    private Context mContext;
    private IDismissSpinnerListener mListener;

    public interface IDismissSpinnerListener {
        void onDismissSpinner();
    }

    /**
     * Delay in milliseconds; it stays 0 unless setWaitTime is called, and 0 makes the callback run
     * on the next pass of the message loop.
     */
    private int mWaitTime;

    public SpinnerDialog(Context context) {
        super(context);
        // Requested in the constructor so it comes before setContentView in onCreate.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        mContext = context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.d_five_seconds_spinner);
        setCancelable(false);

        ProgressWheel pw_spin = (ProgressWheel) findViewById(R.id.pb_activation);
        pw_spin.startSpinning();
        pw_spin.setBarColor(mContext.getResources().getColor(R.color.main));
        pw_spin.setRimColor(mContext.getResources().getColor(R.color.white));

        // The Handler binds to the looper of the thread running onCreate, so the callback runs on
        // that same thread after mWaitTime ms.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                mListener.onDismissSpinner();
                dismiss();
            }
        }, mWaitTime);
    }

    public void setOnDismissSpinnerListener(IDismissSpinnerListener listener) {
        mListener = listener;
    }

    public void setWaitTime(int pWaitTime) {
        mWaitTime = pWaitTime;
    }
}
