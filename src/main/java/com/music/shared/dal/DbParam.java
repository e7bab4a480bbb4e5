/*
 * Builds name and value pairs whose value is already SQL literal text. Strings, UUIDs and times
 * are quoted, and numbers are left bare. The of overloads pick the matching factory by the
 * argument's static type. Each factory prints and swallows any exception and then returns null.
 */
package com.music.shared.dal;

import com.music.shared.Utils.TimeUtils;

import java.util.UUID;

public class DbParam {
	private String name;
	private String value;

	/**
	 * Doubles each single quote, so O'Brien becomes O''Brien inside the quotes that ofString adds.
	 */
	private static String escapeQuotes(String str) {
		if (str == null)
			return null;
		if (str.contains("'")) {
			return str.replace("'", "''");
		}
		return str;
	}

	public String getName() {
		return name;
	}

	public String getValue() {
		return value;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setValue(String value) {
		this.value = value;
	}


	public static DbParam ofString(String name, String value){
		try{
		DbParam param = new DbParam();
		param.setName(name);
		// A null string becomes the bare word null, while "it's" becomes 'it''s'.
		String str_val = value == null ? "null" : String.format("'%s'", escapeQuotes(value));
		param.setValue(str_val);
		return param;
		}catch (Exception e){
			e.printStackTrace();
		}
		return null;
	}

	public static DbParam ofInt(String name, int value)
	{
		try{
		DbParam param = new DbParam();
		param.setName(name);
     	param.setValue(Integer.toString(value));
		return param;
	}catch (Exception e){
		e.printStackTrace();
	}
		return null;
	}

	public static DbParam ofUuid(String name, UUID uuid)
	{
		try{
		DbParam param = new DbParam();
		param.setName(name);
		// The UUID text is not escaped, and a null UUID gives the quoted text 'null', not SQL
		// NULL.
		String guid_val = String.format("'%s'", uuid);
		param.setValue(guid_val);
		return param;
	}catch (Exception e){
		e.printStackTrace();
	}
		return null;
	}

	public static DbParam ofTime(String name, TimeUtils time)
	{
		try{
		DbParam param = new DbParam();
		param.setName(name);
		// A null time leaves value as Java null, unlike ofString, which writes the word null.
		String time_val = time != null ? String.format("'%s'", TimeUtils.format(time)) : null;
		param.setValue(time_val);
		return param;
	}catch (Exception e){
		e.printStackTrace();
	}
		return null;
	}

	public static DbParam ofLong(String name, long value)
	{
		try{
		DbParam param = new DbParam();
		param.setName(name);
		param.setValue(Long.toString(value));
		return param;
		}catch (Exception e){
			e.printStackTrace();
		}
		return null;
	}

	public static DbParam of(String name, String value) {
		return ofString(name, value);
	}

	public static DbParam of(String name, int value) {
		return ofInt(name, value);
	}

	public static DbParam of(String name, long value) {
		return ofLong(name, value);
	}

	public static DbParam of(String name, UUID value) {
		return ofUuid(name, value);
	}

	public static DbParam of(String name, TimeUtils value) {
		return ofTime(name, value);
	}
}
