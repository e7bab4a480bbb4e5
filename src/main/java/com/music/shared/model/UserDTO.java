/*
 * Holds a user's account record (id, user name, password, subscription type, expiry and creation
 * dates, login type) and can be passed between Android components as a Parcelable. writeToParcel
 * writes the fields in a fixed order. readFromParcel reads them back in that same order, and it is
 * reached through the Parcel constructor that CREATOR calls. The parcel order differs from the
 * declaration order, so the two parcel methods are the reference for the layout.
 */
package com.music.shared.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Date;
import java.util.UUID;

public class UserDTO implements Parcelable {
    /**
     * Leaves every field null or 0, for callers that fill the object through setters.
     */
    public UserDTO() {

    }

    private UUID userId;
    public void setUserId(UUID userId) {
        this.userId = userId;
    }
    private String password;
    public void setPassword(String password) {
        this.password = password;
    }
    private String userName;
    public void setUserName(String userName) {
        this.userName = userName;
    }
    private Date expirationDate;
    private String loginType;
    private Date createdDate;
    private int subscriptionType;
    public String getPassword() {
        return password;
    }

    public int getSubscriptionType() {
        return subscriptionType;
    }

    public UUID getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
	public void writeToParcel(Parcel dest, int flags) {
		// Writes userId, userName, password, subscriptionType, expirationDate, createdDate, then
		// loginType. readFromParcel mirrors this sequence, and any mismatch shifts every later
		// value, for example reading the int subscription type where a string is expected.
		dest.writeSerializable(getUserId());
        dest.writeString(getUserName());
        dest.writeString(getPassword());
        dest.writeInt(getSubscriptionType());
        dest.writeSerializable(getExpirationDate());
        dest.writeSerializable(getCreatedDate());
        dest.writeString(getLoginType());
	}
	
	/**
	 * CREATOR uses this constructor, and it hands all decoding to readFromParcel so the layout is
	 * read in one place.
	 */
	public UserDTO(Parcel in) {
		readFromParcel(in);
	}

    public void setSubscriptionType(int subscriptionType) {
        this.subscriptionType = subscriptionType;
    }

    public Date getExpirationDate() {
        return expirationDate;
    }

    public String getLoginType() {
        return loginType;
    }

    public Date getCreatedDate() {
        return createdDate;
    }
    public void setExpirationDate(Date expirationDate) {
        this.expirationDate = expirationDate;
    }

    public void setCreatedDate(Date createdDate) {
        this.createdDate = createdDate;
    }

    public void setLoginType(String loginType) {
        this.loginType = loginType;
    }
    /**
     * Public, so an existing instance can also be refilled from a parcel; every field is
     * overwritten.
     */
    public void readFromParcel(Parcel in) {
		setUserId((UUID)in.readSerializable());
		setUserName(in.readString());
		setPassword(in.readString());
		setSubscriptionType(in.readInt());
		// The Date casts match the writeSerializable calls for expirationDate and then
		// createdDate.
		setExpirationDate((Date)in.readSerializable());
		setCreatedDate((Date)in.readSerializable());
		setLoginType(in.readString());
	}

    public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {

        public UserDTO createFromParcel(Parcel in) {
            return new UserDTO(in);
        }

        public UserDTO[] newArray(int size) {
            return new UserDTO[size];
        }
    };

}
