/*
 * Shows an untitled no-connection dialog with two buttons. Connect opens the wireless settings
 * screen; OK just closes. Both dismiss the dialog and then run an optional callback set through
 * setOnDismiss. The callback runs only from these buttons, not when the dialog is dismissed in
 * other ways.
 */
package com.fendavex.music.dialogs;

import android.app.Dialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import androidx.fragment.app.DialogFragment;

import com.fendavex.music.R;
import com.music.shared.delegates.Action0;

public class NoConnectionDialogFragment extends DialogFragment {

    private Dialog customDialog;
    /**
     * Run only after a button press; null means no callback.
     */
    private Action0 _onDismiss;

    public Dialog getCustomDialog() {
        return customDialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        setCustomDialog(new Dialog(getActivity()));
        Dialog dialog = getCustomDialog();
        if (dialog.getWindow() != null) {
            dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.d_connectivity);
            dialog.findViewById(R.id.connect_btn).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    try {
                        String action;
                        // API 21 and above opens the Wi-Fi settings screen, while older versions
                        // open the general wireless settings.
                        if(Build.VERSION.SDK_INT>=21){
                            action = android.provider.Settings.ACTION_WIFI_SETTINGS;
                        } else {
                            action = android.provider.Settings.ACTION_WIRELESS_SETTINGS;
                        }
                        // If starting the settings activity throws, the catch skips the dismiss
                        // and the callback, so the dialog stays open.
                        startActivity(new Intent(action));
                        dismiss();
                        if(_onDismiss!=null){
                            _onDismiss.call();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            dialog.findViewById(R.id.ok_btn).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // OK dismisses before the try, so a failing callback still leaves the dialog
                    // closed.
                    dismiss();
                    try {
                        if(_onDismiss!=null){
                            _onDismiss.call();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

        }
        return dialog;
    }

    public void setCustomDialog(Dialog customDialog) {
        this.customDialog = customDialog;
    }

    public void setOnDismiss(Action0 action){
        _onDismiss =action;
    }
}
