/*
 * Reads and writes string settings in the private "passinger" preferences file. Each call reopens
 * the file by name, so every caller sees the same stored values.
 */
package com.taldeza.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Key/value storage of the app's settings in one SharedPreferences file. An absent key reads as
 * "".
 */
public class NStorage {
	public static final String PREFS_NAME = "passinger";

	public static String getSP(Context context, String key) {
		SharedPreferences sp = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		String value = sp.getString(key, "");
		if (value == null) {
			value = "";
		}
		return value;
	}

	public static void setSP(Context context, String key, String value) {
		SharedPreferences sp = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		// commit blocks until the value is written, so a getSP right after it sees the new value.
		sp.edit().putString(key, value).commit();
	}
}
