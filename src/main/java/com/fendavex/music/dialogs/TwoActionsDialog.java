/*
 * A generic two-button dialog whose layout resource is supplied to the constructor. Each configure
 * overload sets that layout as the content view, binds the title, message and buttons by fixed
 * ids, and stores the action. The right button closes the dialog and then runs the action; the
 * left button only closes it. configure must be called before the dialog is shown, since it is
 * what installs the layout.
 */
package com.fendavex.music.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.fendavex.music.R;
import com.fendavex.music.controls.typeface.TypefacedButton;
import com.fendavex.music.controls.typeface.TypefacedTextView;
import com.music.shared.delegates.Action0;

public class TwoActionsDialog extends Dialog implements View.OnClickListener {
    private TypefacedTextView tvTitle, tvMessage;
    private TypefacedButton btnTopRight, btnBotLeft;
    private Action0 mOkAction;
    /**
     * The layout must contain dialog_title, dialog_message, right_btn and left_btn with the
     * matching Typefaced types, or declaration fails when it reaches them.
     */
    private int mLayoutResource;

    public TwoActionsDialog(Context pContext, int pLayoutResource) {
        super(pContext);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        mLayoutResource = pLayoutResource;
    }

    private void declaration() {
        // Setting the content here means each configure call rebuilds the views and rebinds the
        // listeners.
        setContentView(mLayoutResource);
        tvTitle = (TypefacedTextView) findViewById(R.id.dialog_title);
        tvMessage = (TypefacedTextView) findViewById(R.id.dialog_message);
        btnTopRight = (TypefacedButton) findViewById(R.id.right_btn);
        btnBotLeft = (TypefacedButton) findViewById(R.id.left_btn);

        btnBotLeft.setOnClickListener(this);
        btnTopRight.setOnClickListener(this);
    }

    public void configure(String pTitle, String pMessage, String pLeftText, String pRightText, Action0 pOkAction) {
        declaration();

        tvMessage.setText(pMessage);

        mOkAction = pOkAction;

        tvTitle.setText(pTitle);
        btnTopRight.setText(pRightText);
        btnBotLeft.setText(pLeftText);
    }

    @Override
    public void onClick(View pView) {
        try {

            if (pView.getId() == R.id.right_btn) {

                // When the action is null, the right button does nothing and the dialog stays
                // open.
                if (mOkAction != null) {
                    dismiss();
                    mOkAction.call();
                }

            } else if (pView.getId() == R.id.left_btn) {

                dismiss();

            }

        } catch (Exception e) {

            // Exceptions from dismiss or from the action are printed and not rethrown.
            e.printStackTrace();

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        setCancelable(false);
    }

    /**
     * Every argument except the action must be a string resource id; setText(int) looks each one
     * up.
     */
    public void configure(int pTitle, int pMessage, int pLeftText, int pRightText, Action0 pOkAction) {
        declaration();

        tvMessage.setText(pMessage);

        mOkAction = pOkAction;

        tvTitle.setText(pTitle);
        btnTopRight.setText(pRightText);
        btnBotLeft.setText(pLeftText);
    }
}
