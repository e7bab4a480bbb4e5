/*
 * Package-private IPackageSettings with fixed answers for one carrier package, visible only inside
 * this Java package. It reports inactive, renewable, trial and expired.
 */
package com.fendavex.music.common.carrier;

import com.fendavex.music.R;
import com.music.shared.settings.IPackageSettings;
import com.music.shared.settings.PackageTypes;

class ZambiaSettings implements IPackageSettings {

	@Override
	public PackageTypes getPackageType() {
		return PackageTypes.MtnZambia;
	}

	@Override
	public String getPackageName() {
		return "zm";
	}

	@Override
	public boolean isPackageActive() {
		return false;
	}

	@Override
	public String getPackageCode() {
		// A partner web address that ShareLinks would place before each link path.
		return "https://partner-four.example";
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
