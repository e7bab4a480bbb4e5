/*
 * Handles the billing result of a purchase for its PurchaseManager and reads and writes that
 * manager's package-private fields. Failures are reported through the result callback. A
 * subscription matching the manager's SKU is reported to the service on a background thread while
 * success is signalled at once. An in-app item is consumed first and succeeds through
 * ConsumeFinishedListener.
 */
package com.fendavex.music.common;

import android.util.Log;

import api.error.ApiError;
import app.core.platform.billing.util.BillingHelper;
import app.core.platform.billing.util.Purchase;

class PurchaseFinishedListener implements BillingHelper.OnPurchaseFinishedListener {
    final PurchaseManager manager;
    PurchaseFinishedListener(PurchaseManager p) {
        manager = p;
    }

    @Override
    public void onPurchaseFinished(ApiError result, Purchase info) {

        try {
            Log.e("TAAAG", "==============listener called error "+result);

            if (result.isFailure()) {
                Log.e("TAAAG", "==============result error "+result.getMessage());

                // Response code 7 sets the manager's itemAlreadyOwned flag and passes true; any
                // other failure passes null, so callers can tell the two cases apart.
                if (result.getResponseCode() == 7) {
                    manager.itemAlreadyOwned = true;
                    manager.resultCallback.call(manager.itemAlreadyOwned);
                } else {
                    manager.resultCallback.call(null);
                }
                return;
            }

            if (manager.checkPurchase(info)) {
                Log.d("TAAAG", "==============result ok 1 ");

                // Item types are compared ignoring case, and a type other than these two runs no
                // callback.
                if(info.getItemType().equalsIgnoreCase("subs")) {
                    Log.d("TAAAG", "==============result ok 2 ");
                    // A subscription whose SKU differs from the manager's SKU runs no callback.
                    if (info.getSku().equals(manager.developerPayload)) {
                        String productId = info.getSku();
                        String purchaseToken = info.getToken();
                        String orderId = info.getOrderId();


                        // The report runs on its own thread, and success is signalled without
                        // waiting for it.
                        new Thread(new SubscriptionReportTask(this, productId, purchaseToken, orderId)).start();

                        manager.successCallback.call();
                    }
                } else if(info.getItemType().equalsIgnoreCase("inapp")) {
                    Log.d("TAAAG", "==============result ok 3 ");

                    // Consume the in-app purchase.
                    manager.billingHelper.consume(info, new ConsumeFinishedListener(this));
                }

            } else {
                // handle error
                Log.d("TAAAG", "==============verifyDeveloperPayload error");
                manager.resultCallback.call(null);
            }

        } catch(Exception e) {
            e.printStackTrace();
            // Exceptions are logged with the manager's logger, and no callback is made.
            manager.logger.error("Error on purchase status listener " + e.getMessage());
        }

    }
}
