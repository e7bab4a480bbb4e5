/*
 * Subscription kinds: NoSubscription stores 0 and the recurring kind stores 1.
 */
package com.music.shared.model.service.orange;

public enum SubscriptionType {
	NoSubscription(0), OrangeReccuring(1);

	private int subType;

	private SubscriptionType(int subType) {
		this.subType = subType;
	}
}
