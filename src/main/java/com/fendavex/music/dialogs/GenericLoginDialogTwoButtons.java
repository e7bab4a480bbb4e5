/*
 * A dialog fragment with a title, up to three message blocks (bold, light and main) and two
 * buttons, set through configureMessage and the setters before showing. onCreateDialog builds the
 * dialog and, after recreation, restores the strings from the bundle. It fills defaults for an
 * empty title and empty button texts and hides each message block whose string is null. The left
 * button only dismisses; the right button runs the ok action, then dismisses. onSaveInstanceState
 * writes the same keys that onCreateDialog reads.
 */
package com.fendavex.music.dialogs;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.fendavex.music.R;
import com.music.shared.delegates.Action0;
import com.music.shared.ioc.Factory;
import com.music.shared.logging.ILogger;
import com.music.shared.logging.ILoggerFactory;

public class GenericLoginDialogTwoButtons extends DialogFragment {
    /**
     * The logger is resolved once, when the class loads, through the logger factory, and shared by
     * all instances.
     */
    protected static ILogger log = Factory.resolve(ILoggerFactory.class).createLogger(TwoActionsDialog.class);
    private String bold;
    private Dialog customDialog;
    private String leftBtnText;
    private String light;
    private String message;
    private Action0 onOkAction;
    private String rightBtnText;
    private String title;

    /**
     * An empty title gives the FBShareNeedAppInfoTitle string, and "empty" in any case gives "".
     * Any other title is returned as is. For example, "EMPTY" yields "", which onCreateDialog then
     * uses to hide the title view.
     */
    private String GetDialogTitle() {
        if (getTitle().equalsIgnoreCase("")) {
            return GenericLoginDialogTwoButtons.this.getString(R.string.FBShareNeedAppInfoTitle);
        }
        if (getTitle().equalsIgnoreCase("empty")) {
            return "";
        }
        return getTitle();
    }

    /**
     * Bold and light messages aren't set here. They keep whatever setBoldMsg and setLightMsg gave,
     * or null, which hides their views.
     */
    public GenericLoginDialogTwoButtons configureMessage(String title, String message, String leftBtnText, String rightBtnText, Action0 action) {
        setMessage(message);
        setOnOkAction(action);
        setTitle(title);
        setLeftBtnText(leftBtnText);
        setRightBtnText(rightBtnText);
        return this;
    }

    public Dialog getCustomDialog() {
        return this.customDialog;
    }

    public String getLeftBtnTxt() {
        return this.leftBtnText;
    }

    public String getMessage() {
        return this.message;
    }

    public Action0 getOnOkAction() {
        return this.onOkAction;
    }

    public String getRightBtnTxt() {
        return this.rightBtnText;
    }

    public String getTitle() {
        return this.title;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        setCustomDialog(new Dialog(getActivity()));
        Dialog dialog = getCustomDialog();

        if (dialog.getWindow() != null)
        {
            dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.d_generic_login_two_buttons);

            // After recreation the fields start empty, so message, bold, light, title and button
            // texts are restored from the keys written in onSaveInstanceState.
            if (savedInstanceState != null)
            {
                // Keys "msg", "bold", "light", "title", "leftText" and "rightText" must match
                // those in onSaveInstanceState; a missing key restores null.
                setMessage(savedInstanceState.getString("msg"));
                setBoldMsg(savedInstanceState.getString("bold"));
                setLightMsg(savedInstanceState.getString("light"));
                setTitle(savedInstanceState.getString("title"));
                setLeftBtnText(savedInstanceState.getString("leftText"));
                setRightBtnText(savedInstanceState.getString("rightText"));
            }

            String dialogTitle = GetDialogTitle();
            // Only an exactly empty text matches equalsIgnoreCase(""), so "" becomes the Close or
            // gotosettings string, while " " stays as a blank label.
            String left = getLeftBtnTxt().equalsIgnoreCase("") ? getString(R.string.Close) : getLeftBtnTxt();
            String right = getRightBtnTxt().equalsIgnoreCase("") ? getString(R.string.gotosettings) : getRightBtnTxt();

            // The title view is hidden for an empty resolved title; its text is still set to ""
            // below.
            if (dialogTitle.equalsIgnoreCase(""))
                getCustomDialog().findViewById(R.id.dialog_title).setVisibility(View.GONE);

            ((TextView) this.getCustomDialog().findViewById(R.id.dialog_title)).setText(dialogTitle);

            // Each message view is shown only for a non-null string. An empty string keeps the
            // view visible with no text.
            if (bold != null) {
                getCustomDialog().findViewById(R.id.bold_message).setVisibility(View.VISIBLE);
                ((TextView) this.getCustomDialog().findViewById(R.id.bold_message)).setText(bold);
            } else {
                getCustomDialog().findViewById(R.id.bold_message).setVisibility(View.GONE);
            }

            if (light != null) {
                getCustomDialog().findViewById(R.id.light_message).setVisibility(View.VISIBLE);
                ((TextView) this.getCustomDialog().findViewById(R.id.light_message)).setText(light);
            } else {
                getCustomDialog().findViewById(R.id.light_message).setVisibility(View.GONE);
            }

            if (message != null) {
                getCustomDialog().findViewById(R.id.dialog_message).setVisibility(View.VISIBLE);
                ((TextView) this.getCustomDialog().findViewById(R.id.dialog_message)).setText(getMessage());
            } else {
                getCustomDialog().findViewById(R.id.dialog_message).setVisibility(View.GONE);
            }

            ((TextView) this.getCustomDialog().findViewById(R.id.left_btn)).setText(left);
            ((TextView) this.getCustomDialog().findViewById(R.id.right_btn)).setText(right);
            // The left button closes the dialog without running the ok action.
            this.getCustomDialog().findViewById(R.id.left_btn).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    GenericLoginDialogTwoButtons.this.dismiss();
                }
            });
            this.getCustomDialog().findViewById(R.id.right_btn).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Exceptions from the ok action are printed and swallowed, so the dismiss
                    // after them still runs.
                    try {
                        GenericLoginDialogTwoButtons.this.getOnOkAction().call();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    GenericLoginDialogTwoButtons.this.dismiss();

                }
            });
        }
        return dialog;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {

        // The strings are written before the superclass call, which then saves the dialog's own
        // state. The ok action isn't part of the bundle.
        if (outState != null)
        {
            outState.putString("msg", getMessage());
            outState.putString("bold", bold);
            outState.putString("light", light);
            outState.putString("title", getTitle());
            outState.putString("leftText", getLeftBtnTxt());
            outState.putString("rightText", getRightBtnTxt());
        }

        super.onSaveInstanceState(outState);
    }

    public void setBoldMsg(String bold) {
        this.bold = bold;
    }

    public void setCustomDialog(Dialog dialog) {
        this.customDialog = dialog;
    }

    public void setLeftBtnText(String leftBtnText) {
        this.leftBtnText = leftBtnText;
    }

    public void setLightMsg(String light) {
        this.light = light;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setOnOkAction(Action0 onOkAction) {
        this.onOkAction = onOkAction;
    }

    public void setRightBtnText(String rightBtnText) {
        this.rightBtnText = rightBtnText;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
