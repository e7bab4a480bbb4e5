/*
 * Holds the Android Context passed to its constructor and adds no members to IUtilitiesDal.
 */
package com.music.shared.dal;

import android.content.Context;

public class UtilitiesDal implements IUtilitiesDal {
	private Context context;

	public UtilitiesDal(Context context) {
		this.context = context;
	}
}
