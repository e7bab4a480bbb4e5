/*
 * Two bundle role types numbered 1 and 2, so each stored number is one more than its ordinal().
 */
package com.music.shared.model.service.orange;

public enum Mp3PackageSubscriptionRoleType {
	Bundle1(1), 
	Bundle2(2);
	
	private int roleType;
	
	private Mp3PackageSubscriptionRoleType(int roleType) {
		this.roleType = roleType;
	}

}
