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
}
