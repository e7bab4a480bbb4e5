/*
 * A plain Dialog with a title, a message and one button, set through one of three configure
 * overloads. The constructor requests its window feature before any content is set. onCreate
 * inflates the layout and copies the stored strings into the views, so configure must run before
 * the dialog is first created. The two-string overload forces creation itself, then hides the
 * button.
 */
package com.fendavex.music.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.fendavex.music.R;
import com.fendavex.music.controls.typeface.TypefacedTextView;
import com.music.shared.delegates.Action0;

public class GenericLoginDialog extends Dialog implements View.OnClickListener {

    private TypefacedTextView button;
    private String mBtnText;
    private Action0 mClickAction;
    private String mMessage;
    private String mTitle;

    public GenericLoginDialog(Context context) {
        super(context);
        this.requestWindowFeature(1);
    }

    /**
     * This overload clears any earlier action, so the button only dismisses.
     */
    public void configure(String title, String message, String btnText) {
        this.mMessage = message;
        this.mTitle = title;
        this.mBtnText = btnText;
        this.mClickAction = null;
    }

    @Override
    public void onClick(View v) {
        // The dialog is dismissed before the action runs, so it stays closed even if the action
        // throws.
        dismiss();
        try {
            if (this.mClickAction != null) {
                this.mClickAction.call();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.d_generic_login);
        // The views are cast to TypefacedTextView, so the layout must declare these ids with that
        // class or the cast fails.
        TextView title = (TypefacedTextView) this.findViewById(R.id.generic_dialog_title);
        TextView message = (TypefacedTextView) this.findViewById(R.id.generic_dialog_message);
        this.button = (TypefacedTextView) this.findViewById(R.id.generic_dialog_btn);
        this.button.setOnClickListener(this);

        title.setText(this.mTitle);
        message.setText(this.mMessage);
        this.button.setText(this.mBtnText);
    }

    /**
     * Message-only variant: clears the action and hides the button, where 8 is View.GONE. The
     * dialog is created here, if it isn't yet, so that the button exists to hide.
     */
    public void configure(String title, String message) {
        this.mMessage = message;
        this.mTitle = title;
        this.mBtnText = "";
        create();
        this.button.setVisibility(8);
        this.mClickAction = null;
    }

    /**
     * This is the only overload that keeps an action; onClick runs it after dismissing.
     */
    public void configure(String title, String message, String btnText, Action0 clickAction) {
        this.mMessage = message;
        this.mTitle = title;
        this.mBtnText = btnText;
        this.mClickAction = clickAction;
    }
}
