/*
 * Serializable hard-bundle status: id, role, status and cancellation codes as ints, and start and
 * cancellation times typed as TimeUtils.
 */
package com.music.shared.model.service.orange;

import com.music.shared.Utils.TimeUtils;

import java.io.Serializable;
import java.util.UUID;

public class HardBundleStatusDto implements Serializable {
    private UUID SubscriptionId;
    private HardBundleSubscriptionRole Role;
    private TimeUtils StartDateUtc;
    private int StatusType;
    private int CancellationType;
    private TimeUtils CancellationDateUtc;

}
