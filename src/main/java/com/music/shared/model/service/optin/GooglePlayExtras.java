/*
 * Parcelable wrapper around an array of ProductsModel. The array is written as one parcelable
 * array and read back by readFromParcel, which both the Parcel constructor and CREATOR call.
 */
package com.music.shared.model.service.optin;

import android.os.Parcel;
import android.os.Parcelable;

import com.music.shared.model.ProductsModel;

public class GooglePlayExtras implements Parcelable {
	private ProductsModel[] Products;

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeParcelableArray(getProducts(), flags);
	}

	public GooglePlayExtras(Parcel _p) {
		readFromParcel(_p);
	}

	public GooglePlayExtras() {
	}

	public static final Creator<GooglePlayExtras> CREATOR = new Creator<GooglePlayExtras>() {
		@Override
		public GooglePlayExtras createFromParcel(Parcel _p) {
			return new GooglePlayExtras(_p);
		}

		@Override
		public GooglePlayExtras[] newArray(int _size) {
			return new GooglePlayExtras[_size];
		}
	};

	public ProductsModel[] getProducts() {
		return Products;
	}

	public void readFromParcel(Parcel _p) {
		// If the parcel holds a null array, Products stays as it was, which is null for a freshly
		// built instance.
		Parcelable[] infoItems = _p.readParcelableArray(OptinSmsInfo.class.getClassLoader());

		if (infoItems != null) {

			ProductsModel[] infos = new ProductsModel[infoItems.length];
			Products = infos;
			// Elements are copied into a ProductsModel[] because the read yields Parcelable[]; an
			// element of another class makes arraycopy throw ArrayStoreException.
			System.arraycopy(infoItems, 0, Products, 0, infos.length);
		}
	}
}
