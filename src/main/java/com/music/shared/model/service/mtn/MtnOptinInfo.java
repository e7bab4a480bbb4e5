/*
 * Carries an operator's opt-in offer for a country (identifiers, SIM operator, a double opt-in
 * flag, an array of MtnPlanInfo plans and display texts) and passes it between Android components
 * as a Parcel. A Parcel has no field names, so writeToParcel and readFromParcel must handle the
 * same fields in the same order. CREATOR rebuilds an instance by calling the Parcel constructor,
 * which hands off to readFromParcel.
 */
package com.music.shared.model.service.mtn;

import android.os.Parcel;
import android.os.Parcelable;

public class MtnOptinInfo implements Parcelable {

    private int Id;

    private String CountryCode;

    private String CountryPrefix;

    private String SimOperator;

    private boolean IsDoubleOptIn;

    private MtnPlanInfo[] Plans;

    private String GeneralPromo;

    private String GeneralFooter;

    private String GeneralFreeText;

    private String PromoOffer;

    private String UniqueId;

    private String Flow;

    private String GeneralHeader;

    public MtnOptinInfo() {

    }

    public void setId(int id) {
        Id = id;
    }

    public String getCountryPrefix() {
        return CountryPrefix;
    }

    public String getFlow() {
        return Flow;
    }

    public String getGeneralFooter() {
        return GeneralFooter;
    }

    public void setGeneralFreeText(String mGeneralNotes) {
        this.GeneralFreeText = mGeneralNotes;
    }

    public String getGeneralFreeText() {
        return GeneralFreeText;
    }

    public void setGeneralPromo(String mGeneralPromo) {
        this.GeneralPromo = mGeneralPromo;
    }

    public String getGeneralPromo() {
        return GeneralPromo;
    }

    public int getId() {
        return Id;
    }

    public void setUniqueId(String mProductUniqueId) {
        this.UniqueId = mProductUniqueId;
    }

    public MtnPlanInfo[] getPlans() {
        return Plans;
    }

    public String getPromoOffer() {
        return PromoOffer;
    }

    public String getSimOperator() {
        return SimOperator;
    }

    public String getUniqueId() {
        return UniqueId;
    }

    public boolean isDoubleOptIn() {
        return IsDoubleOptIn;
    }

    /**
     * Writes thirteen values in a fixed order that readFromParcel mirrors step by step. Adding,
     * removing or reordering a write without the matching read shifts every later field.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(getId());
        dest.writeString(getCountryCode());
        dest.writeString(getCountryPrefix());
        dest.writeString(getSimOperator());
        // Each plan is written together with its class name and its own writeToParcel output, so
        // MtnPlanInfo's field order is nested inside this one.
        dest.writeParcelableArray(getPlans(), flags);
        dest.writeString(getGeneralPromo());
        dest.writeString(getGeneralFooter());
        dest.writeString(getGeneralFreeText());
        dest.writeString(getPromoOffer());
        dest.writeString(getUniqueId());
        dest.writeString(getFlow());
        // The flag travels as the string "true" or "false". Boolean.parseBoolean turns it back on
        // the read side, and a null or any other string reads as false.
        dest.writeString(String.valueOf(isDoubleOptIn()));
        dest.writeString(getGeneralHeader());

    }

    /**
     * Used by CREATOR to fill the new object straight from the Parcel's current read position.
     */
    public MtnOptinInfo(Parcel in) {
        readFromParcel(in);
    }

    public String getCountryCode() {
        return CountryCode;
    }

    public void setCountryPrefix(String mCountryPrefix) {
        this.CountryPrefix = mCountryPrefix;
    }

    public void setFlow(String flow) {
        this.Flow = flow;
    }

    public void setGeneralFooter(String mGeneralFootter) {
        this.GeneralFooter = mGeneralFootter;
    }

    public void setGeneralHeader(String mGeneralHeader) {
        this.GeneralHeader = mGeneralHeader;
    }

    public String getGeneralHeader() {
        return GeneralHeader;
    }

    public void setPromoOffer(String mPromoOffer) {
        this.PromoOffer = mPromoOffer;
    }

    public void setSimOperator(String mSimOperator) {
        this.SimOperator = mSimOperator;
    }

    public void setCountryCode(String mCountryCode) {
        this.CountryCode = mCountryCode;
    }

    public void setDoubleOptIn(boolean mDoubleOptIn) {
        this.IsDoubleOptIn = mDoubleOptIn;
    }

    public void readFromParcel(Parcel in) {
        setId(in.readInt());
        setCountryCode(in.readString());
        setCountryPrefix(in.readString());
        setSimOperator(in.readString());
        // The MtnPlanInfo class loader is passed so the framework can find the element class when
        // it recreates each plan.
        Parcelable[] sublist = in.readParcelableArray(MtnPlanInfo.class.getClassLoader());
        if (sublist != null) {
            // readParcelableArray returns a Parcelable[], which cannot be cast to MtnPlanInfo[],
            // so the elements are copied into a new array of the right type. When the array was
            // written as null, Plans is left as it was.
            this.Plans = new MtnPlanInfo[sublist.length];
            System.arraycopy(sublist, 0, this.Plans, 0, Plans.length);
        }
        setGeneralPromo(in.readString());
        setGeneralFooter(in.readString());
        setGeneralFreeText(in.readString());
        setPromoOffer(in.readString());
        setUniqueId(in.readString());
        setFlow(in.readString());
        setDoubleOptIn(Boolean.parseBoolean(in.readString()));
        setGeneralHeader(in.readString());
    }


    @Override
    public int describeContents() {
        // No special objects such as file descriptors are written, so the mask is zero.
        return 0;
    }

    public static final Parcelable.Creator<MtnOptinInfo> CREATOR
            = new Parcelable.Creator<MtnOptinInfo>() {
        @Override
        public MtnOptinInfo createFromParcel(Parcel in) {
            return new MtnOptinInfo(in);
        }

        @Override
        public MtnOptinInfo[] newArray(int size) {
            return new MtnOptinInfo[size];
        }
    };


}
