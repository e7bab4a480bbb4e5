/*
 * Pairs one phone number with its type, both as plain strings set through two setters.
 */
package com.music.shared.model.profile;

public class PhoneNumberInfo {
	private String  PhoneNumber;
	private String  PhoneType;
	public void setPhoneNumber(String phoneNumber) {
		PhoneNumber = phoneNumber;
	}
	public void setPhoneType(String phoneType) {
		PhoneType = phoneType;
	}
	
	
}
