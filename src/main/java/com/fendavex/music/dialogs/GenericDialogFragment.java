/*
 * A dialog fragment showing a title, a message and one button, with texts and an optional action
 * set through configure before it is shown. The button only dismisses. The action runs from
 * onDismiss, so it fires however the dialog closes: by the button, back or a tap outside. The
 * fields are plain instance fields and aren't written to the saved state.
 */
package com.fendavex.music.dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.fendavex.music.R;
import com.music.shared.auxilliary.Utils;
import com.music.shared.delegates.Action0;

public class GenericDialogFragment extends DialogFragment {

    public String btnText;
    private Dialog customDialog;
    public String genericMessage;
    public String genericTitle;
    private Action0 onOk;

    /**
     * This sets all four fields and returns this, so it can be chained before show. A null or
     * empty button text is replaced with the generic_dialog_btn_txt string when the dialog is
     * built.
     */
    public GenericDialogFragment configure(String title, String message, Action0 action, String btnText){
        this.setGenericTitle(title);
        this.setGenericMessage(message);
        this.setOnOk(action);
        this.setBtnText(btnText);
        return this;
    }

    public String getBtnText() {
        return this.btnText;
    }

    public Dialog getCustomDialog() {
        return this.customDialog;
    }

    public String getGenericMessage() {
        return this.genericMessage;
    }

    public String getGenericTitle() {
        return this.genericTitle;
    }

    public Action0 getOnOk() {
        return this.onOk;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // A new Dialog is made on each call and stored in customDialog, replacing any earlier one.
        setCustomDialog(new Dialog(getActivity()));

        Dialog dialog = getCustomDialog();

        // The layout and texts are set only when the dialog has a window; otherwise the bare
        // dialog is returned.
        if (dialog.getWindow() != null) {

            // The no-title feature has to be requested before setContentView, as Android rejects
            // feature requests after content is added.
            dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.d_generic);

            ((TextView) dialog.findViewById(R.id.generic_dialog_title)).setText(GenericDialogFragment.this.getGenericTitle());
            ((TextView) dialog.findViewById(R.id.generic_dialog_message)).setText(GenericDialogFragment.this.getGenericMessage());

            ((Button) dialog.findViewById(R.id.generic_dialog_btn)).setText(!Utils.isNullOrEmpty(this.getBtnText()) ? this.getBtnText() : GenericDialogFragment.this.getString(R.string.generic_dialog_btn_txt));

            (dialog.findViewById(R.id.generic_dialog_btn)).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The click doesn't run the action itself; dismissing leads to onDismiss,
                    // which does.
                    GenericDialogFragment.this.dismiss();
                }
            });
        }
        return dialog;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // The view teardown of a stopping screen dismisses the dialog too: neither the user's
        // action nor a dismiss belongs there.
        if (isStateSaved())
            return;

        // Without an action there is nothing to run, and the fragment is simply dismissed.
        if (getOnOk() == null) {
            dismiss();
        } else {

            try {
                getOnOk().call();
            } catch (Exception e) {
                // Exceptions from the action are printed and swallowed, so the dismiss below still
                // runs.
                e.printStackTrace();
            }
            // Back or a tap outside closes the dialog alone; the fragment is removed as well.
            dismiss();
        }
    }

    public void setBtnText(String btnText) {
        this.btnText = btnText;
    }

    public void setCustomDialog(Dialog customDialog) {
        this.customDialog = customDialog;
    }

    public void setGenericMessage(String genericMessage) {
        this.genericMessage = genericMessage;
    }

    public void setGenericTitle(String genericTitle) {
        this.genericTitle = genericTitle;
    }

    public void setOnOk(Action0 onOk) {
        this.onOk = onOk;
    }
}
