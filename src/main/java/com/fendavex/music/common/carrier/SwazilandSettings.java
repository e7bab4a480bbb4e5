/*
 * Stateless IPackageSettings for one carrier package. It reports inactive and renewable while
 * flagged as both trial and expired, and uses the same web address as most carrier classes here.
 */
package com.fendavex.music.common.carrier;

import com.fendavex.music.R;
import com.music.shared.settings.IPackageSettings;
import com.music.shared.settings.PackageTypes;

public class SwazilandSettings implements IPackageSettings {

	@Override
	public PackageTypes getPackageType() {
		return PackageTypes.MtnSwaziland;
	}

	@Override
	public String getPackageName() {
		return "sz";
	}

	@Override
	public boolean isPackageActive() {
		return false;
	}

	@Override
	public String getPackageCode() {
		return "https://www.streaming.example";
	}

	@Override
	public boolean isPackageTrial() {
		return true;
	}

	@Override
	public int getPackageId() {
		// The login drawable's resource id, from the generated R class.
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
