/*
 * PIN-entry step of the mobile subscription flow. The background task reads the cached secure
 * session and records its availability list and country code. FinishTask then shows the price tag
 * and period of the first availability record for that country. onActivityCreated binds the cost
 * and period views and wires both the submit button and the PIN field's editor action to
 * pinSubmitClick. That method checks offline mode and the PIN length before opening a progress
 * dialog, which openSuccessDialog later dismisses. The clickfrom intent extra is read into
 * WindPhone.
 */
package com.fendavex.music.activities.subsccription_section.fragments;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.text.Editable;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.fendavex.music.R;
import com.fendavex.music.common.CustomToastFactory;
import com.fendavex.music.dialogs.Common.GenericInformationDialogFragment;
import com.fendavex.music.dialogs.GenericWithActionGotoAccountDialogFragment;
import com.music.shared.model.service.authentication.MobileSubscriptionAvailabilityRecord;
import com.music.shared.model.service.authentication.SecureSession;

import java.util.ArrayList;
import java.util.List;

public class Step2 extends BaseSubscription {

    private TextView _subscriptionCost;
    private TextView _subscriptionPeriod;
    private List<MobileSubscriptionAvailabilityRecord> _availability;
    /**
     * Stays zero unless the session reports a positive code; FinishTask fills the price views only
     * when it is positive.
     */
    private int _countryCode;
    private boolean WindPhone;
    protected static final int LOADER_ID = 24;


    public Step2(){
        super();
    }

    /**
     * Returns null when offline, the country code when the session has a positive one, and an
     * empty string otherwise or on any exception; _availability can be set even when no code is
     * returned.
     */
    @Override
    protected Object DoHeavyTask() {
        try {
            if(userSettings.isOffline()){
                return null;
            }
            SecureSession session = userSettings.getSecureSession();
            _availability = session.getSubscriptionDetails().getSubscriptionAvailabitlity();

            if(session.getSubscriptionDetails().getCountryCode() > 0) {
                _countryCode = session.getSubscriptionDetails().getCountryCode();

                return _countryCode;
            }

        }catch (Exception ex){
            ex.printStackTrace();
        }
        return "";
    }

    @Override
    protected void FinishTask(Object result){
        super.FinishTask(result);

        try {

            SecureSession session = userSettings.getSecureSession();
            // The session is read again here instead of relying on the background result.
            if(session == null){
                CustomToastFactory.createCustomToast(getActivity(), getString(R.string.no_info_found), Toast.LENGTH_SHORT).show();
                return;
            }


            // With code 40 and records for 40 and 44, only the record for 40 is kept and its price
            // tag is shown.
            if(_countryCode > 0) {
                List<MobileSubscriptionAvailabilityRecord> curraval = new ArrayList();
                for(MobileSubscriptionAvailabilityRecord a: _availability){
                    if(a.getCountryCode() == _countryCode)
                        curraval.add(a);
                }

                // When several records match, only the first in list order is shown; with none,
                // the cost reads n/a and the period is blank.
                if(curraval.size() > 0){
                    MobileSubscriptionAvailabilityRecord aval = curraval.get(0);
                    _subscriptionCost.setText(aval.getPriceTag());
                    _subscriptionPeriod.setText(getPeriodType(aval.getPeriodType()));
                } else{
                    _subscriptionCost.setText("n/a");
                    _subscriptionPeriod.setText("");
                }
            }

        }catch (Exception ex){
            ex.printStackTrace();
        }

    }


    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Views are found through the activity, so the fragment layout must already be attached
        // when this runs.
        _subscriptionCost =(TextView)getActivity().findViewById(R.id.subscription_cost);
        _subscriptionPeriod =(TextView)getActivity().findViewById(R.id.subscription_period);

        View v = getActivity().findViewById(R.id.pinSubmitBtn);
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pinSubmitClick();
            }
        });

        EditText pinInput = (EditText)getActivity().findViewById(R.id.pinInput);
        pinInput.setOnEditorActionListener(onEditorAction);

        Bundle extras = getActivity().getIntent().getExtras();
        if (extras == null) {
            WindPhone = false;
        } else {
            // True only when the clickfrom extra equals windPhone; a missing key yields the empty
            // default and false.
            WindPhone = extras.getString("clickfrom", "").equals("windPhone") ;
        }
       
    }

    @Override
    public android.view.View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.f_subscription_step2, null);
        return view;
    }

    private void pinSubmitClick() {
        if(userSettings.isOffline()){
            CustomToastFactory.createCustomToast(getActivity(), getString(R.string.actionNotAvailableInOfflineMode), Toast.LENGTH_SHORT).show();
            return;
        }

        EditText pinInput = (EditText)getActivity().findViewById(R.id.pinInput);
        Editable pinEditable = pinInput.getText();
        // A null Editable counts as empty, which then fails the length check below.
        String pinText = pinEditable != null ? pinEditable.toString() : "";
        pinText = pinText.trim();

        // The trimmed PIN must have at least two characters; " 7 " trims to "7" of length 1 and
        // shows the error dialog.
        if(pinText.length() < 2){
            GenericInformationDialogFragment fragment = new GenericInformationDialogFragment();
            fragment.configure(getString(R.string.errorPopupTitle), getString(R.string.errorPopupMsg))
                    .show(getActivity().getSupportFragmentManager(), "pin-error");
            return;
        }

        // Only one dialog is created; a repeated submit while one is stored reuses it. The show
        // arguments make it indeterminate and cancelable.
        if(getCurrentProgressDialog() == null) {
            ProgressDialog p = ProgressDialog.show(getActivity(), "", getString(R.string.processing), true, true);
            setCurrentProgressDialog(p);
        }

    }

    private TextView.OnEditorActionListener onEditorAction = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

            // && binds tighter than ||, so this fires on the IME send action, or on an Enter key
            // event whose action is key-up.
            if (actionId == EditorInfo.IME_ACTION_SEND
                    || event.getAction() == KeyEvent.ACTION_UP
                    && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {

                pinSubmitClick();

                // Returning true consumes the action so the default editor handling does not also
                // run.
                return true;
            }
            return false;
        }

    };

    /**
     * The stored dialog is dismissed and cleared before the success dialog appears, so the next
     * submit opens a fresh one.
     */
    public void openSuccessDialog(){
        if(getCurrentProgressDialog() != null)
            getCurrentProgressDialog().dismiss();
        setCurrentProgressDialog(null);
        GenericWithActionGotoAccountDialogFragment dialogBody = new GenericWithActionGotoAccountDialogFragment();
        dialogBody.configure(getString(R.string.successMobilePopupTitle), getString(R.string.successMobilePopupMsg))
                .show(getActivity().getSupportFragmentManager(), "msisdn-error");
    }

}
