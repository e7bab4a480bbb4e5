/*
 * Parcelable texts and a flag for a confirmation step: button labels, cancellation and
 * confirmation texts, instructions, and whether confirmation is required. It travels inside
 * ActivationPlan as a nested Parcelable read with this class's loader.
 */
package com.music.shared.model;

public class ConfirmationModel implements android.os.Parcelable {
    private String ButtonCancelText;
    private String ButtonOkText;
    private String CancellationText;
    private String ConfirmatioText;
    private String Instructions;
    private boolean Required;

    public String getButtonCancelText() {
        return ButtonCancelText;
    }

    public String getInstructions() {
        return Instructions;
    }

    public String getButtonOkText() {
        return ButtonOkText;
    }

    public boolean isRequired() {
        return Required;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(android.os.Parcel dest, int flags) {
        dest.writeString(this.CancellationText);
        dest.writeString(this.ConfirmatioText);
        dest.writeString(this.Instructions);
        // Required is written as byte 1 or 0 and restored by testing != 0.
        dest.writeByte(this.Required ? (byte) 1 : (byte) 0);
        dest.writeString(this.ButtonOkText);
        dest.writeString(this.ButtonCancelText);
    }

    /**
     * CancellationText and ConfirmatioText have no getters and are only carried through the
     * parcel.
     */
    protected ConfirmationModel(android.os.Parcel in) {
        this.CancellationText = in.readString();
        this.ConfirmatioText = in.readString();
        this.Instructions = in.readString();
        this.Required = in.readByte() != 0;
        this.ButtonOkText = in.readString();
        this.ButtonCancelText = in.readString();
    }

    public static final Creator<ConfirmationModel> CREATOR = new Creator<ConfirmationModel>() {
        @Override
        public ConfirmationModel createFromParcel(android.os.Parcel source) {
            return new ConfirmationModel(source);
        }

        @Override
        public ConfirmationModel[] newArray(int size) {
            return new ConfirmationModel[size];
        }
    };
}
