/*
 * Wraps one message string and passes it through a Parcel as a single string slot.
 */
package com.music.shared.model.application.radio;

import android.os.Parcel;
import android.os.Parcelable;

public class StationNotification implements Parcelable {

    private String message;

    /**
     * Assigns message here only, so an instance's message is the one read from its source parcel,
     * which may be null.
     */
    protected StationNotification(Parcel in) {
        message = in.readString();
    }

    public String getMessage() {
        return message;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(getMessage());
    }

    public static final Parcelable.Creator<StationNotification> CREATOR = new Parcelable.Creator<StationNotification>() {
        @Override
        public StationNotification createFromParcel(Parcel in) {
            return new StationNotification(in);
        }

        @Override
        public StationNotification[] newArray(int size) {
            return new StationNotification[size];
        }
    };
}
