package com.music.shared.model.service.mtn;

/**
 * Subscription status object.
 */

public enum SubscriptionStatusType {


    /// The MSISDN has no subscription.
    NoSubscriber(0),

    /// The MSISDN is a valid subscriber.
    Subscriber(1),

    /// The MSISDN is not allowed to subscribe.
    Blocked(2),

    /// The MSISDN is cancelled.
    Cancelled(3);



    /**
     * Codes run from 0 to 3 in declaration order, so the ordinal equals statusType. Append new
     * constants to keep that true.
     */
    private int statusType;

    SubscriptionStatusType(int statusType) {
        this.statusType = statusType;
    }

}
