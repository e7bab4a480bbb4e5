/*
 * Fixed IPackageSettings for one carrier package. Every getter returns a literal: inactive,
 * non-trial, renewable, not expired, and a web address as the package code.
 */
package com.fendavex.music.common.carrier;

import com.fendavex.music.R;
import com.music.shared.settings.IPackageSettings;
import com.music.shared.settings.PackageTypes;

public class CongoSettings implements IPackageSettings {

	@Override
	public PackageTypes getPackageType() {
		return PackageTypes.MtnCongo;
	}

	@Override
	public String getPackageName() {
		return "cg";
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
		return false;
	}

	@Override
	public int getPackageId() {
		// The drawable resource id of the login image, read from the generated R class.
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
