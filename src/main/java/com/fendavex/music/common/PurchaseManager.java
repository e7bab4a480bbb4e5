/*
 * Runs one Google Play subscription purchase for a single SKU through BillingHelper. The order of
 * use is: construct, then startSetup, then let handleActivityResult pass activity results to the
 * helper, then dispose. A successful setup queries the inventory; the inventory result records
 * whether the SKU is already owned and then launches the purchase. PurchaseFinishedListener turns
 * the outcome into successCallback or resultCallback. The package-private fields (SKU, callbacks,
 * helper and owned flag) are the state shared with the listener classes.
 */
package com.fendavex.music.common;

import android.app.Activity;
import android.content.Intent;

import com.music.shared.delegates.Action0;
import com.music.shared.delegates.Action1;
import com.music.shared.ioc.Factory;
import com.music.shared.logging.ILogger;
import com.music.shared.logging.ILoggerFactory;
import com.music.shared.model.service.authentication.PaymentProviderTypes;
import com.music.shared.settings.IPhoneSettings;
import com.music.shared.settings.IUserSettings;

import app.analytics.EventTracker;
import api.error.ApiError;
import app.core.platform.billing.util.BillingHelper;
import app.core.platform.billing.util.Inventory;
import app.core.platform.billing.util.Purchase;

import java.util.HashMap;

public class PurchaseManager {
    /**
     * Both fields are resolved through Factory when the class is first loaded, so Factory must be
     * configured before any use of this class; SubscriptionReporter also reads them.
     */
    protected static ILogger logger = Factory.resolve(ILoggerFactory.class).createLogger(PurchaseManager.class);
    protected static IUserSettings userSettings = Factory.resolve(IUserSettings.class);
    BillingHelper billingHelper;
    /**
     * Incremented after each launch, so the first purchase uses request code 1 and the next uses
     * 2.
     */
    private int purchaseRequestCode = 1;
    private String defaultPublicKey = "GOOGLE_PLAY_PUBLIC_KEY_DEFAULT_PLACEHOLDER";
    private String usPublicKey = "GOOGLE_PLAY_PUBLIC_KEY_US_PLACEHOLDER";
    private String caPublicKey = "GOOGLE_PLAY_PUBLIC_KEY_CA_PLACEHOLDER";
    private String auPublicKey = "GOOGLE_PLAY_PUBLIC_KEY_AU_PLACEHOLDER";

    /**
     * Holds the SKU passed to the constructor; listeners compare purchase SKUs against it.
     */
    String developerPayload;
    private Activity activity;
    Action0 successCallback;
    Action1<Boolean> resultCallback;

    /**
     * Set from the inventory query, and set to true by a failed purchase with response code 7.
     */
    boolean itemAlreadyOwned = false;

    public PurchaseManager(Action0 successCallback, Action1<Boolean> resultCallback, Activity activity, String sku) {
        this.developerPayload = sku;
        this.activity = activity;
        this.successCallback = successCallback;
        this.resultCallback = resultCallback;

    }


    private String getPublicKey() {
        // The checks run in order .us, .ca, .au against the whole base URL, so the first substring
        // found wins, and a URL containing none of them gets the default key.
        if (Factory.resolve(IPhoneSettings.class).getBaseUrl().contains(".us")) {
            return usPublicKey;
        } else if(Factory.resolve(IPhoneSettings.class).getBaseUrl().contains(".ca")) {
            return caPublicKey;
        } else if(Factory.resolve(IPhoneSettings.class).getBaseUrl().contains(".au")) {
            return auPublicKey;
        } else {
            return defaultPublicKey;
        }
    }

    /**
     * A second call finds the helper already null and only assigns null again.
     */
    public void dispose() {
        if (billingHelper != null) {
            billingHelper.dispose();
        }

        billingHelper = null;
    }


    public void startSetup() {
        // The helper is assigned before setup starts so that the setup listener, the inventory
        // listener and purchase can reach it.
        billingHelper = new BillingHelper(activity, getPublicKey());

        billingHelper.startSetup(new BillingHelper.OnSetupFinishedListener() {
            @Override
            public void onSetupFinished(ApiError result) {
                try {
                    if (!result.isSuccess()) {
                        // A failed setup reports null and stops, so no inventory query or purchase
                        // follows.
                        resultCallback.call(null);

                        return;
                    }

                    billingHelper.queryInventory(inventoryListener);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });
    }

    public void purchase(String sku) {
        try {
            // Before startSetup or after dispose the helper is null; the call then throws inside
            // the try, and the exception is only printed, with no callback.
            if (!billingHelper.isReady()) {
                resultCallback.call(null);
                return;
            }

            // Launches the subscription flow with an empty developer payload; its result arrives
            // through purchaseFinishedListener.
            billingHelper.launchPurchaseFlow(activity, sku, "subs", purchaseRequestCode++, purchaseFinishedListener, "");

            HashMap<String, Object> params = new HashMap<>();
            params.put("productId", sku);

            // Tracked after the launch, so a launch that throws is not counted.
            EventTracker.trackEvent(23, params, PaymentProviderTypes.GooglePlay);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private BillingHelper.OnQueryInventoryFinishedListener inventoryListener = new BillingHelper.OnQueryInventoryFinishedListener() {
        @Override
        public void onQueryInventoryFinished(ApiError result, Inventory inventory) {

            // Ignores results that arrive after dispose.
            if (billingHelper == null) {
                return;
            }

            Purchase subscription = inventory.getPurchase(developerPayload);

            itemAlreadyOwned = subscription != null && checkPurchase(subscription);

            // The purchase flow is launched whether or not the SKU is already owned.
            purchase(developerPayload);

        }
    };


    boolean checkPurchase(Purchase purchase) {
        purchase.getDeveloperPayload();
        return true;
    }


    /**
     * Field initializers run before the constructor body, so this listener and inventoryListener
     * both exist once construction finishes.
     */
    private BillingHelper.OnPurchaseFinishedListener purchaseFinishedListener = new PurchaseFinishedListener(this);


    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        // Returns the helper's answer; with a null helper, before startSetup or after dispose,
        // this throws.
        return billingHelper.handleActivityResult(requestCode, resultCode, data);
    }


}
