/*
 * Parcelable model of one activation plan. It holds display texts, colors, a confirmation dialog,
 * opt-in SMS and cancellation SMS details, price and period, and billing identifiers. The fields
 * are exposed only through getters. writeToParcel and the Parcel constructor must handle the
 * fields in exactly the same order, and CREATOR lets Android rebuild instances from that stream.
 * Nested values go through three routes: the two lists as typed lists via their own CREATORs,
 * Confirmation as a nested Parcelable, and CancellationSms via Java serialization.
 */
package com.music.shared.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.music.shared.model.service.optin.OptinSmsInfo;

import java.util.ArrayList;
import java.util.List;

public class ActivationPlan implements Parcelable {
    /**
     * Returned by getTypeName.
     */
    private String __type;
    private String ButtonSubText;
    private String ButtonText;
    private List<ColorsModel> Colors;
    private ConfirmationModel Confirmation;
    private String Description;
    /**
     * Id, InternalName, Flow, AppSecret and ProductName have no getters here; they are only
     * carried through the parcel.
     */
    private int Id;
    private String InternalName;
    private boolean IsRenewable;
    private String Period;
    private String PeriodWithoutArticle;
    private CancellationSms CancellationSms;
    private String Price;
    private String Title;
    private int Type;
    private int Flow;
    private List<OptinSmsInfo> SmsList;
    private String GoogleProductName;
    private String ServiceId;
    private String AppSecret;
    private String ProductName;
    private String ProductId;
    private String PaymentServiceInfo;
    private String Duration;
    private boolean MsisdnBilling;

    public String getButtonSubText() {
        return ButtonSubText;
    }

    public String getButtonText() {
        return ButtonText;
    }

    public CancellationSms getCancellationSms() {
        return CancellationSms;
    }

    public List<ColorsModel> getColors() {
        return Colors;
    }

    public ConfirmationModel getConfirmation() {
        return Confirmation;
    }

    public String getDescription() {
        return Description;
    }

    public String getDuration() {
        return Duration;
    }

    public String getGoogleProductName() {
        return GoogleProductName;
    }

    public boolean isMsisdnBilling() {
        return MsisdnBilling;
    }

    public String getPaymentServiceInfo() {
        return PaymentServiceInfo;
    }

    public String getPeriod() {
        return Period;
    }

    public String getPeriodWithoutArticle() {
        return PeriodWithoutArticle;
    }

    public String getPrice() {
        return Price;
    }

    public String getProductId() {
        return ProductId;
    }

    public String getServiceId() {
        return ServiceId;
    }

    public List<OptinSmsInfo> getSmsList() {
        return SmsList;
    }

    public String getTitle() {
        return Title;
    }

    public int getType() {
        return Type;
    }

    public String getTypeName() {
        return __type;
    }

    public boolean isRenewable() {
        return IsRenewable;
    }

    /**
     * Starts both lists empty, so getSmsList and getColors return non-null lists on a freshly
     * constructed instance.
     */
    public ActivationPlan() {
        SmsList = new ArrayList<OptinSmsInfo>();
        this.Colors =  new ArrayList<ColorsModel>();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.__type);
        dest.writeString(this.ButtonSubText);
        dest.writeString(this.ButtonText);
        // writeTypedList writes a count followed by each element's own writeToParcel output. The
        // reader rebuilds the elements with ColorsModel.CREATOR.
        dest.writeTypedList(this.Colors);
        dest.writeParcelable(this.Confirmation, flags);
        dest.writeString(this.Description);
        dest.writeInt(this.Id);
        dest.writeString(this.InternalName);
        // Booleans are stored as one byte, 1 or 0, and restored by testing != 0.
        dest.writeByte(IsRenewable ? (byte) 1 : (byte) 0);
        dest.writeString(this.Period);
        dest.writeString(this.PeriodWithoutArticle);
        // CancellationSms implements Serializable rather than Parcelable, so it goes through
        // writeSerializable and is cast back on read.
        dest.writeSerializable(this.CancellationSms);
        dest.writeString(this.Price);
        dest.writeString(this.Title);
        dest.writeInt(this.Type);
        dest.writeInt(this.Flow);
        dest.writeTypedList(this.SmsList);
        dest.writeString(this.GoogleProductName);
        dest.writeString(this.ServiceId);
        dest.writeString(this.AppSecret);
        dest.writeString(this.ProductName);
        dest.writeString(this.ProductId);
        dest.writeString(this.PaymentServiceInfo);
        dest.writeString(this.Duration);
        dest.writeByte(this.MsisdnBilling ? (byte) 1 : (byte) 0);
    }

    protected ActivationPlan(Parcel in) {
        this.__type = in.readString();
        this.ButtonSubText = in.readString();
        this.ButtonText = in.readString();
        this.Colors = in.createTypedArrayList(ColorsModel.CREATOR);
        // Passes ConfirmationModel's class loader so that readParcelable can resolve the nested
        // Parcelable's class.
        this.Confirmation = in.readParcelable(ConfirmationModel.class.getClassLoader());
        this.Description = in.readString();
        this.Id = in.readInt();
        this.InternalName = in.readString();
        this.IsRenewable = in.readByte() != 0;
        this.Period = in.readString();
        this.PeriodWithoutArticle = in.readString();
        this.CancellationSms = (CancellationSms) in.readSerializable();
        this.Price = in.readString();
        this.Title = in.readString();
        this.Type = in.readInt();
        this.Flow = in.readInt();
        this.SmsList = in.createTypedArrayList(OptinSmsInfo.CREATOR);
        this.GoogleProductName = in.readString();
        this.ServiceId = in.readString();
        this.AppSecret = in.readString();
        this.ProductName = in.readString();
        this.ProductId = in.readString();
        this.PaymentServiceInfo = in.readString();
        this.Duration = in.readString();
        this.MsisdnBilling = in.readByte() != 0;
    }

    /**
     * Android calls this to rebuild single plans from a Parcel and to allocate arrays of them.
     */
    public static final Parcelable.Creator<ActivationPlan> CREATOR = new Parcelable.Creator<ActivationPlan>() {
        @Override
        public ActivationPlan createFromParcel(Parcel source) {
            return new ActivationPlan(source);
        }

        @Override
        public ActivationPlan[] newArray(int size) {
            return new ActivationPlan[size];
        }
    };
}
