/*
 * Supplies constant IPackageSettings for one carrier package, reporting it inactive, non-trial,
 * renewable and not expired. It has no fields, so every instance gives the same answers.
 */
package com.fendavex.music.common.carrier;

import com.fendavex.music.R;
import com.music.shared.settings.IPackageSettings;
import com.music.shared.settings.PackageTypes;

public class GuineaSettings implements IPackageSettings {

	@Override
	public PackageTypes getPackageType() {
		return PackageTypes.MtnGuinea;
	}

	@Override
	public String getPackageName() {
		return "gn";
	}

	@Override
	public boolean isPackageActive() {
		return false;
	}

	@Override
	public String getPackageCode() {
		// The base address for the share links built in ShareLinks.
		return "https://www.streaming.example";
	}

	@Override
	public boolean isPackageTrial() {
		return false;
	}

	@Override
	public int getPackageId() {
		// Returns the login drawable's resource id from R.
		return R.drawable.login;
	}

	@Override
	public boolean isPackageRenewable() {
		return true;
	}

	@Override
	public boolean isPackageExpired() {
		return false;
	}
}
