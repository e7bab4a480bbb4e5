/*
 * Asks the user to confirm a subscription in one of two modes chosen at construction. In GDPR
 * mode, both the terms and the privacy checkboxes must be ticked before confirm runs the stored
 * action, and the two link texts open the legal document URLs. In the other mode, the checkboxes
 * are hidden and a sentence is shown with those URLs put in place of placeholders. One of the
 * configure overloads must be called before the dialog is shown: configure sets the content view
 * and binds the views, and the background fetch started from onCreate later writes into those
 * views.
 */
package com.fendavex.music.dialogs;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.fendavex.music.R;
import com.fendavex.music.common.CustomToastFactory;
import com.fendavex.music.controls.typeface.TypefacedButton;
import com.fendavex.music.controls.typeface.TypefacedTextView;
import com.music.shared.delegates.Action0;
import com.music.shared.services.RegistrationService;

public class SubscriptionConfirmationDialog extends Dialog implements View.OnClickListener {
    private TypefacedTextView tvTitle, tvMessage, tvMessage2, tvMessage3, nonGDPRLayout;
    private TypefacedButton btnTopRight, btnBotLeft;
    private Action0 mOkAction;
    private LinearLayout GDPRLayout;
    private CheckBox privacy, terms;
    private TypefacedTextView termsTv, privacyTv;
    /**
     * These mirror the checkbox states through the listeners added in GDPR mode; in the other mode
     * they stay false, and onClick ignores them there.
     */
    private boolean termsChecked = false;
    private boolean privacyChecked = false;
    /**
     * These stay empty until the background fetch finishes; the link handlers do nothing while
     * they are empty.
     */
    private String policyUrl = "";
    private String termsUrl = "";

    /**
     * Placeholder tokens that are looked for in the agreement string resource and replaced with
     * the fetched URLs.
     */
    private String termsPh = "terms_url";
    private String policyPh = "policy_url";

    private boolean gdpr;

    public SubscriptionConfirmationDialog(Context context, boolean gdpr) {
        super(context);
        this.gdpr = gdpr;
    }

    /**
     * Looks views up in the current content view, so it has to run after setContentView.
     */
    private void declaration() {
        tvTitle = (TypefacedTextView) findViewById(R.id.dialog_title);
        tvMessage = (TypefacedTextView) findViewById(R.id.dialog_message);
        tvMessage2 = (TypefacedTextView) findViewById(R.id.dialog_message_2);
        tvMessage3 = (TypefacedTextView) findViewById(R.id.dialog_message_3);
        btnTopRight = (TypefacedButton) findViewById(R.id.right_btn);
        btnBotLeft = (TypefacedButton) findViewById(R.id.left_btn);

        GDPRLayout = findViewById(R.id.gdpr_layout);
        nonGDPRLayout = findViewById(R.id.non_gdpr_dialog);

        terms = findViewById(R.id.terms_radio);
        privacy = findViewById(R.id.privacy_radio);
        termsTv = findViewById(R.id.terms_tv);
        privacyTv = findViewById(R.id.privacy_tv);

        btnBotLeft.setOnClickListener(this);
        btnTopRight.setOnClickListener(this);
    }

