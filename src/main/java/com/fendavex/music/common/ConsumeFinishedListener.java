/*
 * Completes an in-app purchase after it has been consumed. The manager's success callback runs
 * only when the consumed SKU equals the manager's SKU and the consume succeeded; otherwise no
 * callback runs, and any exception is only printed.
 */
package com.fendavex.music.common;

import api.error.ApiError;
import app.core.platform.billing.util.BillingHelper;
import app.core.platform.billing.util.Purchase;

class ConsumeFinishedListener implements BillingHelper.OnConsumeFinishedListener {
    final PurchaseFinishedListener listener;

    ConsumeFinishedListener( PurchaseFinishedListener p) {
        listener = p;
    }

    @Override
    public void onConsumeFinished(Purchase p, ApiError result) {
        try {
            if (p.getSku().equals(listener.manager.developerPayload) && result.isSuccess()) {
                listener.manager.successCallback.call();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
