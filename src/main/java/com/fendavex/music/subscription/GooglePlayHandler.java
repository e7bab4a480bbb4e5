/*
 * Runs a Google Play in-app purchase for the plan's product through PurchaseManager. start builds
 * the manager with two actions and begins its setup. The dispatcher must then route activity
 * results through handleResult so the manager can complete the purchase. On success the handler
 * logs analytics and campaign events, reports success to the callback with payment type gPlay and
 * shows a confirmation dialog. On failure it logs a different event and reports failure.
 */
package com.fendavex.music.subscription;

import android.content.Intent;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.fendavex.music.R;
import com.fendavex.music.activities.BaseLoginActivity;
import com.fendavex.music.common.PurchaseManager;
import com.fendavex.music.dialogs.GenericLoginDialog;
import com.music.shared.delegates.Action0;
import com.music.shared.delegates.Action1;
import com.music.shared.model.ActivationPlan;

import app.analytics.EventTracker;

import java.util.HashMap;

class GooglePlayHandler extends SubscriptionHandler {

    /**
     * The steps run in order inside one try block, so if the callback throws, the dialog is not
     * shown and the exception is only printed.
     */
    private Action0 onPurchaseSuccess = () -> {
        try {
            HashMap<String, Object> paramGPlayInApp = new HashMap<>();
            paramGPlayInApp.put("productId", plan.getGoogleProductName());
            EventTracker.trackEvent(65, paramGPlayInApp, null);
            //track success event in campaign tracker
            BaseLoginActivity.sendCampaignSubscriptionEvent("GooglePlay", plan.getGoogleProductName());
            callback.onFinished(true, "gPlay", "");
            showSuccessDialog();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    };

    private Action1<Boolean> onPurchaseFailure = result -> {
        try {
            HashMap<String, Object> params = new HashMap<>();
            params.put("productId", plan.getGoogleProductName());
            EventTracker.trackEvent(66, params, null);
            callback.onFinished(false, "gPlay", "");
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    };

    private PurchaseManager purchaseFlow;

    GooglePlayHandler(FragmentActivity activity, ActivationPlan plan, Fragment fragment, SubscriptionCallback callback) {
        super(activity, plan, fragment, callback);
    }

    private void showSuccessDialog() {
        GenericLoginDialog genericLoginDialog = new GenericLoginDialog(activity.getBaseContext());
        genericLoginDialog.configure(
                activity.getString(R.string.successMobilePopupTitle),
                activity.getString(R.string.successGoogleSubscriptionPopupMsg),
                activity.getString(R.string.Close));
        genericLoginDialog.show();
    }

    @Override
    public void start() {
        // purchaseFlow is set only here, so start has to run before handleResult, or that call
        // dereferences null.
        purchaseFlow = new PurchaseManager(onPurchaseSuccess, onPurchaseFailure, activity, plan.getGoogleProductName());
        purchaseFlow.startSetup();
    }

    @Override
    public boolean handleResult(int requestCode, int resultCode, Intent data) {
        // PurchaseManager decides whether the result belongs to the purchase flow, and its answer
        // is returned unchanged.
        return purchaseFlow.handleActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onResult(int requestCode, int resultCode, Intent data) {

    }

    @Override
    public void launch() {

    }
}
