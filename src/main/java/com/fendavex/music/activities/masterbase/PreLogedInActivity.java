/*
 * Base activity for screens shown before login: it tracks connectivity, shows or hides a
 * no-connection dialog and reports login failures. A local broadcast receiver, registered in
 * onResume and removed in onPause, compares the "online" extra with the cached mhasInternet flag.
 * Only when the value changes does it call onConnectivityChanged on the UI thread; subclasses may
 * override that, and by default it shows or hides the popup. The popup methods share the
 * hasOpenDialog flag and the noConnectionDialog reference under one static lock, so a second
 * dialog is not opened while one is flagged open. Static helpers build legal-document link text
 * and strip link underlines.
 */
package com.fendavex.music.activities.masterbase;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.URLSpan;
import android.widget.Toast;

import androidx.lifecycle.ViewModelProviders;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.fendavex.music.R;
import com.fendavex.music.activities.BaseFendavexActivity;
import com.fendavex.music.common.ActivityNavigator;
import com.fendavex.music.common.CustomToastFactory;
import com.fendavex.music.controls.URLSpanNoUnderline;
import com.fendavex.music.dialogs.GenericInfoDialogSingleButton;
import com.fendavex.music.dialogs.NoConnectionDialogFragment;
import com.fendavex.music.dialogs.TwoActionsDialog;
import com.music.shared.delegates.Action0;
import com.music.shared.services.RegistrationService;

import app.analytics.EventTracker;
import app.splash.SplashViewModel;

import java.util.HashMap;

public abstract class PreLogedInActivity extends BaseFendavexActivity {

    /**
     * View model scoped to this activity and obtained in onCreate; it is null before then.
     */
    protected SplashViewModel model;
    /**
     * True while the no-connection dialog is flagged as shown. It is set before show, and cleared
     * by the dialog's dismiss callback, by hideConnectivityPopup, or when show throws.
     */
    private boolean hasOpenDialog;
    /**
     * Cached connectivity state. It is seeded in onCreate, re-read in onPause and updated by the
     * receiver, so only real changes trigger a callback.
     */
    protected boolean mhasInternet;
    /**
     * Static, so the dialog blocks of every instance of every subclass synchronize on the same
     * monitor.
     */
    private static Object thislock = new Object();

