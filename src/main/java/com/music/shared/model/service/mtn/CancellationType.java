package com.music.shared.model.service.mtn;

/**
 * Express Cancellation type.
 */

public enum CancellationType {

    /// No express cancellation exists.
    NotCancelled(0),

    /// The subscription was cancelled by the admin.
    AdminCancelled(1),

    /// The subscription was cancelled by the user.
    UserCancelled(2);

    /**
     * Declaration order matters. MTNSubscriptionStatusDto maps its int through values(), so each
     * ordinal must equal its cancType.
     */
    private int cancType;

    private CancellationType(int cancType) {
        this.cancType = cancType;
    }

}
