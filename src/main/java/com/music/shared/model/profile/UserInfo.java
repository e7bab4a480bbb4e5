/*
 * Holds a user's public profile and the viewer's follow state, and moves it between Android
 * components as a Parcelable. writeToParcel and readFromParcel handle seventeen values in one
 * fixed order, and CREATOR rebuilds an instance through the Parcel constructor, which calls
 * readFromParcel. Booleans travel as the strings "true" or "false" and are parsed back with
 * Boolean.parseBoolean, ints travel as ints, and the UUID goes through Java serialization. Adding
 * or moving a field means changing both methods at the same position.
 */
package com.music.shared.model.profile;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.UUID;

public class UserInfo implements Parcelable {

	
	// Region DataMembers
	private UUID UserId;
	/**
	 * This flag and the three other booleans that follow it, plus UserStatus, are sent through the
	 * parcel as strings rather than as ints.
	 */
	private boolean IsDefaultFollower;
	private  boolean ShowFollowButton;
	/**
	 * UserCategory and Gender are plain ints with no range check in this class.
	 */
	private int UserCategory;
	private boolean CanBeFollowed;
	private String ImageUrl;
	private String Location;
	private String LastName;
	private String FirstName;
	/**
	 * DateOfBirth is kept as text and is never parsed as a date here.
	 */
	private String DateOfBirth;
	private int Gender;
	private String Nickname;
	private int NumberOfFans;
	private int NumberOfFollowing;
	private String SmallImageUrl;
	private boolean UserStatus;
	
	
	private boolean ViewerIsFan;
	// End Region
	
	
	// Region Accessors
	public void setDateOfBirth(String dateOfBirth) {
		DateOfBirth = dateOfBirth;
	}
	public void setFirstName(String firstName) {
		FirstName = firstName;
	}
	
	public String getFirstName() {
		return FirstName;
	}
	public void setLastName(String lastName) {
		LastName = lastName;
	}
	public void setLocation(String location) {
		Location = location;
	}
	
	public String getImageUrl() {
		return ImageUrl;
	}
	public String getLastName() {
		return LastName;
	}
	public String getLocation() {
		return Location;
	}
	public String getNickname() {
		return Nickname;
	}
	public int getNumberOfFans() {
		return NumberOfFans;
	}
	public int getNumberOfFollowing() {
		return NumberOfFollowing;
	}
	public String getSmallImageUrl() {
		return SmallImageUrl;
	}
	public int getUserCategory() {
		return UserCategory;
	}
	public UUID getUserId() {
		return UserId;
	}
	public boolean getUserStatus() {
		return UserStatus;
	}
	public boolean getViewerIsFan() {
		return ViewerIsFan;
	}
	
	public boolean getIsDefaultFollower()
	{
		return this.IsDefaultFollower;
	}
	
	public boolean getShowFollowButton()
	{
		return this.ShowFollowButton;
	}
	
	@Override
	public void writeToParcel(Parcel argDest, int argPos) {
		// The UUID goes through Java serialization, so readFromParcel must cast readSerializable
		// back to UUID at this same first position.
		argDest.writeSerializable(this.getUserId());
		// String.valueOf turns false into "false", which Boolean.parseBoolean later reads back as
		// false.
		argDest.writeString(String.valueOf(this.getIsDefaultFollower()));
		argDest.writeString(String.valueOf(this.getShowFollowButton()));
		argDest.writeInt(this.getUserCategory());
		argDest.writeString(String.valueOf(this.getCanBeFollowed()));
		// Parcel.writeString accepts null, and readString gives null back at the same position, so
		// unset strings survive the round trip.
		argDest.writeString(this.getImageUrl());
		argDest.writeString(this.getLocation());
		argDest.writeString(this.getLastName());
		argDest.writeString(this.getFirstName());
		argDest.writeString(this.getDateOfBirth());
		argDest.writeInt(this.getGender());
		argDest.writeString(this.getNickname());
		argDest.writeInt(this.getNumberOfFans());
		argDest.writeInt(this.getNumberOfFollowing());
		argDest.writeString(this.getSmallImageUrl());
		argDest.writeString(String.valueOf(this.getUserStatus()));
		argDest.writeString(String.valueOf(this.getViewerIsFan()));
	}
	
