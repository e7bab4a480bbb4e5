/*
 * Carries a subscription's product id, purchase token and order id onto the background thread
 * started by PurchaseFinishedListener. There, run hands a SubscriptionReporter for those values to
 * Helpers.execute together with the purchase logger.
 */
package com.fendavex.music.common;

import com.music.shared.Utils.Helpers;

class SubscriptionReportTask implements Runnable {
    final String productId;
    final String purchaseToken;
    final String orderId;


    SubscriptionReportTask(PurchaseFinishedListener listener, String productId, String purchaseToken, String orderId) {
        this.productId = productId;
        this.purchaseToken = purchaseToken;
        this.orderId = orderId;
    }

    @Override
    public void run() {
        Helpers.execute(new SubscriptionReporter(this), PurchaseManager.logger);
    }
}
