/*
 * Lists mobile subscription channels; each constant stores a number equal to its declaration
 * position, 0 through 6.
 */
package com.music.shared.model.service.optin;

public enum MobileSubscriptionType {
	Carrier(0), GooglePlay(1), Fortumo(2), Smartfren(3), Bango(4), Reply(5), MobilTek(6);

	private int mobileSubscriptionType;

	private MobileSubscriptionType(int mobileSubscriptionType) {
		this.mobileSubscriptionType = mobileSubscriptionType;

	}
}