    /**
     * Without GDPR, no checkbox or link listeners are attached at all; only the layout visibility
     * changes.
     */
    private void fixUIForGdpr() {
        if (!gdpr) {
            GDPRLayout.setVisibility(View.GONE);
            nonGDPRLayout.setVisibility(View.VISIBLE);
        } else {
            privacy.setOnCheckedChangeListener((button, checked) -> {
                privacyChecked = checked;
            });
            terms.setOnCheckedChangeListener((button, checked) -> {
                termsChecked = checked;
            });
            privacyTv.setOnClickListener(view -> {
                // A tap made before the fetch completes, or after it fails, opens nothing.
                if (TextUtils.isEmpty(policyUrl)) {
                    return;
                }
                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(policyUrl));
                getContext().startActivity(i);
            });
            termsTv.setOnClickListener(view -> {
                if (TextUtils.isEmpty(termsUrl)) {
                    return;
                }
                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(termsUrl));
                getContext().startActivity(i);
            });
        }


    }

    @SuppressLint("StaticFieldLeak")
    private void setTermsAndPolicyLinks() {
        // doInBackground runs on a worker thread and makes the two requests one after the other;
        // if the first one throws, the second is skipped, and both URLs keep their current values.
        new AsyncTask<String, String, String>() {

            @Override
            protected String doInBackground(String... params) {
                try {

                    termsUrl = new RegistrationService().fetchLegalDocument("TermsOfUse").getResult();
                    policyUrl = new RegistrationService().fetchLegalDocument("PrivacyPolicy").getResult();

                } catch (Exception e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            protected void onPostExecute(String s) {
                super.onPostExecute(s);

                if (!gdpr) {
                    String message4 = getContext().getString(R.string.by_subscribing_you_also_agree_with_the_terms_and_policy_of_fendavex_music);
                    message4 = message4.replace(termsPh, termsUrl).replace(policyPh, policyUrl);

                    nonGDPRLayout.setText(message4);
                }

            }
        }.execute();
    }

    /**
     * Passing null for message2 or message3 leaves that view with the visibility set in the
     * layout.
     */
    public void configure(String pMessage, String pMessage2, String pMessage3, Action0 pOkAction) {
        setContentView(R.layout.subscription_confirmation_dialog);
        declaration();

        fixUIForGdpr();

        tvMessage.setText(pMessage);

        if (pMessage2 != null) {
            tvMessage2.setVisibility(View.VISIBLE);
            tvMessage2.setText(pMessage2);
        }

        if (pMessage3 != null) {
            tvMessage3.setVisibility(View.VISIBLE);
            tvMessage3.setText(pMessage3);
        }

        mOkAction = pOkAction;

        tvTitle.setText(R.string.sub_confirmation);
        // The confirm label is upper-cased using the device's default locale.
        btnTopRight.setText(getContext().getString(R.string.confirm).toUpperCase());
        btnBotLeft.setText(getContext().getString(R.string.popCancel_btn));
    }

    @Override
    public void onClick(View pView) {
        try {

            if (pView.getId() == R.id.right_btn) {

                if (mOkAction != null) {

                    // Without GDPR this always passes; with GDPR both boxes must be ticked. The
                    // dialog is dismissed before the action runs. When mOkAction is null, confirm
                    // does nothing and the dialog stays open.
                    if ((termsChecked && privacyChecked) || !gdpr) {
                        dismiss();
                        mOkAction.call();
                    } else {
                        CustomToastFactory.createCustomToast(getContext(), getContext().getString(R.string.agree_first), Toast.LENGTH_LONG).show();
                    }
                }

            } else if (pView.getId() == R.id.left_btn) {

                dismiss();

            }

        } catch (Exception e) {

            e.printStackTrace();

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A transparent window background means only the area the layout draws is visible.
        getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        // The fetch starts each time onCreate runs, after configure has bound nonGDPRLayout.
        setTermsAndPolicyLinks();
        // Back and outside taps do not close the dialog; only the two buttons close it.
        setCancelable(false);

    }

    /**
     * Works like the String overload but takes string resource ids; 0 in message2 or message3
     * means that line is left out, while pMessage must be a real id.
     */
    public void configure(int pMessage, int pMessage2, int pMessage3, Action0 pOkAction) {
        setContentView(R.layout.subscription_confirmation_dialog);
        declaration();

        fixUIForGdpr();

        tvMessage.setText(pMessage);

        if (pMessage2 != 0) {
            tvMessage2.setVisibility(View.VISIBLE);
            tvMessage2.setText(pMessage2);
        }

        if (pMessage3 != 0) {
            tvMessage3.setVisibility(View.VISIBLE);
            tvMessage3.setText(pMessage3);
        }

        mOkAction = pOkAction;

        tvTitle.setText(R.string.sub_confirmation);
        btnTopRight.setText(getContext().getString(R.string.confirm).toUpperCase());
        btnBotLeft.setText(getContext().getString(R.string.popCancel_btn));
    }
}
