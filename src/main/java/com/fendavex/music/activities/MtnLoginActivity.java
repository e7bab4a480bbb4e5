/*
 * Shows the operator login form and an activation dialog for subscribers. MtnEnterActivity starts
 * it with SHOULD_GO_TO_LOGIN; when that extra is false or absent, initialise opens the activation
 * dialog at once and fills in the stored username. isMtnDialogOpen keeps the dialog from being
 * shown twice, and it picks which analytics event back or leaving the app records. Login itself
 * goes to performLogin in the base class after the email and connectivity checks.
 */
package com.fendavex.music.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.Toast;

import com.fendavex.music.R;
import com.fendavex.music.common.BusProvider;
import com.fendavex.music.common.CustomToastFactory;
import com.fendavex.music.common.NavigationHelper;
import com.fendavex.music.controls.typeface.TypefacedTextView;
import com.fendavex.music.dialogs.MtnActivateDialog;
import com.music.shared.auxilliary.Utils;

import app.analytics.EventTracker;

public class MtnLoginActivity extends BaseLoginActivity {

    public static final String SHOULD_GO_TO_LOGIN = "SHOULD_GO_TO_LOGIN";
    /**
     * Set true in this class whenever the activation dialog is shown; the public setter is the
     * only way to clear it.
     */
    public boolean isMtnDialogOpen = false;
    public MtnActivateDialog mtnActivateDialog;

    public void setIsActivateFragmentOpen(boolean isOpen){
        isMtnDialogOpen = isOpen;
    }

    public boolean getIsActivateFragmentOpen(){
        return isMtnDialogOpen;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 112 dismisses the activation dialog, which assumes mtnActivateDialog was
        // already created in initialise or by the sign-up link.
        if(requestCode == 112)
        {
            mtnActivateDialog.dismiss();
        }
    }

    @Override public void onBackPressed() {
        try {
            // Event 26 is recorded while the dialog flag is set, otherwise 57; onUserLeaveHint
            // makes the same choice.
            EventTracker.trackEvent(getIsActivateFragmentOpen() ? 26 : 57, null, null);
        } catch(Exception exc){
            exc.printStackTrace();
        }
        super.onBackPressed();
    }

    @Override
    protected int getLayoutId(){
        return R.layout.a_login_mtn;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        findViewById(R.id.btnLogin).setOnClickListener(this.onLoginClick);

        findViewById(R.id.forgotpass).setOnClickListener(v -> {
            // Clearing isExit marks this as in-app navigation, so the next onUserLeaveHint skips
            // tracking and only sets the flag back to true.
            isExit=false;
            NavigationHelper.gotoActivity(MtnLoginActivity.this, ForgotPasswordActivity.class, false, 0);
            EventTracker.trackEvent(5, null, null);
        });

        View bg = findViewById(R.id.splash_bg);
        Animation fadein = AnimationUtils.loadAnimation(this, R.anim.fade_in_bg);
        bg.startAnimation(fadein);

        initialise();
    }

    private void initialise(){
        TypefacedTextView signup = (TypefacedTextView) findViewById(R.id.txtSignUp);

        // The sign-up link is visible only on operator 28010, but its listener is attached either
        // way.
        if(BaseFendavexActivity._phoneSettings.getNetworkOperator().equalsIgnoreCase("28010")){
            signup.setVisibility(View.VISIBLE);
        }
        else{
            signup.setVisibility(View.GONE);
        }



        signup.setOnClickListener(v -> {
            try {
                if (!getIsActivateFragmentOpen()) {
                    setIsActivateFragmentOpen(true);
                    mtnActivateDialog = new MtnActivateDialog();
                    mtnActivateDialog.show(getSupportFragmentManager(), "mtn-b2b");
                }
            }
            catch (Exception e){
               e.printStackTrace();
            }
        });
        try {


            // With the extra true, the method returns here, so neither the automatic dialog nor
            // the username prefill happens. MtnEnterActivity passes true for every result except
            // an error with id 10.
            if (getIntent().getBooleanExtra(SHOULD_GO_TO_LOGIN, false)) {
                return;
            }

            try {
                // The same guard as the sign-up link, so a dialog already marked open is not shown
                // a second time.
                if (!getIsActivateFragmentOpen()) {
                    setIsActivateFragmentOpen(true);
                    mtnActivateDialog = new MtnActivateDialog();
                    mtnActivateDialog.show(getSupportFragmentManager(), "mtn-b2b");
                }
            } catch (Exception e) {
                log.error("Error in opening popup mtn-b2b", e);
            }
            // Prefills the email field with the username saved in settings when one exists.
            String email = _settings.getUsername();
            if (!Utils.isNullOrEmpty(email)) {
                ((EditText) findViewById(R.id.etEmail)).setText(email);
            }
        } catch(Exception exc){
            exc.printStackTrace();
        };
    }

    private View.OnClickListener onLoginClick = v -> {
        try {
            String email = ((EditText) findViewById(R.id.etEmail)).getText().toString();
            String password = ((EditText) findViewById(R.id.etPassword)).getText().toString();

            // Only the email is required; an empty password is passed to performLogin unchanged.
            if (Utils.isNullOrEmpty(email)) {
                CustomToastFactory.createCustomToast(this, getString(R.string.emptyUsername), Toast.LENGTH_SHORT).show();
                return;
            }

            if (!hasInternet()) {
               showConnectivityPopup();
                return;
            }

            performLogin(email, password);
        }
        catch (Exception e){
            e.printStackTrace();
        }
    };

    @Override protected void onResume() {
        super.onResume();
        // Registering in onResume and unregistering in onPause keeps this activity subscribed to
        // the bus only while it is in the foreground.
        BusProvider.getBus().register(this);
    }

    @Override protected void onPause() {
        BusProvider.getBus().unregister(this);
        super.onPause();
    }

    @Override protected void onStart() {
        super.onStart();
    }

    @Override protected void onStop() {
        super.onStop();
    }
    @Override protected void onUserLeaveHint() {
        // A false isExit means the user left through the forgot-password link. That leave goes
        // untracked, and the flag is reset so the next real leave is tracked.
        if(isExit) {
            try {
                EventTracker.trackEvent(getIsActivateFragmentOpen() ? 26 : 57, null, null);
            } catch (Exception exc){
                exc.printStackTrace();
            }
        }
        else{
            isExit=true;
        }
        super.onUserLeaveHint();
    }

}
