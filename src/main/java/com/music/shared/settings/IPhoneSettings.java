/*
 * Read-only access to the phone's identity, SIM and network operator, country and calling codes,
 * location, locale and app details. BaseService resolves it from the container for its subclasses.
 * Most members take no argument. getCountryPosition and getCallingCode take a country key.
 * onSimStateChanged is the only member that returns nothing.
 */
package com.music.shared.settings;

import java.util.List;

/**
 * Device, locale and SIM details of the phone; PhoneSettings is the Android implementation.
 */
public interface IPhoneSettings {

    String getCountry();

    int getCountryPosition(String alpha2Code);

    String getManufacturer();

    String getOs();

    String getSecondaryDeviceId();

    String getMcc();

    String getMnc();

    String getCountryAlpha3();

    String getPhoneNumber();

    String getAppVersion();

    int getCountryCode();

    boolean isSimReady();

    String getDeviceId();

    String getOsVersion();

    String getLanguage();

    String getImsi();

    boolean hasCountry();

    String getAppVersionCode();

    String getModel();

    String getSimOperator();

    List<String> getCountryList();

    void onSimStateChanged();

    String getCallingCode(String country);

    String getCountryAlpha2();

    String getPackageName();

    String getAppName();

    String getBaseUrl();

    String getCarrier();

    String getNetworkOperator();

    boolean hasLocation();

    String getCity();

    String getDatabaseVersion();

    String getDeviceName();

    String getDeviceUuid();

    String getUuid();

    String getMacAddress();

    String getPlatform();
}
