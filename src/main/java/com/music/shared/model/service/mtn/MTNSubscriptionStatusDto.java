/*
 * Serializable holder for a subscription's status, with its dates held as TimeUtils and its type
 * codes as raw ints. Only a few fields have getters, and the cancellation code is turned into an
 * enum when it is read.
 */
package com.music.shared.model.service.mtn;

import com.music.shared.Utils.TimeUtils;

import java.io.Serializable;
import java.util.UUID;

public class MTNSubscriptionStatusDto implements Serializable
{
    private TimeUtils CancellationDateUtc;
    private TimeUtils EndDateUtc;
    private TimeUtils FreeUntilUtc;
    private int SubscriptionType;
    private int cancellationType;

    private int MonthsOfFreeTrial;

    private int LastPaymentType;
    private TimeUtils LastPaymentUtc;
    private TimeUtils StartDateUtc;
    private Boolean CanBeCancelled;
    private Boolean IsInFreePeriod;
    private Boolean IsHardBundle;

    private UUID SubscriptionId;
    private String BundleName;
    private TimeUtils UpdateUtc;

    public String getBundleName() {
        return BundleName;
    }

    /**
     * Picks the enum constant by position, and the constants are declared in order 0 to 2: a code
     * of 2 gives UserCancelled, and any code outside 0 to 2 throws ArrayIndexOutOfBoundsException.
     */
    public CancellationType getCancellationType(){
        return CancellationType.values()[cancellationType];
    }

    public TimeUtils getEndDateUtc() {
        return EndDateUtc;
    }

    public Boolean isInFreePeriod() {
        return IsInFreePeriod;
    }

    public int getMonthsOfFreeTrial() {
        return MonthsOfFreeTrial;
    }
}
