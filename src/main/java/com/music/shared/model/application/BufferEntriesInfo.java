/*
 * An envelope that pairs an array of BufferItem records with app, device, operating-system,
 * network-code, carrier, language and session details. The class exposes only setters, so its
 * values leave the object only by means outside these methods.
 */
package com.music.shared.model.application;

public class BufferEntriesInfo
{
	private String appname;

	private String appversion;

	private String deviceid;

	/**
	 * mcc and mnc are strings, so any leading zeros in the codes survive.
	 */
	private String mcc;

	private String mnc;

	private String model;

	private String os;

	private String osversion;

	/**
	 * The array reference is stored as given, so later changes to the caller's array show through
	 * here.
	 */
	private BufferItem[] entries;

	private String carrier;

	private String language;

	private String manufacturer;

	public BufferEntriesInfo()
	{

	}

	public void setAppname(String appname)
	{
		this.appname = appname;
	}

	public void setAppversion(String appversion)
	{
		this.appversion = appversion;
	}

	public void setDeviceid(String deviceid)
	{
		this.deviceid = deviceid;
	}

	public void setMcc(String mcc)
	{
		this.mcc = mcc;
	}

	public void setMnc(String mnc)
	{
		this.mnc = mnc;
	}

	public void setModel(String model)
	{
		this.model = model;
	}

	public void setOs(String os)
	{
		this.os = os;
	}

	public void setOsversion(String osversion)
	{
		this.osversion = osversion;
	}

	public void setSessionid(String sessionid)
	{
		this.sessionid = sessionid;
	}

	private String sessionid;

	public void setEntries(BufferItem[] entries)
	{
		this.entries = entries;
	}

	public void setCarrier(String carrier)
	{
		this.carrier = carrier;
	}

	public void setLanguage(String language)
	{
		this.language = language;
	}

	public void setManufacturer(String manufacturer)
	{
		this.manufacturer = manufacturer;
	}
}
