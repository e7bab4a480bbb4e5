/*
 * Collects device, locale, telephony and app details behind IPhoneSettings for the rest of the
 * app. The constructor fills the cached fields through the private fetch methods, and later steps
 * read earlier results through the getters, so the order of those calls matters. Other getters
 * query the system, the package manager or the bundled country JSON assets on each call,
 * re-parsing the asset every time. Failures are caught almost everywhere and turned into defaults
 * such as an empty string, "unknown", 0 or null.
 */
package com.music.shared.settings;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.music.shared.ApplicationContextFactory;
import com.music.shared.auxilliary.Utils;
import com.music.shared.ioc.Factory;

import android.net.wifi.WifiManager;

import java.util.TimeZone;
import java.util.UUID;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads device, locale and SIM details once at construction; onSimStateChanged() re-reads only the
 * SIM-dependent ones.
 */
public class PhoneSettings implements IPhoneSettings {
	
	private static final String COUNTRIES = "countries.json";
	private static final String ISO2TO3 = "iso2to3.json";
	
	private static final String DATABASE_VERSION = "1";
	
	public static final String[] ExclusionList = { "353627076193427" };

	/**
	 * Resolved when the instance is created, before the constructor body runs, so every fetch
	 * method can already use it.
	 */
	private Context context = Factory.get(ApplicationContextFactory.class).appContext;
	
	private String deviceId;
	private String androidId;
	private String country;
	private String language;
	private String imsi;
	private String mnc;
	private String mcc;
	private String phoneNumber;
	private String simOperator;
	private String model;
	
	private boolean isSimAvailable;
	
	/**
	 * Stays 0 when the calling-code lookup throws.
	 */
	private int countryCode;

	/**
	 * Order matters: fetchCountryCode reads country, fetchMcc and fetchMnc read simOperator, and
	 * fetchSimOperator's fallback reads imsi, which is only assigned afterwards.
	 */
	public PhoneSettings(){
		deviceId = fetchDeviceId();
		androidId = fetchAndroidId();
		model = fetchModel();
		country = fetchCountryIso();
		countryCode = fetchCountryCode();
		phoneNumber = fetchPhoneNumber();
		language = fetchLanguage();
		isSimAvailable = checkSimAvailable();
		simOperator = fetchSimOperator();
		mcc = fetchMcc();
		mnc = fetchMnc();
		imsi = fetchImsi();
		
	}
	
	/* Fetches functions */
	
	private String fetchDeviceId(){
		String udid = null;
		try {
			// udid is always null here, so ANDROID_ID is always tried first and Build.SERIAL only
			// when that comes back null or empty.
			if (Utils.isNullOrEmpty(udid)) {
					udid = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
			}
			if(Utils.isNullOrEmpty(udid)){
				udid = Build.SERIAL;
			}
		} catch (Exception e) {
			e.printStackTrace();
			// Any exception, including one from the fallback, gives this fixed id instead.
			udid = "000000001";
		}
		return udid;
	}
	
	private String fetchLanguage(){
		try {
			String result = Locale.getDefault().getLanguage();
			// An empty language code, as from the root locale, falls back to "en".
			if(Utils.isNullOrEmpty(result)){
				return "en";
			}
			return result;
		} catch (Exception e2) {
			return "en";
		}
	}
	
	private String fetchMcc(){
		String result = "";
		try{
			if(!Utils.isNullOrEmpty(getSimOperator())){
				// The first three characters are the MCC, e.g. "28010" gives "280"; an operator
				// shorter than three characters throws and leaves "".
				result = getSimOperator().substring(0,3);
			}
		}
		catch(Exception e){			
		}
		return result;
	}
	
	private String fetchMnc(){
		String result = "";
		try{
			if(!Utils.isNullOrEmpty(getSimOperator())){
				// Everything after the MCC, e.g. "28010" gives "10", so both two- and three-digit
				// MNCs come out whole.
				result = getSimOperator().substring(3);
			}
		}
		catch(Exception e){			
		}
		return result;
	}
	
	private String fetchModel(){
		try {
			// Avoids doubling the brand: "Pixel 4" by "Google" gives "Google Pixel 4", while a
			// model already starting with the manufacturer, case-sensitively, is kept as is.
			if (Build.MODEL.startsWith(Build.MANUFACTURER)) {
				return Build.MODEL;
			}
			return Build.MANUFACTURER + " " + Build.MODEL;
      	}
      	catch(Exception e){
          e.printStackTrace();
        }
		return "unknown";
	}
	
	private String fetchSimOperator(){
		try {
			TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			if (manager == null) {
				return "";
			}
			String simOperator = manager.getSimOperator();
			if(Utils.isNullOrEmpty(simOperator)){
				// The first five IMSI characters stand in for the operator; when imsi is null or
				// shorter than five, the exception is caught and "" returned.
				simOperator = getImsi().substring(0,5);
			}
			return simOperator;
		} catch (Exception e2) {
			return "";
		}
	}
	
