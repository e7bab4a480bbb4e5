/*
 * Stateless IPackageSettings for one carrier package. Each method returns a constant: inactive,
 * not a trial, renewable, not expired.
 */
package com.fendavex.music.common.carrier;

import com.fendavex.music.R;
import com.music.shared.settings.IPackageSettings;
import com.music.shared.settings.PackageTypes;

public class GuineaBissauSettings implements IPackageSettings {

	@Override
	public PackageTypes getPackageType() {
		return PackageTypes.MtnGuineaBissau;
	}

	@Override
	public String getPackageName() {
		return "gw";
	}

	@Override
	public boolean isPackageActive() {
		return false;
	}

	@Override
	public String getPackageCode() {
		// The web address returned as the package code. ShareLinks formats it in front of album,
		// track and playlist paths.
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
