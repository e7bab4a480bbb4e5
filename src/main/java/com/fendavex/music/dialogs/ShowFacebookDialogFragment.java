/*
 * Shows a two-button prompt to connect Facebook. The right button runs OnRight and then dismisses;
 * the left button only dismisses. When the host is a HomeActivity, OnRight is replaced at creation
 * with a call to its facebookAuthorize, so the callback given to configure is used only for other
 * hosts.
 */
package com.fendavex.music.dialogs;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.fendavex.music.R;
import com.fendavex.music.activities.home_section.HomeActivity;
import com.fendavex.music.dialogs.Common.BaseDialogFragment;
import com.music.shared.delegates.Action0;

public class ShowFacebookDialogFragment extends BaseDialogFragment {

    /**
     * Set by configure, and overwritten in onCreateDialog when the host is a HomeActivity.
     */
    private Action0 OnRight=null;

    public ShowFacebookDialogFragment configure(Action0 onRight){
        OnRight = onRight;
        return this;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        try {
            // instanceof is false for a null activity, so a missing host keeps the configured
            // action.
            if(getActivity() instanceof HomeActivity){
                final HomeActivity homeActivity = (HomeActivity) getActivity();
                if (homeActivity != null){
                    OnRight = new Action0() {
                        @Override
                        public void call() {
                            homeActivity.facebookAuthorize();
                        }
                    };
                }
            }
        }catch (ClassCastException classCastException){
            classCastException.printStackTrace();
        }
        // Built fresh on each creation and not stored; the buttons are wired directly to this
        // instance.
        Dialog dialog = new Dialog(getActivity());
        if (dialog.getWindow() != null) {
            dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.d_generic_two_buttons);
            ((TextView) dialog.findViewById(R.id.dialog_title)).setText(getString(R.string.facebookPromptPopupTitle));
            ((TextView) dialog.findViewById(R.id.dialog_message)).setText(getString(R.string.facebookPromptPopupMessageTwo));
            ((Button) dialog.findViewById(R.id.right_btn)).setText(getString(R.string.connectFBTxt));
            ((Button) dialog.findViewById(R.id.left_btn)).setText(getString(R.string.popCancel_btn));
            dialog.findViewById(R.id.right_btn).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // With no action, the right button still dismisses; if the action throws,
                        // the dismiss is skipped and the dialog stays open.
                        if(OnRight!=null){
                            OnRight.call();
                        }
                        dismiss();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            dialog.findViewById(R.id.left_btn).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });

        }
        return dialog;
    }
}
