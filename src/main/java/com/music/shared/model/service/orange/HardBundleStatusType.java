/*
 * Four hard-bundle states, from no subscriber to cancelled, each storing its position number 0 to
 * 3.
 */
package com.music.shared.model.service.orange;

public enum HardBundleStatusType {
	
	NoSubscriber(0), 
	Subscriber(1), 
	Suspended(2),
	Cancelled(3);
	
	private int hardBundleType;
	
	private HardBundleStatusType(int hardBundleType) {
		this.hardBundleType = hardBundleType;
	}
	
}