	/**
	 * Uses the raw Creator type, so callers get Object values unless they cast. createFromParcel
	 * hands the parcel to the Parcel constructor.
	 */
	public static final Parcelable.Creator CREATOR =  new Parcelable.Creator() {
		
		@Override
		public UserInfo createFromParcel(Parcel source) {
			return new UserInfo(source); 
		}
		
		@Override
		public UserInfo[] newArray(int size) {
			// Returns an array of the requested size whose slots are all null.
			return new UserInfo[size];
		}
	};
	
	/**
	 * Fills every field straight from the parcel, so the parcel must be positioned at data written
	 * by writeToParcel.
	 */
	public UserInfo(Parcel argIn)
	{
		readFromParcel(argIn);
	}
	
	/**
	 * Leaves every field at its Java default: null references, 0 ints and false booleans.
	 */
	public UserInfo() {
		super();
	}
	public void setGender(int gender) {
		Gender = gender;
	}
	public String getDateOfBirth() {
		return DateOfBirth;
	}
	public void setShowFollowButton(boolean showFollowButton) {
		ShowFollowButton = showFollowButton;
	}
	public void setUserCategory(int userCategory) {
		UserCategory = userCategory;
	}
	public void setViewerIsFan(boolean viewerIsFan) {
		ViewerIsFan = viewerIsFan;
	}
	public void setNickname(String nickname) {
		Nickname = nickname;
	}
	public void setSmallImageUrl(String smallImageUrl) {
		SmallImageUrl = smallImageUrl;
	}
	public void setUserId(UUID userId) {
		UserId = userId;
	}
	public void setIsDefaultFollower(boolean isDefaultFollower) {
		IsDefaultFollower = isDefaultFollower;
	}
	
	public void setImageUrl(String imageUrl) {
		ImageUrl = imageUrl;
	}
	public int getGender() {
		return Gender;
	}
	public void setCanBeFollowed(boolean canBeFollowed) {
		CanBeFollowed = canBeFollowed;
	}
	public void setNumberOfFans(int numberOfFans) {
		NumberOfFans = numberOfFans;
	}
	public void setNumberOfFollowing(int numberOfFollowing) {
		NumberOfFollowing = numberOfFollowing;
	}
	public void setUserStatus(boolean userStatus) {
		UserStatus = userStatus;
	}
	public boolean getCanBeFollowed()
	{
		return this.CanBeFollowed;
	}
	// End # Region Accessors
	
	@Override
	public int describeContents() {
		// 0 means the parcel carries no special objects such as file descriptors.
		return 0;
	}
	

	/**
	 * The reads must follow writeToParcel exactly: UUID, three strings holding booleans, an int,
	 * then the strings and ints in the same sequence. A single mismatch shifts every later value.
	 */
	public void readFromParcel(Parcel argIn)
	{
		this.setUserId((UUID)argIn.readSerializable());
		// Boolean.parseBoolean gives true only for "true" in any letter case; null or any other
		// text gives false.
		this.setIsDefaultFollower(Boolean.parseBoolean(argIn.readString()));
		this.setShowFollowButton(Boolean.parseBoolean(argIn.readString()));
		this.setUserCategory((argIn.readInt()));
		this.setCanBeFollowed(Boolean.parseBoolean(argIn.readString()));
		this.setImageUrl(argIn.readString());
		this.setLocation(argIn.readString());
		this.setLastName(argIn.readString());
		this.setFirstName(argIn.readString());
		this.setDateOfBirth(argIn.readString());
		this.setGender(argIn.readInt());
		this.setNickname(argIn.readString());
		this.setNumberOfFans(argIn.readInt());
		this.setNumberOfFollowing(argIn.readInt());
		this.setSmallImageUrl(argIn.readString());
		this.setUserStatus(Boolean.parseBoolean(argIn.readString()));
		this.setViewerIsFan(Boolean.parseBoolean(argIn.readString()));
	}
}
