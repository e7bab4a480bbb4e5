/*
 * Describes the sending device inside an event. Gson writes each field under its own name and each
 * enum value as its constant name, such as android or wifi. Only the uuid can be read back.
 */
package com.music.shared.EventLogger;

/**
 * The device block of an analytics event.
 */
public class Device {
    public enum OsEnum { android }

    public enum NetworkEnum { wifi, mobile }

    private String name;
    private String model;
    private String manufacturer;
    private OsEnum os;
    private String osVersion;
    private String uuid;
    private NetworkEnum network;
    private String networkName;
    /**
     * Boxed, so mcc and mnc are left out of the JSON until set. The setters take int, so once set
     * they cannot go back to null.
     */
    private Integer mcc;
    private Integer mnc;

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public void setManufacturer(String manufacturer) {
        this.manufacturer = manufacturer;
    }

    public void setOs(OsEnum os) {
        this.os = os;
    }

    public void setOsVersion(String osVersion) {
        this.osVersion = osVersion;
    }

    public void setNetwork(NetworkEnum network) {
        this.network = network;
    }

    public void setNetworkName(String networkName) {
        this.networkName = networkName;
    }

    public void setMcc(int mcc) {
        this.mcc = mcc;
    }

    public void setMnc(int mnc) {
        this.mnc = mnc;
    }
}
