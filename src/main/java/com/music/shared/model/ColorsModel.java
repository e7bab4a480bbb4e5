/*
 * Parcelable wrapper for a single RGB color string. It is stored in ActivationPlan's Colors list
 * and rebuilt there through CREATOR.
 */
package com.music.shared.model;

import android.os.Parcel;
import android.os.Parcelable;

public class ColorsModel implements Parcelable {
    private String RGB;

    /**
     * The only constructor reads from a Parcel, so instances come from CREATOR. It reads the one
     * string that writeToParcel writes.
     */
    protected ColorsModel(Parcel in) {
        this.RGB = in.readString();
    }

    public String getRGB() {
        return RGB;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.RGB);
    }

    public static final Creator<ColorsModel> CREATOR = new Creator<ColorsModel>() {
        @Override
        public ColorsModel createFromParcel(Parcel source) {
            return new ColorsModel(source);
        }

        @Override
        public ColorsModel[] newArray(int size) {
            return new ColorsModel[size];
        }
    };
}
