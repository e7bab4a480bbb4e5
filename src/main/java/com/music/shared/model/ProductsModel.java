/*
 * Parcelable pair of a product name and a description. writeToParcel writes the name, then the
 * description. readFromParcel, which the Parcel constructor behind CREATOR calls, reads them back
 * through the setters in the same order. Swapping the order on only one side would put the name
 * into the description.
 */
package com.music.shared.model;

import android.os.Parcel;
import android.os.Parcelable;

public class ProductsModel implements Parcelable {
    private String ProductName;
    private String Description;

    public String getProductName() {
        return ProductName;
    }

    public void setProductName(String productName) {
        ProductName = productName;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(ProductName);
        dest.writeString(Description);
    }

    @Override
    public int describeContents() {
        return 0;
    }


    /**
     * The static field Android looks up to rebuild ProductsModel instances, and arrays of them,
     * from a Parcel.
     */
    public static final Creator<ProductsModel> CREATOR = new Creator<ProductsModel>() {
        @Override
        public ProductsModel createFromParcel(Parcel in) {
            return new ProductsModel(in);
        }

        @Override
        public ProductsModel[] newArray(int size) {
            return new ProductsModel[size];
        }
    };

    public ProductsModel(Parcel in) {
        readFromParcel(in);
    }

    public ProductsModel() { }


    public void setDescription(String description) {
        Description = description;
    }



    /**
     * Public, so it can also refill an existing instance. The Parcel must be positioned at data
     * written by writeToParcel.
     */
    public void readFromParcel(Parcel in) {
        setProductName(in.readString());
        setDescription(in.readString());
    }
}
