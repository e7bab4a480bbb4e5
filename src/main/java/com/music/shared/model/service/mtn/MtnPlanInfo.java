package com.music.shared.model.service.mtn;

import android.os.Parcel;
import android.os.Parcelable;

import com.music.shared.model.service.optin.OptinSmsInfo;

/**
 * Written as array elements inside MtnOptinInfo's parcel, so its layout is nested in that stream.
 * writeToParcel and readFromParcel must keep the same order, which is not declaration order:
 * OfferMBs comes first and Currency comes after Cell2.
 */
public class MtnPlanInfo implements Parcelable {


    private int OfferMBs;


    /**
     * The name of the plan.
     */
    private String Name;

    /**
     * The info or sub-title of the plan.
     */
    private String Subtitle;

    /**
     * Some plans might have a description for the user.
     */
    private String Description;

    /**
     * The plan periods length.
     */
    private int Period;

    /**
     * The plan period unit.
     */
    private int PeriodUnit;


    /**
     * The currency of the plan's price.
     */
    private String Currency;

    /**
     * The plan's price.
     */
    private String Price;


    /**
     * Some plans offer a free period that the server will use.
     * The time that free period ends will be returned from the server.
     * This property only shows how many days will the free period last.
     */
    private String FreePeriod;

    /**
     * The plan's offer.
     */
    private String Offer;

    /**
     * The unsubscribe information of the offer.
     */
    private String UnsubscribeInfo;


    /**
     * The plan can be renewed manually (default - recurring)
     */

    private boolean IsRenewable;

    /**
     * Is Free Plan. (No Optin and Registration)
     */

    private boolean IsFree;

    /**
     * The Optin flow sms body 1
     */
    private String Cell1;

    /**
     * The Optin flow sms body 2, can be empty
     */
    private String Cell2;


    /**
     * If you want to send all sms to optin like PayByMobile page, you can add these
     */
    private OptinSmsInfo SmsList[];


    /**
     * Identify somewhere where we use mtnPlanId to do moving between pages
     */
    private String MtnProductId;

    /**
     * If you have any specific instruction for DirectPayBase flow you can type here and we will show it to user
     */
    private String Instruction;

    /**
     * If you have this plan is special and recommended by partner specially to show the special
     * perk to user
     */
    private boolean IsRecommended;

    /**
     * Background address for plan
     */
    private String Background;

    public String getBackground() {
        return Background;
    }

    public void setPeriod(int mPeriod) {
        this.Period = mPeriod;
    }

    public void setPeriodUnit(int mPeriodUnit) {
        this.PeriodUnit = mPeriodUnit;
    }

    public String getCurrency() {
        return Currency;
    }

    public void setDescription(String mDescription) {
        this.Description = mDescription;
    }

    public String getDescription() {
        return Description;
    }

    /**
     * Returns the raw string; it is not parsed into a day count here.
     */
    public String getFreePeriod() {
        return FreePeriod;
    }

    public void setMtnProductId(String mMtnProductId) {
        this.MtnProductId = mMtnProductId;
    }

    public void setName(String mName) {
        this.Name = mName;
    }

    public void setOffer(String mOffer) {
        this.Offer = mOffer;
    }

    public String getName() {
        return Name;
    }

    public void setSubtitle(String mSubtitle) {
        this.Subtitle = mSubtitle;
    }

    public String getOffer() {
        return Offer;
    }

    /**
     * Defaults to 0 when never set.
     */
    public int getOfferMBs() {
        return OfferMBs;
    }

    public int getPeriod() {
        return Period;
    }

    public int getPeriodUnit() {
        return PeriodUnit;
    }

    /**
     * Price is kept as text, so this class does no numeric formatting or rounding.
     */
    public String getPrice() {
        return Price;
    }

    public OptinSmsInfo[] getSmsList() {
        return SmsList;
    }

    public String getSubtitle() {
        return Subtitle;
    }

    public String getUnsubscribeInfo() {
        return UnsubscribeInfo;
    }

    public boolean isFree() {
        return IsFree;
    }

    public boolean isRecommended() {
        return IsRecommended;
    }