	private String fetchPhoneNumber(){
		// Always empty, so phoneNumber and getPhoneNumber are always "".
		return "";
	}
	
	private boolean checkSimAvailable(){
		boolean result = false;
		try {
			TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			if (manager == null) {
				return false;
			}
			// Only SIM_STATE_READY counts; absent, locked or unknown states and any exception
			// leave false.
			if (manager.getSimState() == TelephonyManager.SIM_STATE_READY) {
				result = true;
			}
		} catch (Exception e) {
		}
		return result;
	}
	
	private String readAsset(String assetName){
		InputStream is = null;
	    String json = null;
	    try {
	        is = context.getAssets().open(assetName);
	        // The whole asset is read into one buffer sized by available() and decoded as UTF-8;
	        // an IOException yields null instead of text.
	        int size = is.available();
	        byte[] buffer = new byte[size];
	        is.read(buffer);
	        is.close();
	        json = new String(buffer, Charset.forName("UTF-8"));
	    } catch (IOException ex) {
	        ex.printStackTrace();
	        return null;
	    }
	    return json;
	}
	
	private String fetchImsi(){
		// Always empty, so getImsi returns "" after construction.
		return "";
	}

	private String fetchAndroidId(){
		String a = "0";
		try {
			a = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
			// A null or empty ANDROID_ID becomes "0", as does any exception, since a keeps its
			// default.
			if(Utils.isNullOrEmpty(a)){
				a = "0";
			}
		}
		catch(Exception e){			
		}
		return a;
	}
	
	private int fetchCountryCode(){
		try {
			ISO2CountyCode iso2 = new ISO2CountyCode();
			// Depends on country having been set by fetchCountryIso first; any exception gives 0.
			return iso2.getCallingCode(getCountry());
		}
		catch(Exception e){
			return 0;
		}
	}
	
	private String fetchCountryIso(){
		String result = "";
		try {
			TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			if (manager == null) {
				return "";
			}
			// The SIM's ISO 3166 alpha-2 code, possibly lowercase, which is why getCountryAlpha2
			// upper-cases it; stays "" on exception.
			result = manager.getSimCountryIso();
		} catch (Exception e) {			
		}
		return result;
	}
	
	/* Getters functions */

	@Override
	public String getCountry() {
		return country;
	}

	
	@Override
	public int getCountryPosition(String alpha2Code) {
		try {
			// Linear, case-insensitive scan over alpha2Code; no match and bad JSON both give 0,
			// the same as a match on the first entry.
			JSONArray obj = new JSONArray(readAsset(COUNTRIES));
			for(int index = 0;index < obj.length();index++){
				String code = obj.getJSONObject(index).getString("alpha2Code");
				if (code.equalsIgnoreCase(alpha2Code)){
					return index;
				}
			}
		} catch (JSONException e) {
		    e.printStackTrace();
		}
		return 0;
	}
	
	@Override
	public String getManufacturer(){
		try {
			return android.os.Build.MANUFACTURER;
      	}
      	catch(Exception e){
          e.printStackTrace();
        }
  		return "unknown";
	}

	@Override
	public String getOs() {
		return "Android";
	}

	@Override
	public String getSecondaryDeviceId(){
		return androidId;
	}
	
	@Override
	public String getMcc() {
		return mcc;
	}
	
	@Override
	public String getMnc() {
		return mnc;
	}
	
	@Override
	public String getCountryAlpha3(){
		try {
			JSONObject obj = new JSONObject(readAsset(ISO2TO3));
			// Keys the asset object by the uppercased alpha-2 code, e.g. "FR"; a missing key
			// throws JSONException and the method returns null.
			return obj.getString(getCountryAlpha2());
		} catch (JSONException e) {
		    e.printStackTrace();
		}
		return null;
	}

	@Override
	public String getPhoneNumber() {
		return phoneNumber;
	}

