/*
 * Persists the QQ Weibo OAuth token pair in the private "passinger_oauth" file, kept apart from
 * the general settings so clear wipes only these keys. store saves both values from an OAuth bean,
 * fetch returns them as a two-element array, and clear removes them.
 */
package com.taldeza.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.tencent.weibo.beans.OAuth;

/**
 * The QQ Weibo OAuth access token and secret, kept in their own SharedPreferences file.
 */
public class TokenStore {
	public static final String PREFS_NAME = "passinger_oauth";
	private static final String KEY_TOKEN = "oauth_token";
	private static final String KEY_SECRET = "oauth_token_secret";

	public static void store(Context context, OAuth oauth) {
		SharedPreferences sp = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		sp.edit().putString(KEY_TOKEN, oauth.getOauth_token())
				.putString(KEY_SECRET, oauth.getOauth_token_secret()).commit();
	}

	/**
	 * {token, secret}; each null when not stored.
	 */
	public static String[] fetch(Context context) {
		SharedPreferences sp = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		// Unlike NStorage.getSP, an absent key reads as null, not "", so a caller must null-check
		// both entries.
		return new String[] { sp.getString(KEY_TOKEN, null), sp.getString(KEY_SECRET, null) };
	}

	public static void clear(Context context) {
		SharedPreferences sp = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		sp.edit().clear().commit();
	}
}
