/*
 * Two-button upgrade prompt: OK opens AccountActivity through NavigationHelper and dismisses, and
 * cancel only dismisses. Inheriting BaseDialogFragment makes it report itself as an open popup
 * while attached.
 */
package com.fendavex.music.dialogs;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.fendavex.music.R;
import com.fendavex.music.activities.account_section.AccountActivity;
import com.fendavex.music.common.NavigationHelper;
import com.fendavex.music.dialogs.Common.BaseDialogFragment;

public class UpgradeSubscriptionDialogFragment extends BaseDialogFragment {

    private Dialog customDialog;

    public UpgradeSubscriptionDialogFragment() {
        super();
    }

    public Dialog getCustomDialog() {
        return customDialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // Plain Dialog on the host activity, kept in the field so the listeners below can look up
        // views through getCustomDialog().
        setCustomDialog(new Dialog(getActivity()));
        Dialog dlg = getCustomDialog();
        // Content and listeners are set only when the dialog has a window; otherwise the bare
        // dialog is returned without buttons.
        if (dlg.getWindow() != null) {
            dlg.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            dlg.setContentView(R.layout.d_standard_subscription);

            getCustomDialog().findViewById(R.id.ok_btn).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NavigationHelper.gotoActivity(getActivity(), AccountActivity.class, false, 0);
                    dismiss();
                }

            });
            getCustomDialog().findViewById(R.id.cancel_btn).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }

            });
        }
        return dlg;
    }

    public void setCustomDialog(Dialog customDialog) {
        this.customDialog = customDialog;
    }

}
