/*
 * Field-only record of one bundle's subscription state. It holds the same kinds of TimeUtils dates
 * and int type codes as the status holder, plus the MtnPlanInfo plan it covers, and declares no
 * accessors.
 */
package com.music.shared.model.service.mtn;

import com.music.shared.Utils.TimeUtils;

public class MtnBundleStatus {

    private int OperatorChannelId;
    private String OperatorProductId;
    private TimeUtils StartDateUtc;
    private TimeUtils EndDateUtc;
    private TimeUtils FreeUntilUtc;
    private TimeUtils CancellationDateUtc;
    private TimeUtils LastPaymentUtc;
    private TimeUtils UpdateUtc;
    private int SubscriptionStatus;
    private int SubscriptionType;
    private int LastPaymentType;
    private int CancellationType;
    private boolean CanBeCancelled;
    private boolean IsInFreePeriod;
    private String BundleName;
    private String SubscriptionId;
    private MtnPlanInfo Plan;
}
