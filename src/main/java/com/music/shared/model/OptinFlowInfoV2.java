/*
 * Carries the opt-in flow settings across Android Parcels: country ISO code and prefix, plans page
 * and start page options, a list of activation plans, login and GDPR flags, and a SIM operator.
 * writeToParcel and the Parcel constructor must handle the fields in the same order. The nested
 * PlansPageOptionsModel, StartPageOptionsModel and ActivationPlan objects write and read
 * themselves through their own Parcelable code.
 */
package com.music.shared.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class OptinFlowInfoV2 implements Parcelable {
    private String CountryIso2;
    private int CountryPrefix;
    private PlansPageOptionsModel PlansPageOptions;
    /**
     * Starts as an empty list, so an instance made with the no-argument constructor returns an
     * empty list from getPlansV2, not null.
     */
    private List<ActivationPlan> PlansV2 = new ArrayList<>();
    private boolean ShowLogin;
    private boolean GDPR;
    private String SimOperator;

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(CountryIso2);
        dest.writeInt(CountryPrefix);
        dest.writeParcelable(PlansPageOptions, flags);
        dest.writeTypedList(PlansV2);
        // Each flag is written as one byte, 1 for true and 0 for false. The constructor turns any
        // non-zero byte back into true.
        dest.writeByte((byte) (ShowLogin ? 1 : 0));
        dest.writeByte((byte) (GDPR ? 1 : 0));
        dest.writeString(SimOperator);
        dest.writeParcelable(StartPageOptions, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getCountryIso2() {
        return CountryIso2;
    }

    public PlansPageOptionsModel getPlansPageOptions() {
        return PlansPageOptions;
    }

    public List<ActivationPlan> getPlansV2() {
        return PlansV2;
    }


    public StartPageOptionsModel getStartPageOptions() {
        return StartPageOptions;
    }


    private StartPageOptionsModel StartPageOptions;



    public OptinFlowInfoV2() { }

    public static final Parcelable.Creator<OptinFlowInfoV2> CREATOR = new Parcelable.Creator<OptinFlowInfoV2>() {
        @Override
        public OptinFlowInfoV2 createFromParcel(Parcel in) {
            return new OptinFlowInfoV2(in);
        }

        @Override
        public OptinFlowInfoV2[] newArray(int size) {
            return new OptinFlowInfoV2[size];
        }
    };

    public boolean isGdpr() {
        return GDPR;
    }

    protected OptinFlowInfoV2(Parcel in) {
        CountryIso2 = in.readString();
        CountryPrefix = in.readInt();
        PlansPageOptions = in.readParcelable(PlansPageOptionsModel.class.getClassLoader());
        // createTypedArrayList rebuilds each ActivationPlan through its CREATOR, which matches the
        // writeTypedList call in writeToParcel.
        PlansV2 = in.createTypedArrayList(ActivationPlan.CREATOR);
        ShowLogin = in.readByte() != 0;
        GDPR = in.readByte() != 0;
        SimOperator = in.readString();
        StartPageOptions = in.readParcelable(StartPageOptionsModel.class.getClassLoader());
    }
}
