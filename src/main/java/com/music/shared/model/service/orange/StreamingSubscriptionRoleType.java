/*
 * Streaming roles Standard and Premium store 1 and 2, one above their ordinal positions.
 */
package com.music.shared.model.service.orange;

public enum StreamingSubscriptionRoleType {
	Standard(1), Premium(2);

	private int subRoleType;

	private StreamingSubscriptionRoleType(int subType) {
		this.subRoleType = subType;
	}
}
