/*
 * Fragment that shows the details of an ActivationPlan read from the "plan" argument: title,
 * price, duration, whether it renews, and the billing number when one applies. It also shows an
 * HTML disclaimer and checkboxes for the terms and the privacy policy. Confirm runs the action
 * given to configure and then pops the back stack, but only when both boxes are ticked; cancel
 * only pops the back stack. When the view is created, the legal document URLs are fetched in the
 * background so the link texts can open them.
 */
package com.fendavex.music.dialogs;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.fendavex.music.R;
import com.fendavex.music.common.CustomToastFactory;
import com.fendavex.music.controls.typeface.TypefacedButton;
import com.fendavex.music.controls.typeface.TypefacedTextView;
import com.music.shared.auxilliary.Utils;
import com.music.shared.delegates.Action0;
import com.music.shared.ioc.Factory;
import com.music.shared.model.ActivationPlan;
import com.music.shared.services.RegistrationService;
import com.music.shared.settings.IUserSettings;

public class SubscriptionConfirmationDialogMobiltek extends Fragment implements View.OnClickListener {
    private Action0 mOkAction;
    private LinearLayout msisdnLayout;
    private CheckBox privacy, terms;
    private boolean termsChecked = false;
    private boolean privacyChecked = false;
    private TypefacedTextView termsTv, privacyTv;

    private TypefacedTextView tvTitle, disclaimer, tvMsisdnValue, tvPlanValue, tvPriceValue, tvDurationValue, tvRenewableValue;
    private TypefacedButton btnTopRight, btnBotLeft;
    /**
     * Resolved once, when the instance is created, through Factory.
     */
    private IUserSettings uSettings = Factory.get(IUserSettings.class);

    private void declaration(View parent, ActivationPlan plan) {
        tvTitle = (TypefacedTextView) parent.findViewById(R.id.dialog_title);
        tvPriceValue = (TypefacedTextView) parent.findViewById(R.id.price_value);
        tvDurationValue = (TypefacedTextView) parent.findViewById(R.id.duration_value);
        tvRenewableValue = (TypefacedTextView) parent.findViewById(R.id.renewable_value);
        tvPlanValue = (TypefacedTextView) parent.findViewById(R.id.plan_value);
        tvMsisdnValue = (TypefacedTextView) parent.findViewById(R.id.msisdn_value);
        msisdnLayout = parent.findViewById(R.id.msisdn_field);
        disclaimer = (TypefacedTextView) parent.findViewById(R.id.dialog_message);
        btnTopRight = (TypefacedButton) parent.findViewById(R.id.right_btn);
        btnBotLeft = (TypefacedButton) parent.findViewById(R.id.left_btn);

        terms = parent.findViewById(R.id.terms_radio);
        privacy = parent.findViewById(R.id.privacy_radio);
        termsTv = parent.findViewById(R.id.terms_tv);
        privacyTv = parent.findViewById(R.id.privacy_tv);

        btnBotLeft.setOnClickListener(this);
        btnTopRight.setOnClickListener(this);

        // The number row is shown only when the plan bills by that number and the session, its
        // subscription details and a non-blank number are all present; otherwise the row keeps the
        // visibility set in the layout.
        if (plan.isMsisdnBilling()) {
            if (uSettings.getSecureSession() != null && uSettings.getSecureSession().getSubscriptionDetails() != null && !Utils.isNullOrBlank(uSettings.getSecureSession().getSubscriptionDetails().getMsisdn())) {
                msisdnLayout.setVisibility(View.VISIBLE);
                tvMsisdnValue.setText(uSettings.getSecureSession().getSubscriptionDetails().getMsisdn());
            }
        }

        tvPlanValue.setText(plan.getTitle());

        // Despite its name, this holds either the yes string or the no string, depending on
        // plan.isRenewable().
        String yes = plan.isRenewable() ? getContext().getString(R.string.yes) : getContext().getString(R.string.No);

        tvRenewableValue.setText(yes);
        tvDurationValue.setText(plan.getDuration());
        tvPriceValue.setText(plan.getPrice());

        // Payment info is followed by a line break only when it is not blank. For example, "Billed
        // monthly" gives "Billed monthly<br/>" plus the cancel text, shown as two lines; blank
        // info leaves only the cancel text.
        disclaimer.setText(Html.fromHtml(String.format("%s%s", !Utils.isNullOrBlank(plan.getPaymentServiceInfo()) ? plan.getPaymentServiceInfo() + "<br/>" : "",
                getString(R.string.to_cancel_go_to_account))));

        tvTitle.setText(R.string.sub_confirmation);
        btnTopRight.setText(getContext().getString(R.string.confirm));
        btnBotLeft.setText(getContext().getString(R.string.popCancel_btn));
    }

    /**
     * Only wires the checkbox and link handlers; it needs the views that declaration has already
     * bound.
     */
    private void initViewsAndListners() {

        privacy.setOnCheckedChangeListener((button, checked) -> {
            privacyChecked = checked;
        });
        terms.setOnCheckedChangeListener((button, checked) -> {
            termsChecked = checked;
        });
        // No empty check here, unlike the dialog version: a tap before the fetch finishes parses
        // an empty URL, and any failure from startActivity, such as no app to handle the intent,
        // is caught and printed.
        privacyTv.setOnClickListener(view -> {
            try {
                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(policyUrl));
                getContext().startActivity(i);
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
        termsTv.setOnClickListener(view -> {
            try {
                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(termsUrl));
                getContext().startActivity(i);
            } catch (Exception e) {
                e.printStackTrace();
            }
        });


    }

    /**
     * Declared after the methods but still set before any method runs, since field initializers
     * run during construction.
     */
    private String termsUrl = "";
    private String policyUrl = "";

    private String termsPh = "terms_url";
    private String policyPh = "policy_url";

    @SuppressLint("StaticFieldLeak")
    private void setTermsAndPolicyLinks() {
        // Writes both URL fields from a worker thread, fetching terms first, then privacy;
        // onPostExecute adds nothing beyond the base call.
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
            }
        }.execute();
    }

    /**
     * Only stores the action; until it is called, confirm has no effect.
     */
    public void configure(Action0 pOkAction) {

        mOkAction = pOkAction;

    }

    @Override
    public void onClick(View pView) {
        try {

            if (pView.getId() == R.id.right_btn) {

                if (mOkAction != null) {

                    // There is no non-GDPR path here: both boxes are always required. The action
                    // runs before the back stack is popped.
                    if (termsChecked && privacyChecked) {
                        mOkAction.call();
                        getFragmentManager().popBackStack();
                    } else {
                        CustomToastFactory.createCustomToast(getContext(), getContext().getString(R.string.agree_first), Toast.LENGTH_LONG).show();
                    }
                }

            } else if (pView.getId() == R.id.left_btn) {

                getFragmentManager().popBackStack();

            }

        } catch (Exception e) {

            e.printStackTrace();

        }
    }


    @Override
    public View onCreateView(LayoutInflater pInflater, @Nullable ViewGroup pContainer, @Nullable Bundle pSavedInstanceState) {
        // The base Fragment returns no view here, so its result is not used.
        super.onCreateView(pInflater, pContainer, pSavedInstanceState);
        View v = pInflater.inflate(R.layout.subscription_confirmation_mobiltek, pContainer, false);


        // The arguments must contain a Parcelable ActivationPlan under "plan"; declaration reads
        // from it right away.
        ActivationPlan plan = getArguments().getParcelable("plan");

        declaration(v, plan);

        initViewsAndListners();
        // The fetch is started again each time the view is recreated.
        setTermsAndPolicyLinks();

        return v;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

}
