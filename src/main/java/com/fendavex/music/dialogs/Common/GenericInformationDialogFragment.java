/*
 * Builds a single-button information dialog from a title, an HTML message, and optional button
 * text and click action. Callers set these through one of the configure overloads before showing
 * it, and onCreateDialog inflates the layout from them and wires the button. A click dismisses the
 * dialog and then runs dialogButtonClick, which subclasses can override to add steps. With the
 * delay option, the button stays disabled behind a progress bar for five seconds.
 */
package com.fendavex.music.dialogs.Common;

import android.app.Dialog;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.fendavex.music.R;
import com.music.shared.auxilliary.Utils;
import com.music.shared.delegates.Action0;

public class GenericInformationDialogFragment extends DialogFragment {


    /**
     * Set only by the five-argument configure and never saved, so a recreated fragment starts
     * without the delay.
     */
    protected boolean withDelay;
    public String genericMessage;
    public String genericTitle;
    public String btnText;
    protected Button btnOk;
    protected ProgressBar delayBar;
    private Action0 onButtonClick;
    private Dialog customDialog;

    public GenericInformationDialogFragment() {
        super();
    }

    /**
     * The two- and three-argument forms clear any earlier click action and leave cancelability
     * unchanged. The four- and five-argument forms make the dialog non-cancelable, so it closes
     * only through its button.
     */
    public GenericInformationDialogFragment configure(String genericTitle, String genericMessage) {
        this.setGenericTitle(genericTitle);
        this.setGenericMessage(genericMessage);
        this.setBtnText(null);
        this.setOnClickAction(null);

        return this;
    }

    public GenericInformationDialogFragment configure(String genericTitle, String genericMessage, String btnText) {
        this.setGenericTitle(genericTitle);
        this.setGenericMessage(genericMessage);
        this.setBtnText(btnText);
        this.setOnClickAction(null);

        return this;
    }

    public GenericInformationDialogFragment configure(String genericTitle, String genericMessage, String btnText, Action0 btnAction) {
        this.setGenericTitle(genericTitle);
        this.setGenericMessage(genericMessage);
        this.setBtnText(btnText);
        this.setOnClickAction(btnAction);
        this.setCancelable(false);
        return this;
    }

    public GenericInformationDialogFragment configure(String genericTitle, String genericMessage, String btnText, Action0 btnAction, boolean withDelay) {
        this.setGenericTitle(genericTitle);
        this.setGenericMessage(genericMessage);
        this.setBtnText(btnText);
        this.setOnClickAction(btnAction);
        this.setCancelable(false);
        this.withDelay = withDelay;
        return this;
    }

    public String getBtnText() {
        return this.btnText;
    }

    public Dialog getCustomDialog() {
        return customDialog;
    }

    public String getGenericMessage() {
        return this.genericMessage;
    }

    public String getGenericTitle() {
        return this.genericTitle;
    }

    public Action0 getOnClickAction() {
        return onButtonClick;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Only the title, message and button text are restored from saved state; the click action
        // and the delay flag live only in fields.
        if (savedInstanceState != null) {
            setGenericTitle(savedInstanceState.getString("GenericTitle"));
            setGenericMessage(savedInstanceState.getString("GenericMessage"));
            setBtnText(savedInstanceState.getString("BtnText"));
        }
        setCustomDialog(new Dialog(getActivity()));
        Dialog dlg = getCustomDialog();
        if (dlg.getWindow() != null) {
            dlg.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            dlg.setContentView(R.layout.d_generic);

            TextView txtTitle = ((TextView) dlg.findViewById(R.id.generic_dialog_title));
            txtTitle.setText(getGenericTitle());
            TextView txtMessage = ((TextView) dlg.findViewById(R.id.generic_dialog_message));
            // The message is parsed as HTML, so markup in it is rendered rather than shown as
            // text.
            txtMessage.setText(Html.fromHtml(getGenericMessage()));

            btnOk = ((Button) dlg.findViewById(R.id.generic_dialog_btn));
            // Null or empty button text falls back to the generic_dialog_btn_txt string resource.
            btnOk.setText(!Utils.isNullOrEmpty(getBtnText()) ? getBtnText() : getString(R.string.generic_dialog_btn_txt));
            btnOk.setOnClickListener(v -> {
                // Clicks are ignored while the delay bar is visible. The field is read at click
                // time, so it is already set when the listener runs, even though it is assigned
                // below.
                if (delayBar != null && delayBar.getVisibility() == View.VISIBLE)
                    return;

                // The dialog is dismissed before the action runs, so the action sees it already
                // closed.
                dismiss();

                dialogButtonClick();
            });

            delayBar = (ProgressBar) dlg.findViewById(R.id.bufferingProgress);
            if(withDelay) {
                delayBar.getIndeterminateDrawable().setColorFilter(getResources().getColor(R.color.main), PorterDuff.Mode.SRC_IN);
                delayBar.setVisibility(View.VISIBLE);
                // After 5000 ms the bar hides and the button is enabled; any exception thrown here
                // is printed and swallowed.
                delayBar.postDelayed(() -> {
                    try {
                        delayBar.setVisibility(View.GONE);
                        btnOk.setEnabled(true);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }, 5000);
                // Disabled right away, so the button cannot be used before the delayed task
                // re-enables it.
                btnOk.setEnabled(false);
            }
        }
        return dlg;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putString("GenericTitle", getGenericTitle());
        outState.putString("GenericMessage", getGenericMessage());
        outState.putString("BtnText", getBtnText());

        super.onSaveInstanceState(outState);
    }

    public void setBtnText(String btnText) {
        this.btnText = btnText;
    }

    public void setCustomDialog(Dialog dlg) {
        customDialog = dlg;
    }

    public void setGenericMessage(String genericMessage) {
        this.genericMessage = genericMessage;
    }

    public void setGenericTitle(String genericTitle) {
        this.genericTitle = genericTitle;
    }

    public void setOnClickAction(Action0 btnAction) {
        this.onButtonClick = btnAction;
    }

    /**
     * Exceptions thrown by the action are printed and not rethrown, so a failing action does not
     * escape the click handler. A null action does nothing.
     */
    public void  dialogButtonClick(){
        try {
            if (getOnClickAction() != null)
                getOnClickAction().call();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
