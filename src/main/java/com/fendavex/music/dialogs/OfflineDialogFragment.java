/*
 * Shows an untitled offline-mode dialog whose connect button opens SettingsActivity through
 * NavigationHelper, and whose OK button only closes the dialog; both buttons dismiss it.
 */
package com.fendavex.music.dialogs;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import androidx.fragment.app.DialogFragment;

import com.fendavex.music.R;
import com.fendavex.music.activities.settings_section.SettingsActivity;
import com.fendavex.music.common.NavigationHelper;

public class OfflineDialogFragment extends DialogFragment {

    private Dialog customDialog;

    public Dialog getCustomDialog() {
        return customDialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        setCustomDialog(new Dialog(getActivity()));
        Dialog dialog = getCustomDialog();
        // If the window is null, the dialog is returned without its layout or button listeners.
        if (dialog.getWindow() != null) {
            dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.d_offlinemode);
            dialog.findViewById(R.id.connect_btn).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Navigation is started before dismiss, while getActivity is still the host.
                    NavigationHelper.gotoActivity(getActivity(), SettingsActivity.class, false, 0);
                    dismiss();
                }
            });

            dialog.findViewById(R.id.ok_btn).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
        }
        return dialog;
    }

    public void setCustomDialog(Dialog customDialog) {
        this.customDialog = customDialog;
    }
}
