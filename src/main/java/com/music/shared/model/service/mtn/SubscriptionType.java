package com.music.shared.model.service.mtn;

/**
 * The user subscription type.
 */

public enum SubscriptionType {

    /// The user has no active subscription.
    NoSubscription(0),

    /// The user is non recurring subscription.
    NoRecurring(1),

    /// The user is recurring subscription.
    Recurring(2);

    /**
     * Kept equal to the ordinal; inserting a constant mid-list would break that correspondence.
     */
    private int subType;

    private SubscriptionType(int subType) {
        this.subType = subType;
    }
}
