/*
 * A two-panel registration screen: a start panel (reg_start) and a form panel (reg_main), with
 * isFormOpen recording which one shows so that Back first closes the form. Submitting the form
 * validates email, name and connectivity, starts a progress indicator, and runs
 * RegistrationService.registerWithEmail through FendavexAsynTask. The task routes its outcome to
 * onRegSuccess, onRegError or onRegTimeout, and each of them dismisses the progress. The username
 * written to _settings inside the task is read back in onRegSuccess to choose email or msisdn
 * wording.
 */
package com.fendavex.music.activities;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Toast;

import com.fendavex.music.R;
import com.fendavex.music.common.CustomToastFactory;
import com.fendavex.music.common.MainApplication;
import com.fendavex.music.dialogs.Common.GenericInformationDialogFragment;
import com.fendavex.music.dialogs.GenericWithActionGotoLoginWithUsernameDialogFragment;
import com.music.shared.auxilliary.EmptyUUID;
import com.music.shared.auxilliary.Utils;
import com.music.shared.ioc.Factory;
import com.music.shared.model.service.common.AjaxResult;
import com.music.shared.services.RegistrationService;
import com.music.shared.settings.IPackageSettings;
import com.music.shared.settings.IPhoneSettings;

public class USARegistrationActivity extends BaseLoginActivity {

    /**
     * True only while the form panel is visible; onRegistrationClick sets it and onBackPressed
     * clears it.
     */
    private boolean isFormOpen;

    /**
     * Resolved once when the activity is constructed; only its isPackageActive flag is used, as an
     * argument to the registration call.
     */
    public IPackageSettings packageSettings = Factory.get(IPackageSettings.class);

    private void sendGoogleAnalyticsEvent(String eventAction)
    {
        // The cast assumes the application context is a MainApplication; events go under category
        // "subscription" with label "USAflow" and value 1.
        MainApplication mainAppContext = (MainApplication) (MainApplication.getAppContext());
        mainAppContext.trackEvent("subscription", "USAflow", eventAction, 1L);
    }

    public void onBackPressed() {
        // With the form open, Back swaps the panels back instead of leaving; only with the form
        // closed does the default Back behaviour run.
        if (isFormOpen) {
            isFormOpen = false;
            findViewById(R.id.reg_start).setVisibility(View.VISIBLE);
            findViewById(R.id.reg_main).setVisibility(View.GONE);
        } else super.onBackPressed();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.a_registration_usa;

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        sendGoogleAnalyticsEvent("ShowRegister");

        // onFbLoginClick is inherited from BaseLoginActivity; the other two listeners are defined
        // below.
        findViewById(R.id.btnFBLogin).setOnClickListener(onFbLoginClick);
        findViewById(R.id.registration).setOnClickListener(onRegistrationClick);
        findViewById(R.id.activation_submit_button).setOnClickListener(onRegister);
    }

    @Override
    public boolean onSearchRequested() {

        // A user id equal to EmptyUUID counts as logged out and gets a toast; both branches return
        // false, so no search starts here.
        if (_settings.getUserId().equals(EmptyUUID.emptyUuid())) {
            CustomToastFactory.createCustomToast(this,
                    getString(R.string.loginToSearchMsg),
                    Toast.LENGTH_SHORT).show();
            return false;
        }
        return false;
    }

