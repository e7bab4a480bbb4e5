/*
 * Returns fixed IPackageSettings values for one carrier package: inactive and renewable, flagged
 * as both a trial and expired, with a partner web address as its code.
 */
package com.fendavex.music.common.carrier;

import com.fendavex.music.R;
import com.music.shared.settings.IPackageSettings;
import com.music.shared.settings.PackageTypes;

public class GhanaSettings implements IPackageSettings {

	@Override
	public PackageTypes getPackageType() {
		return PackageTypes.MtnGhana;
	}

	@Override
	public String getPackageName() {
		return "gh";
	}

	@Override
	public boolean isPackageActive() {
		return false;
	}

	@Override
	public String getPackageCode() {
		// When these settings are resolved, each link ShareLinks builds starts with this address.
		return "https://partner-two.example";
	}

	@Override
	public boolean isPackageTrial() {
		return true;
	}

	@Override
	public int getPackageId() {
		return R.drawable.login;
	}

	@Override
	public boolean isPackageRenewable() {
		return true;
	}

	@Override
	public boolean isPackageExpired() {
		return true;
	}
}
