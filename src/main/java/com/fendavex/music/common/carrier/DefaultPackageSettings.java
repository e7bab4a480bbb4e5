/*
 * Fallback IPackageSettings that CarrierSettingsSelector registers when no country package
 * applies. The package name is whatever carrier was passed to setCarrier, and it is null until
 * then. Whether the package is active, and which logo it uses, both depend on the install campaign
 * and the user type read from a shared static IUserSettings. The trial, renewable and expired
 * flags are fixed.
 */
package com.fendavex.music.common.carrier;

import com.fendavex.music.R;
import com.music.shared.auxilliary.Utils;
import com.music.shared.ioc.Factory;
import com.music.shared.settings.IPackageSettings;
import com.music.shared.settings.IUserSettings;
import com.music.shared.settings.PackageTypes;

public class DefaultPackageSettings implements IPackageSettings {


    private String carrier;

    /**
     * Resolved once when the class initialises and shared by every instance, so each instance
     * reads the same user settings object.
     */
    protected static IUserSettings userSettings = Factory.get(IUserSettings.class);

    public DefaultPackageSettings() {
    }

    @Override
    public String getPackageName() {
        return carrier;
    }

    @Override
    public boolean isPackageActive() {
        try {
            // Any exception, for example a null install campaign, is printed and falls through to
            // return true, so the package is treated as active.
            return !userSettings.getInstallCampaign().contains("samsung");
        } catch (Exception e) {
            e.printStackTrace();
        }

        return true;
    }

    @Override
    public PackageTypes getPackageType() {
        return PackageTypes.Regular;
    }

    @Override
    public int getPackageId() {
        // The user type is checked first and wins over the campaign check; a non-null user type is
        // required.
        if (userSettings.getUserType().equals("hol"))
            return R.drawable.fendavex_hol_logo;
        // The empty check keeps a null or empty campaign from reaching contains, and the default
        // login drawable is used instead.
        if (!Utils.isNullOrEmpty(userSettings.getInstallCampaign()) && userSettings.getInstallCampaign().contains("samsung"))
            return R.drawable.samsung_fendavex_logo;
        return R.drawable.login;
    }

    public void setCarrier(String carrier) {
        this.carrier = carrier;
    }

    @Override
    public String getPackageCode() {
        return "https://www.music-service.example";
    }

    @Override
    public boolean isPackageTrial() {
        return true;
    }

    @Override
    public boolean isPackageRenewable() {
        return false;
    }

    @Override
    public boolean isPackageExpired() {
        return true;
    }
}
