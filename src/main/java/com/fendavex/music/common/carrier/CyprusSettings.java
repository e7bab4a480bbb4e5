/*
 * Constant IPackageSettings for one package. Unlike the rest of this folder, it reports active and
 * not renewable, and it is not expired.
 */
package com.fendavex.music.common.carrier;

import com.fendavex.music.R;
import com.music.shared.settings.IPackageSettings;
import com.music.shared.settings.PackageTypes;

public class CyprusSettings implements IPackageSettings {

	@Override
	public PackageTypes getPackageType() {
		return PackageTypes.MTN;
	}

	@Override
	public String getPackageName() {
		return "cy";
	}

	@Override
	public boolean isPackageActive() {
		return true;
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
		// Its own logo drawable. Every other carrier class here returns the login image instead.
		return R.drawable.mtn_fendavex_logo;
	}

	@Override
	public boolean isPackageRenewable() {
		return false;
	}

	@Override
	public boolean isPackageExpired() {
		return false;
	}
}