    /**
     * Active only between onResume and onPause, so broadcasts sent while the activity is paused
     * are not received.
     */
    protected BroadcastReceiver mLocalConnectivityChangeMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing extra counts as online. Example: with the cache false and the extra true,
            // the flag becomes true and onConnectivityChanged(true) hides the popup; a repeated
            // true is then ignored.
            final boolean online = intent.getBooleanExtra("online", true);
            if (mhasInternet != online) {
                mhasInternet = online;
                // The flag is written on the receiving thread, but the handler touches dialogs, so
                // it is posted to the main thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        onConnectivityChangedInternal(online);
                    }
                });
            }
        }
    };


    /**
     * Hook for subclasses; the default shows the popup when offline and hides it when online.
     */
    protected void onConnectivityChanged(boolean online) {

        if (!online)
            showConnectivityPopup();
        else
            hideConnectivityPopup();

    }

    private void onConnectivityChangedInternal(boolean online) {

        onConnectivityChanged(online);
    }


    /**
     * Reads the terms and privacy URLs from RegistrationService through getResult(), puts them in
     * place of the literal placeholders terms_url and policy_url in gText, then parses the result
     * as HTML. If a fetch throws, the stack trace is printed and any URL not yet read stays an
     * empty string. For example, if only the second fetch fails, the terms URL is still used.
     */
    public static SpannableString addcustomLinks(String gText) {

        String mterms_url = "";
        String mprivacy_policy = "";
        try {
            mterms_url = (String) new RegistrationService().fetchLegalDocument("TermsOfUse").getResult();
            mprivacy_policy = (String) new RegistrationService().fetchLegalDocument("PrivacyPolicy").getResult();
        } catch (Exception e) {

            e.printStackTrace();
        }

        //Format input text
        String terms = gText.replace("terms_url", mterms_url);
        terms = terms.replace("policy_url", mprivacy_policy);
        SpannableString link = new SpannableString(Html.fromHtml(terms));

        return link;

    }

    /**
     * Replaces every URLSpan in place with a URLSpanNoUnderline that covers the same range and
     * keeps the same URL. The same Spannable is returned, so this can wrap the output of
     * addcustomLinks.
     */
    public static Spannable removeUnderlines(Spannable p_Text) {
        URLSpan[] spans = p_Text.getSpans(0, p_Text.length(), URLSpan.class);

        for (URLSpan span : spans) {
            // Start and end are read before removal because a removed span no longer reports its
            // position.
            int start = p_Text.getSpanStart(span);
            int end = p_Text.getSpanEnd(span);
            p_Text.removeSpan(span);
            span = new URLSpanNoUnderline(span.getURL());
            p_Text.setSpan(span, start, end, 0);
        }
        return p_Text;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // _settings comes from the base class; the cache must be seeded here, before the receiver
        // compares against it.
        mhasInternet = _settings.isInternetAvailable();
        model = ViewModelProviders.of(this).get(SplashViewModel.class);
    }

    @Override
    protected void onResume() {

        super.onResume();
        // Paired with unregisterReceiver in onPause; moving one without the other would leave the
        // receiver registered twice or never removed.
        LocalBroadcastManager.getInstance(this).registerReceiver(mLocalConnectivityChangeMessageReceiver,
                new IntentFilter("local-intent-connectivity-changed"));

    }


    @Override
    protected void onPause() {
        super.onPause();
        mhasInternet = _settings.isInternetAvailable();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mLocalConnectivityChangeMessageReceiver);
    }

    public Boolean hasInternet() {
        return mhasInternet;
    }

    public Boolean getHasOpenDialog() {
        return hasOpenDialog;
    }

    public void setHasOpenDialog(Boolean hasOpenDialog) {
        this.hasOpenDialog = hasOpenDialog;
    }

    /**
     * Dialog currently shown, kept so hideConnectivityPopup can dismiss it; its dismiss callback
     * clears it.
     */
    NoConnectionDialogFragment noConnectionDialog;

    /**
     * Stops any progress indicator. Then, on the UI thread, it shows the no-connection dialog
     * unless one is flagged open or the activity is finishing. In those cases, or if showing
     * throws, a short no-internet toast appears instead.
     */
    public void showConnectivityPopup() {

        dismissIndeterminateProgress();
        runOnUiThread(() -> {

            //makes sure we don't have multiple dialogs
            synchronized (thislock) {

                if (!getHasOpenDialog() && !isFinishing()) {
                    try {
                        // The flag is set before show so a concurrent call sees it; the catch
                        // block resets it.
                        setHasOpenDialog(true);
                        NoConnectionDialogFragment nd = new NoConnectionDialogFragment();
                        // However the dialog is dismissed, the reference and the flag are cleared,
                        // so the next offline event can show a new one.
                        nd.setOnDismiss(new Action0() {
                            @Override
                            public void call() {
                                noConnectionDialog = null;
                                setHasOpenDialog(false);
                            }
                        });
                        nd.show(getSupportFragmentManager(), "NoConnectionDialogFragment");
                        noConnectionDialog = nd;
                    } catch (Exception ex) {
                        setHasOpenDialog(false);
                        PreLogedInActivity.log.error("ShowConnectivityPopup", ex);
                        CustomToastFactory.createCustomToast(this, getString(R.string.noInternetMsg), Toast.LENGTH_SHORT).show();
                    }

                } else {
                    CustomToastFactory.createCustomToast(this, getString(R.string.noInternetMsg), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Dismisses the tracked dialog on the UI thread and does nothing when none is tracked or the
     * activity is finishing. The flag is cleared before dismiss; if dismiss throws, the error is
     * only logged and the reference stays set.
     */
    public void hideConnectivityPopup() {
        dismissIndeterminateProgress();
        runOnUiThread(() -> {

            //makes sure we don't have multiple dialogs
            synchronized (thislock) {
                //make sure all previous dialogs are closed
                if (noConnectionDialog != null && !PreLogedInActivity.this.isFinishing()) {
                    try {
                        setHasOpenDialog(false);
                        noConnectionDialog.dismiss();
                        noConnectionDialog = null;
                    } catch (Exception ex) {
                        PreLogedInActivity.log.error("ShowConnectivityPopup", ex);
                    }
                }
            }
        });
    }


    /**
     * Shows feedback chosen by errorCode. Every path then sends analytics event 4 with the
     * username, code, message and first-attempt flag.
     */
    protected void handleLoginError(int errorCode, String errorMessage) {


        // Handle the error code.
        switch (errorCode) {
            // Code 1 and any unlisted code show the same general-error toast.
            case (1): {
                //general server error
                CustomToastFactory.createCustomToast(this, getString(R.string.generalError), Toast.LENGTH_SHORT).show();
                break;
            }
            case (8): {
                ActivityNavigator.handleLoginError(8, this);
                break;
            }
            // The toast text depends on the stored username; for example, a name containing '@'
            // gets login_id9_toast_msg_v2.
            case (9): {

                if (_settings.getUsername().contains("@"))
                    CustomToastFactory.createCustomToast(this, getString(R.string.login_id9_toast_msg_v2), Toast.LENGTH_SHORT).show();
                else
                    CustomToastFactory.createCustomToast(this, getString(R.string.login_id9_toast_msg), Toast.LENGTH_SHORT).show();
                break;
            }
            // Two-button dialog whose Action0 forwards code 10 to ActivityNavigator;
            // TwoActionsDialog decides which button runs it.
            case (10): {
                TwoActionsDialog _connectivityPopup = new TwoActionsDialog(this, R.layout.d_generic_two_buttons_top_v2);

                _connectivityPopup.configure(getString(R.string.login_id10_title),
                        getString(R.string.login_id10_msg),
                        getString(R.string.login_id10_neg_btn),
                        getString(R.string.login_id10_poss_btn),
                        new Action0() {

                            @Override
                            public void call() {
                                ActivityNavigator.handleLoginError(10, PreLogedInActivity.this);
                            }
                        });

                _connectivityPopup.show();
                break;
            }
            case (11): {
                // Information-only dialog with a single OK button and no follow-up action.
                GenericInfoDialogSingleButton _infoDialog = new GenericInfoDialogSingleButton();
                _infoDialog.configure(getString(R.string.login_id11_title),
                        getString(R.string.login_id11_msg),
                        getString(R.string.popOk_btn)
                ).show(getSupportFragmentManager(), "GenericInfoDialogSingleButton");
                break;
            }
            default: {

                CustomToastFactory.createCustomToast(this, getString(R.string.generalError), Toast.LENGTH_SHORT).show();
                break;
            }
        }

        //ADD analytics
        HashMap<String, Object> params = new HashMap<>();
        params.put("username", _settings.getUsername());
        params.put("code", errorCode);
        params.put("msg", errorMessage);
        params.put("isFirstAttempt", _settings.isFirstAttempt());
        EventTracker.trackEvent(4, params, null);

    }
}
