/*
 * Gives fixed IPackageSettings answers for one carrier package. Each method returns a constant, so
 * instances hold no state and any two behave the same.
 */
package com.fendavex.music.common.carrier;

import com.fendavex.music.R;
import com.music.shared.settings.IPackageSettings;
import com.music.shared.settings.PackageTypes;

public class BeninSettings implements IPackageSettings {

	@Override
	public PackageTypes getPackageType() {
		return PackageTypes.MtnCameroon;
	}

	@Override
	public String getPackageName() {
		return "bj";
	}

	@Override
	public boolean isPackageActive() {
		return false;
	}

	@Override
	public String getPackageCode() {
		// A web address. ShareLinks puts whatever the resolved settings return here at the start
		// of each link it builds.
		return "https://www.streaming.example";
	}

	@Override
	public boolean isPackageTrial() {
		return false;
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
		return false;
	}
}
