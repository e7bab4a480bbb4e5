/*
 * Represents a curator with id, name, image, URL, signature URL, tags and an artist flag, and
 * travels through a Parcel as seven values in one fixed order. Equality and hashing use the name
 * alone. Two curators with equal names therefore count as the same element in sets and as the same
 * map key, whatever their other fields hold.
 */
package com.music.shared.model.application.radio;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Arrays;

public class StationCurator implements Parcelable {

    private String curatorId;
    private String name;
    private String image;
    private String url;
    private String signatureUrl;
    private String[] tags;
    private boolean isArtist;

    public StationCurator() {}

    public String getCuratorId() {
        return curatorId;
    }

    public String getImage() {
        return image;
    }

    public String getName() {
        return name;
    }

    public String getSignatureUrl() {
        return signatureUrl;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || StationCurator.class != o.getClass()) return false;

        StationCurator that = (StationCurator) o;
        return name.equals(that.name);

    }

    public String[] getTags() {
        return tags;
    }

    public String getUrl() {
        return url;
    }

    public boolean isArtist() {
        return isArtist;
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(new Object[]{name});
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(getCuratorId());
        dest.writeString(getName());
        dest.writeString(getImage());
        dest.writeString(getUrl());
        dest.writeString(getSignatureUrl());
        // writeStringArray records the length before the elements, which createStringArray relies
        // on when reading; a null array comes back as null.
        dest.writeStringArray(getTags());
        // The artist flag is stored as text and turned back by Boolean.parseBoolean, so anything
        // other than true reads as false.
        dest.writeString(String.valueOf(isArtist()));
    }

    public static final Parcelable.Creator<StationCurator> CREATOR = new Parcelable.Creator<StationCurator>() {
        @Override
        public StationCurator createFromParcel(Parcel in) {
            return new StationCurator(in);
        }

        @Override
        public StationCurator[] newArray(int size) {
            return new StationCurator[size];
        }
    };

    /**
     * Used by CREATOR; fills every field by reading the parcel in write order.
     */
    protected StationCurator(Parcel in) {
        readFromParcel(in);
    }

    public void setCuratorId(String curatorId) {
        this.curatorId = curatorId;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setSignatureUrl(String signatureUrl) {
        this.signatureUrl = signatureUrl;
    }

    public void setTags(String[] tags) {
        this.tags = tags;
    }

    public void setIsArtist(boolean isArtist) {
        this.isArtist = isArtist;
    }

    public void readFromParcel(Parcel source) {
        setCuratorId(source.readString());
        setName(source.readString());
        setImage(source.readString());
        setUrl(source.readString());
        setSignatureUrl(source.readString());
        setTags(source.createStringArray());
        setIsArtist(Boolean.parseBoolean(source.readString()));
    }
}
