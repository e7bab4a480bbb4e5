/*
 * Hard-coded IPackageSettings for one carrier package: inactive, renewable, and both trial and
 * expired at once, with a partner web address as the package code.
 */
package com.fendavex.music.common.carrier;

import com.fendavex.music.R;
import com.music.shared.settings.IPackageSettings;
import com.music.shared.settings.PackageTypes;

public class IvoryCoastSettings implements IPackageSettings {

	@Override
	public PackageTypes getPackageType() {
		return PackageTypes.MtnIvoryCoast;
	}

	@Override
	public String getPackageName() {
		return "ci";
	}

	@Override
	public boolean isPackageActive() {
		return false;
	}

	@Override
	public String getPackageCode() {
		return "https://partner-three.example";
	}

	@Override
	public boolean isPackageTrial() {
		return true;
	}

	@Override
	public int getPackageId() {
		// The resource id of the login drawable, taken from the app's generated R class.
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
