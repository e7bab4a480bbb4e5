/*
 * Holds a user's private profile: email, phone subscriber number, user type, subscription details
 * and basic name, birth and image fields. The class has no setters or constructor, so callers can
 * read only the six getters listed here: date of birth, email, first name, gender, last name and
 * image URL.
 */
package com.music.shared.model.profile;

import com.music.shared.model.service.authentication.UserSubscriptionDetails;

import java.util.UUID;

public class UserPrivateInfo {
	
	
	// Region DataMembers
	private UUID UserId;
	private String Email;
	private int UserCategory;
	private String ImageUrl;
	private String LastName;
	private String FirstName;
	/**
	 * DateOfBirth stays a string, and Gender is an int with no range check.
	 */
	private String DateOfBirth;
	private int Gender;
	private String Nickname;
	private String Msisdn;
	private String UserType;
	/**
	 * Subscription details come from the authentication model package.
	 */
	private UserSubscriptionDetails subscriptionDetails;
	// End Region
	
	// Region Accessors

	public String getDateOfBirth() {
		return DateOfBirth;
	}
	
	public String getEmail() {
		return Email;
	}
	
	public String getFirstName() {
		return FirstName;
	}
	
	public int getGender() {
		return Gender;
	}
	
	public String getLastName() {
		return LastName;
	}
	
	
	public String getImageUrl() {
		return ImageUrl;
	}
	
	// End # Region Accessors
}