    private View.OnClickListener onRegistrationClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            isFormOpen = true;
            findViewById(R.id.reg_start).setVisibility(View.GONE);
            findViewById(R.id.reg_main).setVisibility(View.VISIBLE);
            // Focusing the username field before asking for the soft keyboard lets the user type
            // straight away; SHOW_IMPLICIT makes this a request, not a forced show.
            EditText et = (EditText) findViewById(R.id.registration_username);
            et.requestFocus();
            ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(et, InputMethodManager.SHOW_IMPLICIT);
        }
    };

    public View.OnClickListener onRegister = (v) -> {

        sendGoogleAnalyticsEvent("EmailRegistrationClick");
        Editable emailText = ((EditText) findViewById(R.id.registration_username)).getText();
        Editable userNameText = ((EditText) findViewById(R.id.registration_fname_input)).getText();
        // Gender is "MALE" only when the male radio is checked; any other state, including neither
        // checked, sends "FEMALE".
        String isMale = ((RadioButton)findViewById(R.id.radio_male)).isChecked() ? "MALE" : "FEMALE";
        // A null Editable becomes "", so the emptiness checks below reject it.
        final String email = emailText != null ? emailText.toString() : "";
        final String userName = userNameText != null ? userNameText.toString() : "";
        final String gender = isMale;
        // Checks run in order: email present, email contains "@", name present, then connectivity;
        // the first failure shows its message and returns before progress starts, e.g.
        // "bob.example.com" stops at the "@" check.
        if (Utils.isNullOrEmpty(email)) {
            CustomToastFactory.createCustomToast(this, "email is required", Toast.LENGTH_SHORT).show();
            return;
        }

        if (!email.contains("@")) {
            CustomToastFactory.createCustomToast(this, "please enter a valid email", Toast.LENGTH_SHORT).show();
            return;
        }

        if (Utils.isNullOrEmpty(userName)) {
            CustomToastFactory.createCustomToast(this, getString(R.string.noFnameInfo), Toast.LENGTH_SHORT).show();
            return;
        }

        if (!hasInternet()) {
            showConnectivityPopup();
            return;
        }

        // Each of the three task callbacks dismisses this progress indicator.
        startIndeterminateProgress();

        new FendavexAsynTask<>(() -> {
            // The entered email is stored as the username before registering
            _settings.setUsername(email);
            // Device id and OS come from IPhoneSettings; the two "" arguments fill registration
            // fields this screen does not collect.
            String uniqueID = Factory.get(IPhoneSettings.class).getDeviceId();
            String os = Factory.get(IPhoneSettings.class).getOs();

            return new RegistrationService().registerWithEmail(email,
                    os,
                    uniqueID,
                    userName,
                    "",
                    gender,
                    packageSettings.isPackageActive(),
                    "");
        }, (result) -> onRegSuccess(result), (e) -> onRegError(e), () -> onRegTimeout()).execute();
    };

    /**
     * A timeout is reported the same way as having no connection.
     */
    protected void onRegTimeout() {
        dismissIndeterminateProgress();
        showConnectivityPopup();
    }

    /**
     * Logs the exception and shows only a short generic toast, not a dialog.
     */
    protected void onRegError(Exception e) {
        log.error("On Reg Error", e);
        dismissIndeterminateProgress();
        CustomToastFactory.createCustomToast(this, getString(R.string.generalError), Toast.LENGTH_SHORT).show();
    }

    protected void onRegSuccess(AjaxResult<String> response) {
        dismissIndeterminateProgress();
        // The value stored before registering decides the wording: containing "@" selects email
        // messages, otherwise msisdn messages.
        String emailOrMsisdn = _settings.getUsername();

        boolean isEmail = emailOrMsisdn.contains("@");

        // A null response gets the same generic dialog as an unrecognised server error.
        if (response == null) {
            new GenericInformationDialogFragment().configure(getString(R.string.registrationPopupTitle),
                    getString(R.string.genericError)).show(getSupportFragmentManager(), "registration-error");
            return;
        }

        if (response.hasError()) {
            // Only error id -13 gets a specific message; every other error id gets the generic
            // one, and all error dialogs use tag "registration-error".
            if (response.getErrorId() == -13) {
                String msg = isEmail ? getString(R.string.emailExistsInfo) : getString(R.string.msisdnExistsInfo);
                new GenericInformationDialogFragment()
                        .configure(getString(R.string.registrationPopupTitle), msg)
                        .show(getSupportFragmentManager(), "registration-error");
                return;
            } else {
                new GenericInformationDialogFragment()
                        .configure(
                                getString(R.string.registrationPopupTitle),
                                getString(R.string.genericError)
                        ).show(getSupportFragmentManager(), "registration-error");
                return;
            }
        }

        String msg = emailOrMsisdn.contains("@") ? getString(R.string.successEmailRegInfo)
                : getString(R.string.successMsisdnRegInfo);

        // The stored username is passed to the success dialog through configureUsername, and null
        // is passed as configure's third argument.
        new GenericWithActionGotoLoginWithUsernameDialogFragment().configureUsername(emailOrMsisdn)
                .configure(getString(R.string.registrationPopupTitle), msg, null)
                .show(getSupportFragmentManager(), "registration-success");
    }
}