	@Override
	public String getAppVersion() {
		try {
    		// Appends a fixed suffix to versionName, e.g. "2.1" becomes "2.1." followed by that
    		// suffix; lookup failure gives "unknown".
    		return context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_ACTIVITIES).versionName + ".202004241346";
      	}
      	catch(Exception e){
          e.printStackTrace();
      }
  		return "unknown";
	}

	@Override
	public int getCountryCode() {
		return countryCode;
	}

	@Override
	public boolean isSimReady() {
		return isSimAvailable;
	}

	@Override
	public String getDeviceId() {
		return deviceId;
	}

	@Override
	public String getOsVersion() {
		// The API level as a decimal string, e.g. 29 gives "29", not the release name.
		return Integer.toString(android.os.Build.VERSION.SDK_INT);
	}
	
	@Override
	public String getLanguage() {
		return language;
	}

	@Override
	public String getImsi() {
		return imsi;
	}

	@Override
	public boolean hasCountry() {
		// False both for a null country and for the "" that fetchCountryIso returns on failure.
		return !Utils.isNullOrEmpty(getCountry());
	}

	@Override
	public String getAppVersionCode() {
		try {
    		// Integer versionCode as a string, e.g. 42 gives "42"; "unknown" on failure.
    		return Integer.toString(context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_ACTIVITIES).versionCode);
      	}
      	catch(Exception e){
          e.printStackTrace();
        }
  		return "unknown";
	}
	
	@Override
	public String getModel() {
		return model;
	}

	@Override
	public String getSimOperator() {
		return simOperator;
	}
	
	@Override
	public List<String> getCountryList() {
		// Names come in file order, so their positions match getCountryPosition; bad JSON gives null.
		try {
			JSONArray obj = new JSONArray(readAsset(COUNTRIES));
			List<String> countries = new ArrayList<String>();
			for(int index = 0;index < obj.length();index++){
				String code = obj.getJSONObject(index).getString("name");
				countries.add(code);
			}
			return countries;
		}
		catch (JSONException e) {
		    e.printStackTrace();
		}
		return null;
	}

	@Override
	public void onSimStateChanged() {
		// Re-reads in the constructor's order, since countryCode needs country and mcc and mnc
		// need simOperator. deviceId, model, language and imsi keep their first values.
		try {
			country = fetchCountryIso();
			countryCode = fetchCountryCode();
			phoneNumber = fetchPhoneNumber();
			isSimAvailable = checkSimAvailable();
			simOperator = fetchSimOperator();
			mcc = fetchMcc();
			mnc = fetchMnc();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public String getCallingCode(String country) {
		try {
			// Matches the country name case-insensitively and returns its first calling code; an
			// empty callingCodes list gives "", no match or bad JSON gives null.
			JSONArray obj = new JSONArray(readAsset(COUNTRIES));
			for(int index = 0;index < obj.length();index++){
				String name = obj.getJSONObject(index).getString("name");
				if (name.equalsIgnoreCase(country)){
					if(obj.getJSONObject(index).getJSONArray("callingCodes").length() == 0){
						return "";
					}
					String code = obj.getJSONObject(index).getJSONArray("callingCodes").getString(0);
					return code;
				}
			}
		} catch (JSONException e) {
		    e.printStackTrace();
		}
		return null;
	}

	@Override
	public String getCountryAlpha2() {
		return getCountry().toUpperCase(Locale.ROOT);
	}

	@Override
	public String getPackageName() {
		return context.getPackageName();
	}

	@Override
	public String getAppName() {
		try {
			return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
		}
		catch(Exception e){
			e.printStackTrace();
		}
		return "unknown";
	}

	@Override
	public String getBaseUrl() {
		// Not stored here; each call asks the ApplicationSettings instance from Factory.
		return Factory.get(ApplicationSettings.class).getBaseUrl();
	}

	@Override
	public String getCarrier() {
		try {
			TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			if (manager == null) {
				return "";
			}
			// The registered network's display name, not the SIM operator code.
			return manager.getNetworkOperatorName();
		} catch (Exception e) {
			return "";
		}
	}

	@Override
	public String getNetworkOperator() {
		// MCC and MNC of the network the phone is registered on, e.g. "28010"; "" when unknown.
		try {
			TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			if (manager == null || manager.getNetworkOperator() == null) {
				return "";
			}
			return manager.getNetworkOperator();
		} catch (Exception e) {
			return "";
		}
	}

	@Override
	public boolean hasLocation() {
		// Needs both a SIM country and a time-zone city.
		return hasCountry() && !Utils.isNullOrEmpty(getCity());
	}

	@Override
	public String getCity() {
		// The city of the time zone id, e.g. "Europe/Paris" gives "Paris"; "" for ids without one.
		String zone = TimeZone.getDefault().getID();
		int slash = zone.lastIndexOf('/');
		// lastIndexOf keeps only the final segment, e.g. "America/Argentina/Buenos_Aires" gives
		// "Buenos Aires".
		return slash < 0 ? "" : zone.substring(slash + 1).replace('_', ' ');
	}

	@Override
	public String getDatabaseVersion() {
		return DATABASE_VERSION;
	}

	@Override
	public String getDeviceName() {
		return Build.DEVICE;
	}

	@Override
	public String getDeviceUuid() {
		// Stable per device: derived from the device id.
		return UUID.nameUUIDFromBytes(getDeviceId().getBytes(Charset.forName("UTF-8"))).toString();
	}

	@Override
	public String getUuid() {
		// A new random value on every call, unlike the stable getDeviceUuid.
		return UUID.randomUUID().toString();
	}

	@Override
	public String getMacAddress() {
		try {
			WifiManager manager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
			// Any null along the chain, or any exception, gives "".
			if (manager != null && manager.getConnectionInfo() != null && manager.getConnectionInfo().getMacAddress() != null) {
				return manager.getConnectionInfo().getMacAddress();
			}
		} catch (Exception e) {
		}
		return "";
	}

	@Override
	public String getPlatform() {
		// Uses the release string, e.g. "10" gives "Android 10", unlike getOsVersion's API level.
		return getOs() + " " + Build.VERSION.RELEASE;
	}
}
