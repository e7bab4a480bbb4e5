/*
 * Lets the user request a password reset by username or, for renewable packages, by phone number.
 * The button listener checks for an empty field and for connectivity, tracks the request, and runs
 * forgotPassword on a background task. The result goes to onSuccess, onError or onTimeout. Each of
 * these dismisses the progress indicator before showing a toast, a popup or a confirmation dialog.
 */
package com.fendavex.music.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import app.analytics.EventTracker;

import com.fendavex.music.R;
import com.fendavex.music.activities.masterbase.PreLogedInActivity;
import com.fendavex.music.common.CustomToastFactory;
import com.music.shared.auxilliary.Utils;
import com.music.shared.delegates.Action0;
import com.music.shared.delegates.Action1;
import com.music.shared.delegates.Func0;
import com.music.shared.ioc.Factory;
import com.music.shared.model.service.common.AjaxResult;
import com.music.shared.services.AuthenticationService;
import com.music.shared.settings.IPackageSettings;

import java.util.HashMap;

public class ForgotPasswordActivity extends PreLogedInActivity {

    /**
     * Catches any exception thrown by tracking, so a tracking failure never stops the reset flow.
     */
    private void sendTrackingEvent(int eventType, HashMap<String, Object> props) {
        try {
            EventTracker.trackEvent(eventType, props, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * An empty username shows a toast and sends nothing. Without internet, only the connectivity
     * popup appears. Otherwise event 7 is tracked with the username and the request starts.
     */
    private View.OnClickListener onLoginClick = view -> {
        final String username = ((EditText) findViewById(R.id.username)).getText().toString();
        if (Utils.isNullOrEmpty(username)) {
            CustomToastFactory.createCustomToast(this, getString(R.string.emptyUsername), 0).show();
        } else {
            if (hasInternet())
            {
                startIndeterminateProgress();
                try {
                    HashMap<String,Object> props = new HashMap<>();
                    props.put("username",username);
                    sendTrackingEvent(7,  props);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The request runs in the background, and all three callbacks below call straight
                // into this activity's handlers.
                new FendavexAsynTask<AjaxResult<String>>(new Func0<AjaxResult<String>>() {

                    @Override
                    public AjaxResult<String> call() {
                        return new AuthenticationService()
                                .forgotPassword(username);
                    }
                }, new Action1<AjaxResult<String>>() {
                    @Override
                    public void call(AjaxResult<String> res) {
                        onSuccess(res);
                    }
                }, new Action1<Exception>() {
                    @Override
                    public void call(Exception e) {
                        onError(e);
                    }
                }, new Action0() {

                    @Override
                    public void call() {
                        onTimeout();
                    }
                }).execute();
            } else {
                showConnectivityPopup();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Button forgotBtn = (Button) findViewById(R.id.forgot_pass_btn);
        // The listener is attached after super.onCreate, which runs before any view lookup in this
        // method.
        forgotBtn.setOnClickListener(onLoginClick);

        // _packageSettings may not be set yet, so resolve it here.
        if(PreLogedInActivity._packageSettings == null)
        {
            PreLogedInActivity._packageSettings = Factory.resolve(IPackageSettings.class);
        }

        // Renewable packages change the prompt, the hint and the keyboard to phone-number entry.
        if (_packageSettings.isPackageRenewable()) {
            ((TextView) findViewById(R.id.txtForgotPrompt))
                    .setText(getString(R.string.forgotMobile));
            ((EditText) findViewById(R.id.username))
                    .setHint(getString(R.string.enterMsisdnHint));
            ((EditText) findViewById(R.id.username)).setInputType(InputType.TYPE_CLASS_PHONE);
        }

        try {
            String lastSyncToken = _settings.getUsername();
            // Prefills the field from getUsername() when it is not empty. Errors leave the
            // field blank.
            if (!Utils.isNullOrEmpty(lastSyncToken)) {
                ((EditText) findViewById(R.id.username)).setText(lastSyncToken);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Event 6 is tracked on every creation, with no properties.
        sendTrackingEvent(6,null);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.a_forgot_pass;
    }

    /**
     * The toast is posted to the UI thread because the error callback may be called from
     * elsewhere.
     */
    protected void onError(Exception e) {
        if(e != null)
            e.printStackTrace();
        dismissIndeterminateProgress();
        runOnUiThread(() -> CustomToastFactory.createCustomToast(this, getString(R.string.generalError), 0).show());

    }

    /**
     * A server error tracks event 9 with the username and error code, then shows a toast: the
     * limit message for id 16, the general error for anything else. A success shows a confirmation
     * dialog and tracks event 8. Exceptions are printed.
     */
    protected void onSuccess(AjaxResult<String> res) {
        try{
            dismissIndeterminateProgress();
            String username = ((EditText) findViewById(R.id.username)).getText().toString();
            HashMap<String, Object> props = new HashMap<>();
            if(res.hasError()){
                props.put("username",username);
                props.put("code", res.getErrorId());
                sendTrackingEvent(9, props);
                if(res.getErrorId() == 16)
                    CustomToastFactory.createCustomToast(this, getString(R.string.exceedLimit), 0).show();
                else
                    CustomToastFactory.createCustomToast(this, getString(R.string.generalError), 0).show();
                return;
            }

            String statusText = "";
            if(username.contains("@"))
                statusText = getString(R.string.passSentToEmail);
            else
                statusText = getString(R.string.passSentToMobile);
            new AlertDialog.Builder(this)
                    .setTitle(getString(R.string.successBtn))
                    .setMessage(statusText)
                    .setPositiveButton(getString(R.string.popOk_btn),
                            new DialogInterface.OnClickListener() {
                                public void onClick(
                                        DialogInterface idialog, int which) {
                                    // Pressing OK closes this screen and returns to the previous
                                    // activity.
                                    finish();
                                }
                            }).show();
            props.put("username",username);
            sendTrackingEvent(8, props);
        } catch (Exception e){
            e.printStackTrace();
        }

    }

    /**
     * The connectivity popup is posted to the UI thread, matching onError.
     */
    protected void onTimeout() {
        dismissIndeterminateProgress();
        runOnUiThread(this::showConnectivityPopup);
    }
}
