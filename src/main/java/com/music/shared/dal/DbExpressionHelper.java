/*
 * Reads typed values from a Cursor by column name and maps a missing column or a bad value to a
 * fallback instead of throwing. The fallback is null, 0 or false, depending on the reader. Also
 * starts insert expressions for a table.
 */
package com.music.shared.dal;

import android.database.Cursor;

import com.music.shared.Utils.TimeUtils;
import com.music.shared.ioc.Factory;
import com.music.shared.logging.ILogger;
import com.music.shared.logging.ILoggerFactory;

import java.util.UUID;

public class DbExpressionHelper {
	private static ILogger _log = Factory.get(ILoggerFactory.class).createLogger(DbExpressionHelper.class);

	public static String DateTimeFormat = "yyyy-MM-dd HH:mm:ss";
	public static String DateTimeFormatWithMillis = "yyyy-MM-dd HH:mm:ss.SSS";

	public static InsertExpression insert(String tableName){
		return new InsertExpression(tableName, false);
	}

	/**
	 * Returns null instead of throwing when the expression cannot be built, unlike insert.
	 */
	public static InsertExpression insertReplace(String tableName) {
		try {
			return new InsertExpression(tableName, true);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	public static Boolean getNullableBoolean(Cursor cursor, String columnName)
	{
		try{
			String boolStr = cursor.getString(cursor.getColumnIndexOrThrow(columnName));
			if(boolStr == null){
				return null;
			}else{
				// Text "1" gives true, "0" or "2" gives false, SQL NULL gives null, and
				// non-numeric text such as "yes" gives null through the catch.
				return Integer.parseInt(boolStr) == 1;
			}
		}catch (Exception e){
			e.printStackTrace();
			return null;
		}

	}

	public static TimeUtils getTimeUtils(Cursor cursor, String columnName)
	{
		try {
			return TimeUtils.parse(cursor.getString(cursor.getColumnIndexOrThrow(columnName)));
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * A missing column gives 0, which cannot be told apart from a stored 0; getLong does the same.
	 */
	public static int getInt(Cursor cursor, String columnName){
	 try{
		return cursor.getInt(cursor.getColumnIndexOrThrow(columnName));
	 	}catch (Exception e){
	 		e.printStackTrace();
	 	 return 0;
		}
	}

	public static long getLong(Cursor cursor, String columnName){
   try{
	 return cursor.getLong(cursor.getColumnIndexOrThrow(columnName));
	 	}catch (Exception e){
	 	e.printStackTrace();
	 	return 0;
	 }
	}

	public static String getString(Cursor cursor, String columnName){
	try{
		return cursor.getString(cursor.getColumnIndexOrThrow(columnName));
	}catch (Exception e){
		return null;
	}
	}

	public static UUID getUuid(Cursor cursor, String columnName){
	try{
		String uuidStr = cursor.getString(cursor.getColumnIndexOrThrow(columnName));
		// The text "null", in any letter case, also maps to null; DbParam.ofUuid writes that text
		// for a null UUID.
		if(uuidStr == null || uuidStr.equalsIgnoreCase("null")){
			return null;
		}else{
			return UUID.fromString(uuidStr);
		}
	}catch (Exception e){
		return null;
	}
	}

	public static Boolean getBoolean(Cursor cursor, String columnName){
	try{
		// Unlike getNullableBoolean, SQL NULL or unparsable text yields false here, and a warning
		// is logged.
		return Integer.parseInt(cursor.getString(cursor.getColumnIndexOrThrow(columnName))) == 1;
	}
	catch (Exception ex) {
		_log.warn("get boolean from cursor msg: " + ex.getMessage());
	}
	return false;
	}

	public static Boolean getBooleanFromInt(Cursor cursor, String columnName){
	try{
	// Reads the column as an integer instead of parsing text, so 1 gives true and every other
	// value gives false.
	return  cursor.getInt(cursor.getColumnIndexOrThrow(columnName)) == 1;
	}
	catch (Exception ex) {
		_log.warn("get boolean from cursor msg: " + ex.getMessage());
	}
	return false;
}
}