    public boolean isRenewable() {
        return IsRenewable;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(getOfferMBs());
        dest.writeString(getName());
        dest.writeString(getSubtitle());
        dest.writeString(getDescription());
        dest.writeInt(getPeriod());
        dest.writeInt(getPeriodUnit());
        dest.writeString(getPrice());
        dest.writeString(getFreePeriod());
        dest.writeString(getOffer());
        dest.writeString(getUnsubscribeInfo());
        // Booleans are sent as "true" or "false" strings and read back with Boolean.parseBoolean,
        // which yields false for null or any other text.
        dest.writeString(String.valueOf(isRenewable()));
        dest.writeString(getCell1());
        dest.writeString(getCell2());
        dest.writeString(getCurrency());
        dest.writeString(String.valueOf(isFree()));
        // Elements must be loadable by OptinSmsInfo's class loader for readFromParcel to restore
        // them. A null array is written and read back as null.
        dest.writeParcelableArray(getSmsList(), flags);
        dest.writeString(getMtnProductId());
        dest.writeString(getInstruction());
        dest.writeString(String.valueOf(isRecommended()));
        dest.writeString(getBackground());

    }

    /**
     * Builds the plan straight from a parcel; CREATOR calls this.
     */
    public MtnPlanInfo(Parcel in) {
        readFromParcel(in);
    }

    /**
     * Needed alongside the Parcel constructor so a plan can still be created empty and filled
     * through setters.
     */
    public MtnPlanInfo() {
    }

    /**
     * Android looks this field up by name when unparcelling, including for MtnOptinInfo's Plans
     * array. It must stay public, static and final, and keep the name CREATOR.
     */
    public static final Creator<MtnPlanInfo> CREATOR
            = new Creator<MtnPlanInfo>() {
        @Override
        public MtnPlanInfo createFromParcel(Parcel in) {
            return new MtnPlanInfo(in);
        }

        @Override
        public MtnPlanInfo[] newArray(int size) {
            return new MtnPlanInfo[size];
        }
    };

    public void setBackground(String background) {
        Background = background;
    }

    public void setRecommended(boolean recommended) {
        IsRecommended = recommended;
    }

    public void setRenewable(boolean mIsRenewable) {
        this.IsRenewable = mIsRenewable;
    }

    public void setCurrency(String mCurrency) {
        this.Currency = mCurrency;
    }

    public void setFreePeriod(String mFreePeriod) {
        this.FreePeriod = mFreePeriod;
    }

    public void setInstruction(String instruction) {
        Instruction = instruction;
    }

    public String getInstruction() {
        return Instruction;
    }

    public String getMtnProductId() {
        return MtnProductId;
    }

    public void setPrice(String mPrice) {
        this.Price = mPrice;
    }

    public void setUnsubscribeInfo(String mUnsubscribeInfo) {
        this.UnsubscribeInfo = mUnsubscribeInfo;
    }

    public void readFromParcel(Parcel in) {


        setOfferMBs(in.readInt());
        setName(in.readString());
        setSubtitle(in.readString());
        setDescription(in.readString());
        setPeriod(in.readInt());
        setPeriodUnit(in.readInt());
        setPrice(in.readString());
        setFreePeriod(in.readString());
        setOffer(in.readString());
        setUnsubscribeInfo(in.readString());
        setRenewable(Boolean.parseBoolean(in.readString()));
        setCell1(in.readString());
        setCell2(in.readString());
        setCurrency(in.readString());
        setFree(Boolean.parseBoolean(in.readString()));
        // The array comes back as Parcelable[]. Copying it into a new OptinSmsInfo[] gives the
        // typed array that getSmsList returns. A null array leaves SmsList unchanged.
        Parcelable[] sublist = in.readParcelableArray(OptinSmsInfo.class.getClassLoader());
        if (sublist != null) {
            this.SmsList = new OptinSmsInfo[sublist.length];
            System.arraycopy(sublist, 0, this.SmsList, 0, SmsList.length);
        }
        setMtnProductId(in.readString());
        setInstruction(in.readString());
        setRecommended(Boolean.parseBoolean(in.readString()));
        setBackground(in.readString());

    }


    public String getCell1() {
        return Cell1;
    }

    public String getCell2() {
        return Cell2;
    }

    public void setCell1(String mCell1) {
        this.Cell1 = mCell1;
    }

    public void setCell2(String mCell2) {
        this.Cell2 = mCell2;
    }

    public void setFree(boolean free) {
        IsFree = free;
    }

    public void setOfferMBs(int mOfferMBs) {
        this.OfferMBs = mOfferMBs;
    }

    /**
     * Returns 0 because no file descriptors are placed in the parcel.
     */
    @Override
    public int describeContents() {
        return 0;
    }
}
