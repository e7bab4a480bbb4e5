/*
 * Parcelable holder of a start page's subtitle and title. writeToParcel writes the subtitle, then
 * the title. CREATOR calls the Parcel constructor, which hands the Parcel to readFromParcel, and
 * that reads both strings back in the same order through the setters.
 */
package com.music.shared.model;

import android.os.Parcel;
import android.os.Parcelable;

public class StartPageOptionsModel implements Parcelable {
    private String Subtitle;
    private String Title;


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(Subtitle);
        dest.writeString(Title);
    }


    public static final Parcelable.Creator<StartPageOptionsModel> CREATOR = new Parcelable.Creator<StartPageOptionsModel>() {
        @Override
        public StartPageOptionsModel createFromParcel(Parcel in) {
            return new StartPageOptionsModel(in);
        }

        @Override
        public StartPageOptionsModel[] newArray(int size) {
            return new StartPageOptionsModel[size];
        }
    };

    public StartPageOptionsModel(Parcel in) {
        readFromParcel(in);
    }

    public StartPageOptionsModel() { }

    public String getSubtitle() {
        return Subtitle;
    }

    public String getTitle() {
        return Title;
    }

    public void setSubtitle(String subtitle) {
        Subtitle = subtitle;
    }

    public void setTitle(String title) {
        Title = title;
    }

    /**
     * Private here, unlike the public readFromParcel in PlansPageOptionsModel, so only the Parcel
     * constructor can fill an instance from a Parcel. The read order must match writeToParcel, or
     * the subtitle and title end up swapped.
     */
    private void readFromParcel(Parcel in) {
        setSubtitle(in.readString());
        setTitle(in.readString());
    }
}
