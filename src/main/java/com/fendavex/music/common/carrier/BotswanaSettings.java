/*
 * Returns constant IPackageSettings values for one carrier package: inactive, not a trial,
 * renewable and not expired, with no state kept between calls.
 */
package com.fendavex.music.common.carrier;

import com.fendavex.music.R;
import com.music.shared.settings.IPackageSettings;
import com.music.shared.settings.PackageTypes;

public class BotswanaSettings implements IPackageSettings {

	@Override
	public PackageTypes getPackageType() {
		return PackageTypes.MtnBotswana;
	}

	@Override
	public String getPackageName() {
		return "bw";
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
		// Hands back a drawable resource id from R, the login image, rather than a number worked
		// out at run time.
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
