package app.core.platform.billing.util;

import android.app.Activity;
import android.content.Intent;

import api.error.ApiError;

/**
 * Helper for Google Play in-app billing. Google Play's billing service cannot be reached from
 * this build, so setup reports the store as unavailable, the helper never becomes ready, no
 * purchase flow is launched and nothing is ever owned or granted.
 */
public class BillingHelper {
    public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;

    public interface OnSetupFinishedListener {
        void onSetupFinished(ApiError result);
    }

    public interface OnQueryInventoryFinishedListener {
        void onQueryInventoryFinished(ApiError result, Inventory inventory);
    }

    public interface OnPurchaseFinishedListener {
        void onPurchaseFinished(ApiError result, Purchase info);
    }

    public interface OnConsumeFinishedListener {
        void onConsumeFinished(Purchase purchase, ApiError result);
    }

    private Activity activity;
    private String publicKey;
    private boolean setupDone = false;

    public BillingHelper(Activity activity, String publicKey) {
        this.activity = activity;
        this.publicKey = publicKey;
    }

    private static ApiError unavailable() {
        return new ApiError(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, "Billing service unavailable on device.");
    }

    public void startSetup(OnSetupFinishedListener listener) {
        setupDone = false;
        listener.onSetupFinished(unavailable());
    }

    public boolean isReady() {
        return setupDone;
    }

    public void queryInventory(OnQueryInventoryFinishedListener listener) {
        listener.onQueryInventoryFinished(unavailable(), new Inventory());
    }

    public void launchPurchaseFlow(Activity act, String sku, String itemType, int requestCode,
                                   OnPurchaseFinishedListener listener, String extraData) {
        listener.onPurchaseFinished(unavailable(), null);
    }

    public void consume(Purchase purchase, OnConsumeFinishedListener listener) {
        listener.onConsumeFinished(purchase, unavailable());
    }

    /**
     * No purchase flow is ever started, so no activity result belongs to this helper.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    public void dispose() {
        setupDone = false;
        activity = null;
    }
}
