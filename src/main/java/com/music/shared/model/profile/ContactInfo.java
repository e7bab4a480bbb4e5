/*
 * Holds one contact's account, full name, group, email list and phone list. Only the two vectors
 * can be read back here, and they are stored and returned by reference, so a caller's later edits
 * to a vector show up in this object.
 */
package com.music.shared.model.profile;

import java.util.Vector;

public class ContactInfo {
	
	private String Account;
	private String FullName;
	private String Group;
	private Vector<String> Emails;
	private String[] Email;
	/**
	 * Each entry is a PhoneNumberInfo pairing a number with its type.
	 */
	private Vector<PhoneNumberInfo> Telephones;
	private String PhoneNumber;
	public void setAccount(String account) {
		Account = account;
	}
	public void setFullName(String fullName) {
		FullName = fullName;
	}
	public void setGroup(String group) {
		Group = group;
	}
	public Vector<String> getEmails() {
		return Emails;
	}
	public Vector<PhoneNumberInfo> getTelephones() {
		return Telephones;
	}
	public void setEmails(Vector<String> emails) {
		Emails = emails;
	}
	public void setTelephones(Vector<PhoneNumberInfo> telephones) {
		Telephones = telephones;
	}
	
	
}
