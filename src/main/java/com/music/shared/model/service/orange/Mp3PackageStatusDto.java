/*
 * Serializable status of an MP3 package subscription. It carries the same kinds of fields as
 * AddOnStatusDto plus a remaining track count, with times typed as TimeUtils instead of Date. Only
 * the remaining track count has a getter here.
 */
package com.music.shared.model.service.orange;

import com.music.shared.Utils.TimeUtils;

import java.io.Serializable;
import java.util.UUID;

public class Mp3PackageStatusDto implements Serializable {

	private UUID SubscriptionId;
	private Mp3PackageSubscriptionRole Role;
	private int RemainingTrackCount;
	private com.music.shared.Utils.TimeUtils StartDateUtc;
	private com.music.shared.Utils.TimeUtils EndDateUtc;
	private int SubscriptionType;
	private int CancellationType;
	private TimeUtils CancellationDateUtc;
	private TimeUtils UpdateUtc;
	private TimeUtils LastPaymentUtc;
	private int LastPaymentType;
	private Boolean IsFree;
	private TimeUtils FreeUntilUtc;
	
	public int getRemainingTrackCount() {
		return RemainingTrackCount;
	}

}
