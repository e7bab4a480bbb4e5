/*
 * Constant IPackageSettings answers for one carrier package that reports itself inactive,
 * renewable, and both a trial and expired. Nothing is stored, so each call gives the same value.
 */
package com.fendavex.music.common.carrier;

import com.fendavex.music.R;
import com.music.shared.settings.IPackageSettings;
import com.music.shared.settings.PackageTypes;

public class CameroonSettings implements IPackageSettings {

	@Override
	public PackageTypes getPackageType() {
		return PackageTypes.MtnCameroon;
	}

	@Override
	public String getPackageName() {
		return "cm";
	}

	@Override
	public boolean isPackageActive() {
		return false;
	}

	@Override
	public String getPackageCode() {
		// The base address that ShareLinks puts in front of its links.
		return "https://partner-one.example";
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
