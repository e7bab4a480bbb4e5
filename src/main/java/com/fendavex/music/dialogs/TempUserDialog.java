/*
 * Shows a non-cancelable, title-less dialog offering activate, login and close. Taps on activate
 * and login are passed to an optional listener, and any of the three taps closes the dialog.
 */
package com.fendavex.music.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.fendavex.music.R;
import com.fendavex.music.controls.typeface.TypefacedButton;
import com.fendavex.music.controls.typeface.TypefacedTextView;

public class TempUserDialog extends Dialog implements View.OnClickListener {
    public interface TempUserDialogListener {
        void onActivateClicked();

        void onLoginClicked();
    }

    private TempUserDialogListener mListener;

    public TempUserDialog(Context pContext) {
        super(pContext);

        // Requested in the constructor so it comes before setContentView in onCreate.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    @Override
    public void onClick(View pView) {
        if (pView.getId() == R.id.tud_activate_btn) {
            if (mListener != null) {
                mListener.onActivateClicked();
            }
        } else if (pView.getId() == R.id.tud_login_btn) {
            if (mListener != null) {
                mListener.onLoginClicked();
            }
        }

        // Runs for all three views, so the close text, which matches neither branch, only
        // dismisses the dialog.
        dismiss();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.temp_user_dialog);
        setCancelable(false);

        // The layout must provide these ids as TypefacedButton and TypefacedTextView; any other
        // type makes these casts fail.
        Button tud_activate_btn = (TypefacedButton) findViewById(R.id.tud_activate_btn);
        Button tud_login_btn = (TypefacedButton) findViewById(R.id.tud_login_btn);
        TextView tud_close_tv = (TypefacedTextView) findViewById(R.id.tud_close_tv);

        tud_activate_btn.setOnClickListener(this);
        tud_login_btn.setOnClickListener(this);
        tud_close_tv.setOnClickListener(this);
    }

    public void setCallbackListener(TempUserDialogListener pListener) {
        mListener = pListener;
    }
}
