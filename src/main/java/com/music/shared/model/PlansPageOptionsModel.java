/*
 * Parcelable holder of a plans page's footer, subtitle and title strings. writeToParcel writes the
 * strings in the order footer, subtitle, title. CREATOR uses the Parcel constructor, which calls
 * readFromParcel, and that reads the strings back in the same order through the setters.
 */
package com.music.shared.model;

import android.os.Parcel;
import android.os.Parcelable;

public class PlansPageOptionsModel implements Parcelable {
    private String Footer;
    private String Subtitle;
    private String Title;


    public PlansPageOptionsModel() { }


    public String getFooter() {
        return Footer;
    }

    public String getSubtitle() {
        return Subtitle;
    }

    public String getTitle() {
        return Title;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(Footer);
        dest.writeString(Subtitle);
        dest.writeString(Title);

    }

    public static final Creator CREATOR = new Creator() {
        @Override
        public PlansPageOptionsModel createFromParcel(Parcel in) {
            return new PlansPageOptionsModel(in);
        }

        @Override
        public PlansPageOptionsModel[] newArray(int size) {
            return new PlansPageOptionsModel[size];
        }
    };

    public PlansPageOptionsModel(Parcel in) {
        readFromParcel(in);
    }

    public void setFooter(String footer) {
        Footer = footer;
    }

    public void setSubtitle(String subtitle) {
        Subtitle = subtitle;
    }

    public void setTitle(String title) {
        Title = title;
    }

    /**
     * Public, so it can also refill an existing instance. It reads exactly three strings, so the
     * Parcel must be positioned at a footer written by writeToParcel, or the values land in the
     * wrong fields.
     */
    public void readFromParcel(Parcel in) {
        setFooter(in.readString());
        setSubtitle(in.readString());
        setTitle(in.readString());
    }



}
