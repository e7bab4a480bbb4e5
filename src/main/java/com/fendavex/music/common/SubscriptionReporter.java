/*
 * Sends a Google subscription's details to SubscriptionService and records the outcome in the user
 * settings shared through PurchaseManager. On a service error, or on any exception, it stores the
 * product id, token, user id and order id joined by colons. On success it resets the stored
 * subscription.
 */
package com.fendavex.music.common;

import com.music.shared.Utils.TimeUtils;
import com.music.shared.delegates.Action0;
import com.music.shared.model.GoogleSubscriptionInfo;
import com.music.shared.services.SubscriptionService;

class SubscriptionReporter implements Action0 {
    final SubscriptionReportTask task;

    SubscriptionReporter(SubscriptionReportTask t) {
        task = t;
    }

    @Override
    public void call() {
        try {
            if (new SubscriptionService().setGoogleSubscription(task.productId, task.purchaseToken, task.orderId).hasError()) {
                String msg = String.format("%s:%s:%s:%s", task.productId, task.purchaseToken, PurchaseManager.userSettings.getUserId().toString(), task.orderId);

                PurchaseManager.userSettings.setCountryCode(msg);
            } else {
                PurchaseManager.userSettings.resetGoogleSubscription();
            }

            // Runs after either service outcome and saves the username with the current time; an
            // exception thrown before this point skips it.
            GoogleSubscriptionInfo info = new GoogleSubscriptionInfo();
            info.setUsername(PurchaseManager.userSettings.getUsername());
            info.setTicksWhen(TimeUtils.getCurrentDate().getTime());
            PurchaseManager.userSettings.setGoogleSubscription(info);

        } catch (Exception e) {
            PurchaseManager.logger.error("Error while attempting to send Google Subscription to service " + e.getMessage());
            // Built as in the error branch, e.g. "p:t:u:o" for product p, token t, user u and
            // order o.
            String msg = String.format("%s:%s:%s:%s", task.productId, task.purchaseToken, PurchaseManager.userSettings.getUserId().toString(), task.orderId);

            PurchaseManager.userSettings.setCountryCode(msg);
        }
    }
}
