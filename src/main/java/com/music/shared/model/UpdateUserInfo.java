/*
 * Carries the profile fields for a user update (session id, last and first name, date of birth and
 * gender) and lets them cross Android components as a Parcelable. writeToParcel and
 * CREATOR.createFromParcel handle the fields in the same order, which is what lets the rebuilt
 * copy match the written one.
 */
package com.music.shared.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.UUID;

public class UpdateUserInfo implements Parcelable {

    private UUID sessionid;
    private String lastname;
    private String firstname;
    private String dateofbirth;
    private int gender;

    public void setSessionid(UUID sessionid) {
        this.sessionid = sessionid;
    }

    public String getFirstname() {
        return firstname;
    }
    public void setLastname(String lastname) {
        this.lastname = lastname;
    }

    public String getLastname() {
        return lastname;
    }

    public UUID getSessionid() {
        return sessionid;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes session id, last name, first name, date of birth, then gender. createFromParcel
        // reads back in exactly this order, so adding or moving a field means changing both places
        // together. The UUID goes through writeSerializable because Parcel has no UUID-specific
        // write.
        dest.writeSerializable(getSessionid());
        dest.writeString(getLastname());
        dest.writeString(getFirstname());
        dest.writeString(getDateofbirth());
        dest.writeInt(getGender());

    }
    public String getDateofbirth() {
        return dateofbirth;
    }
    public void setFirstname(String firstname) {
        this.firstname = firstname;
    }

    public int getGender() {
        return gender;
    }
    public void setDateofbirth(String dateofbirth) {
        this.dateofbirth = dateofbirth;
    }
    public void setGender(int gender) {
        this.gender = gender;
    }

    /**
     * Rebuilds an instance by creating an empty one and filling it through the setters, in the
     * order writeToParcel wrote the values.
     */
    public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {

        public UpdateUserInfo createFromParcel(Parcel in) {
            UpdateUserInfo info = new UpdateUserInfo();
            // The cast back to UUID matches the writeSerializable call in writeToParcel.
            info.setSessionid((UUID) in.readSerializable());
            info.setLastname(in.readString());
            info.setFirstname(in.readString());
            info.setDateofbirth(in.readString());
            info.setGender(in.readInt());
            return info;
        }

        public UpdateUserInfo[] newArray(int size) {
            return new UpdateUserInfo[size];
        }
    };

}
