/*
 * Static helpers for null and blank string checks, URL encoding, regex-based trimming, joining,
 * size scaling and loading font assets.
 */
package com.music.shared.auxilliary;

import android.content.Context;
import android.graphics.Typeface;

import java.net.URLEncoder;
import java.util.Collection;
import java.util.Iterator;

public class Utils {
	public static boolean isNullOrEmpty(final String s) {
		return s == null || s.isEmpty();
	}
    public static boolean isNullOrBlank(final String s)
	{
		// Blank means null, empty or only whitespace after trim, so "  " counts as blank.
		return s == null || s.isEmpty() || s.trim().length() <= 0;
	}

	public static final String[] ReservedChars = new String[] {"|","?","*","<","\"",
			"\\","/",":",">","+","=","[","]","'"};

	public static String urlEncode(String toEncode) {
		try {
			String encoded = "";
			// Null or blank input yields "" without encoding; a checked exception from encode is
			// rethrown unchecked.
			if (!Utils.isNullOrBlank(toEncode))
				encoded =  URLEncoder.encode(toEncode, "UTF-8");
			return encoded;
		} catch (Exception ex) {
		    throw sneakyThrow(ex);
		}
	}

	public static String trimTrailing(String input, String ch) {
		// ch becomes part of a regular expression, so trimTrailing("a//", "/") gives "a", while
		// "." would match any trailing character.
		return input.replaceAll(ch + "+$", "");
	}

	public static String trimLeading(String input, String ch) {
		return input.replaceAll("^" + ch + "+", "");
	}

	/**
	 * The delimiter goes only between elements, so [a, b, c] with "," gives "a,b,c", and an empty
	 * collection gives "".
	 */
	public static String join(Collection<?> s, String delimiter) {
	    StringBuilder builder = new StringBuilder();
	    Iterator<?> iter = s.iterator();
	    while (iter.hasNext()) {
	        builder.append(iter.next());
	        if (!iter.hasNext()) {
	          break;
	        }
	        builder.append(delimiter);
	    }
	    return builder.toString();
	}

	/**
	 * Scale 1.5 and size 3 give 4.5, which scaleRound turns into 5 and scaleTruncate into 4.
	 */
	public static int scaleRound(float scale, int size) {
		return Math.round(scale * size);
	}

	public static int scaleTruncate(float scale, int size) {
		return (int)(scale * size);
	}

	public static Typeface loadTypeface(Context context, String fileName)
	{
		// Stays null, and is returned as null, when fonts/<fileName>.ttf cannot be loaded.
		Typeface typeface = null;
		try {
			typeface = Typeface.createFromAsset(context.getAssets(), String.format("fonts/%s.ttf", fileName));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return typeface;
	}

	// Rethrows a checked exception without declaring it.
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
