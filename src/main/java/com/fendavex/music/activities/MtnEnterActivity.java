/*
 * Runs the entry screen for header-based operator login. A button press checks the phone's network
 * operator and connectivity, then asks MtnService on a background task for a session taken from
 * request headers. Every outcome of that task ends in determineUserEntryMode. That method either
 * completes authentication through the base login activity or hands off to MtnLoginActivity and
 * closes this screen.
 */
package com.fendavex.music.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.fendavex.music.R;
import com.fendavex.music.dialogs.Common.GenericInformationDialogFragment;
import com.music.shared.delegates.Action0;
import com.music.shared.delegates.Action1;
import com.music.shared.delegates.Func0;
import com.music.shared.model.service.authentication.SecureSession;
import com.music.shared.model.service.common.AjaxResult;
import com.music.shared.services.MtnService;

import app.analytics.EventTracker;

public class MtnEnterActivity extends BaseLoginActivity {

    private View btnEnter;

    @Override
    protected int getLayoutId(){
        return R.layout.a_enter_mtn;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        btnEnter = findViewById(R.id.modeLogin);
        btnEnter.setOnClickListener(this.onEnterPressed);
    }

    @Override
    protected void onDestroy() {
        try {
            btnEnter = null;
        } catch(Exception exc){
            exc.printStackTrace();
        }
        super.onDestroy();
    }

    /**
     * Progress is dismissed first, so the spinner started in onEnterPressed closes on every path,
     * including failures where result arrives as null.
     */
    private void determineUserEntryMode(AjaxResult<SecureSession> result){
         try {
             dismissIndeterminateProgress();

             boolean isHeadersMtn = false;

             // A session counts only if both the wrapper and its payload are non-null. The
             // header-login flag is stored in settings before onAuthSuccess runs.
             if(result!=null && result.getResult() != null) {
                 BaseFendavexActivity._settings.setMtnHeaderLogin(true);
                 isHeadersMtn = true;
             }
             if(isHeadersMtn)
             {
                 onAuthSuccess(result);
             } else {
                 boolean shouldGoToLogin;
                 // Only a result that reports an error with id 10 yields false; null, an
                 // error-free result with no payload, or any other error id yields true. For
                 // example, hasError true with errorId 10 gives false, so MtnLoginActivity opens
                 // its activation dialog automatically.
                 shouldGoToLogin = (result == null || !result.hasError() || result.getErrorId() != 10);

                 Intent intent = new Intent(this, MtnLoginActivity.class);
                 intent.putExtra(MtnLoginActivity.SHOULD_GO_TO_LOGIN, shouldGoToLogin);
                 startActivity(intent);
                 // Finishing removes this screen from the back stack, so pressing back on the
                 // login screen does not return here.
                 finish();
             }
         } catch (Exception e){
             e.printStackTrace();
         }
    }

    private View.OnClickListener onEnterPressed = v -> {
       try {
           // A known operator other than 28010 means the user is not an MTN subscriber
           if(!BaseFendavexActivity._phoneSettings.getNetworkOperator().equalsIgnoreCase("28010") &&
                   !BaseFendavexActivity._phoneSettings.getNetworkOperator().equalsIgnoreCase("")){
               GenericInformationDialogFragment popup = new GenericInformationDialogFragment();
               popup.configure(getString(R.string.loginPopupInfoTitle),
                       getString(R.string.MtnNoMtnUserMessage),
                       getString(R.string.Close))
                       .show(getSupportFragmentManager(), "b2b-activation");
               return;
           }

           // Reached only after the operator check passes, and recorded even if the connectivity
           // check then stops the flow.
           EventTracker.trackEvent(18, null, null);

           if (!hasInternet()){
               showConnectivityPopup();
               return;
           }

           startIndeterminateProgress();

           // The success callback receives the service result, while both other callbacks pass
           // null, so every outcome reaches determineUserEntryMode and clears the progress.
           new FendavexAsynTask<>(() -> new MtnService().getLoginWithHeaders(),
                   MtnEnterActivity.this::determineUserEntryMode,
                   exception -> determineUserEntryMode(null),
                   () -> determineUserEntryMode(null)).
                   execute();

       } catch (Exception e){
           e.printStackTrace();
       }
    };

}
