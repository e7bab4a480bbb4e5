/*
 * An EditText that stops the selection from starting inside the country-code prefix.
 */
package com.music.shared.controls;

import android.widget.EditText;

public class PhoneEditText extends EditText {
	protected String CountryCode;

	@Override
	public void onSelectionChanged(int selStart, int selEnd) {
		// With code "+44", a selection starting at 1 becomes 3,3 if the text has at least three
		// characters.
		if (this.getText() != null && CountryCode != null && selStart < CountryCode.length()
				&& this.getText().length() >= CountryCode.length()) {
			this.setSelection(CountryCode.length(), CountryCode.length());
		} else {
			super.onSelectionChanged(selStart, selEnd);
		}
	}

	public void setCountryCode(String countrycode) {
		this.CountryCode = countrycode;
	}

	protected PhoneEditText() {
		super(null);
	}
}
