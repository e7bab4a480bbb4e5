package com.music.shared.settings;

/**
 * Describes one package; getPackageType reports which PackageTypes constant it belongs to.
 */
public interface IPackageSettings {

    public abstract String getPackageName();

    public abstract boolean isPackageActive();

    public abstract String getPackageCode();

    public abstract PackageTypes getPackageType();

    public abstract boolean isPackageTrial();

    public abstract int getPackageId();

    public abstract boolean isPackageRenewable();

    public abstract boolean isPackageExpired();

    /**
     * Renewable packages take a mobile number in place of an email (registration, password
     * reminder), so they offer no email feature.
     */
    public default boolean isEmailFeatureEnabled() {
        return !isPackageRenewable();
    }
}
