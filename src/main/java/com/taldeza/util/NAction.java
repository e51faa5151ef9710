/*
 * Static accessors over NStorage for the app's persistent settings, plus a few helpers that build
 * lists and start screens. Every value is stored as a string. The numeric getters parse through
 * toInt, so an unset or malformed value reads as 0, and the user getters return the stored text,
 * which is empty while no one is signed in. Reload flags are one-shot: readFlag clears a flag as
 * it reports it, so only the first reader sees it set.
 */
package com.taldeza.util;

import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.taldeza.hi.MCFriendsAct;
import com.taldeza.hi.MSearchAct;
import com.taldeza.hi.R;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The signed-in user, one-shot flags and options, kept through NStorage. Keys:
 * user.uid, user.name, user.token; app_opt.welcome_read, app_opt.reload, app_opt.reload_feed,
 * app_opt.update_check_time, app_opt.total_encounters; position.latitude, position.longitude;
 * search_opt.term (and the other search_opt.* keys the screens use); hi_opt.hisrv,
 * hi_opt.hiprivacy, hi_opt.hiact, hi_opt.hiact2, hi_opt.hisrv_start, hi_opt.hisrv_pro (and the
 * other hi_opt.* keys the screens use).
 */
public class NAction {

	/* ========== user ========== */

	public static String getUID(Context context) {
		// Empty when no user has signed in, which ifNotLogin relies on.
		return NStorage.getSP(context, "user.uid");
	}

	public static String getToken(Context context) {
		return NStorage.getSP(context, "user.token");
	}

	public static String getUName(Context context) {
		return NStorage.getSP(context, "user.name");
	}

	public static String getUserName(Context context) {
		// Returns the same value as getUName.
		return getUName(context);
	}

	public static void setUName(Context context, String name) {
		NStorage.setSP(context, "user.name", name);
	}

	/**
	 * True while no user is signed in.
	 */
	public static boolean ifNotLogin(Context context) {
		return getUID(context).equals("");
	}

	/**
	 * "&uid=<uid>&token=<token>", to append to a request query.
	 */
	public static String getUserUrl(Context context) {
		// The values are appended without encoding, and with no user signed in this gives
		// "&uid=&token=".
		return "&uid=" + getUID(context) + "&token=" + getToken(context);
	}

	/**
	 * Stores uid, name and token of the server's HTP_USER object as the signed-in user.
	 */
	public static void initUserStoFromJSO(Context context, JSONObject user) {
		// Missing fields are stored as empty strings, so an answer without uid leaves ifNotLogin
		// reporting true.
		NStorage.setSP(context, "user.uid", user.optString("uid", ""));
		NStorage.setSP(context, "user.name", user.optString("name", ""));
		NStorage.setSP(context, "user.token", user.optString("token", ""));
	}

	public static void setWelcomeReadStat(Context context) {
		NStorage.setSP(context, "app_opt.welcome_read", "1");
	}

	/* ========== position ========== */

	public static String getLatitude(Context context) {
		return NStorage.getSP(context, "position.latitude");
	}

	public static String getLongitude(Context context) {
		return NStorage.getSP(context, "position.longitude");
	}

	/* ========== one-shot flags: cleared when read ========== */

	public static void setReloadFlag(Context context) {
		NStorage.setSP(context, "app_opt.reload", "1");
	}

	public static boolean getReloadFlag(Context context) {
		return readFlag(context, "app_opt.reload");
	}

	public static void setReloadFeedFlag(Context context) {
		NStorage.setSP(context, "app_opt.reload_feed", "1");
	}

	public static boolean getReloadFeedFlag(Context context) {
		return readFlag(context, "app_opt.reload_feed");
	}

	private static boolean readFlag(Context context, String key) {
		// Only the exact text "1" counts as set.
		boolean set = NStorage.getSP(context, key).equals("1");
		if (set) {
			// Clearing on read means two screens checking the same flag cannot both see it set.
			NStorage.setSP(context, key, "");
		}
		return set;
	}

	/* ========== update check ========== */

	/**
	 * The VeDate.getStringDateHourAsInt() value of the last update check, 0 when none.
	 */
	public static int getUpdateCheckTime(Context context) {
		// An unset or unreadable value reads as 0.
		return toInt(NStorage.getSP(context, "app_opt.update_check_time"));
	}

	public static void setUpdateCheckTime(Context context) {
		NStorage.setSP(context, "app_opt.update_check_time",
				String.valueOf(VeDate.getStringDateHourAsInt()));
	}

	public static void setTotalEncounters(Context context, String total) {
		NStorage.setSP(context, "app_opt.total_encounters", total);
	}

	/* ========== hi service options ========== */

	/**
	 * Index of the encounter service setting: 0 on, 1 off. Unset reads as 0.
	 */
	public static int getHiSrvStat(Context context) {
		return toInt(NStorage.getSP(context, "hi_opt.hisrv"));
	}

	public static int getHiSrvPrivacy(Context context) {
		return toInt(NStorage.getSP(context, "hi_opt.hiprivacy"));
	}

	/**
	 * Alert for new messages: 0 sound, 1 vibration, other values none.
	 */
	public static int getHiact(Context context) {
		return toInt(NStorage.getSP(context, "hi_opt.hiact"));
	}

	public static int getHiact2(Context context) {
		return toInt(NStorage.getSP(context, "hi_opt.hiact2"));
	}

	public static int getHiSrvStartStat(Context context) {
		return toInt(NStorage.getSP(context, "hi_opt.hisrv_start"));
	}

	public static void setHiSrvStartStat(Context context, String stat) {
		NStorage.setSP(context, "hi_opt.hisrv_start", stat);
	}

	/**
	 * 1 while PassingerSrv's run is in progress.
	 */
	public static int getHiSrvProStat(Context context) {
		return toInt(NStorage.getSP(context, "hi_opt.hisrv_pro"));
	}

	public static void setHiSrvProStat(Context context, String stat) {
		NStorage.setSP(context, "hi_opt.hisrv_pro", stat);
	}

	/* ========== search ========== */

	public static void setSearchTerm(Context context, String term) {
		NStorage.setSP(context, "search_opt.term", term);
	}

	/**
	 * The search term, URL-encoded for a request query.
	 */
	public static String getSearchTerm(Context context) {
		try {
			// Encoded as form data: a space becomes "+", and non-ASCII text becomes UTF-8 percent
			// escapes.
			return URLEncoder.encode(NStorage.getSP(context, "search_opt.term"), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			// Java always supports UTF-8, so this branch is not expected to run.
			return "";
		}
	}

	/**
	 * Province names from HTAppData.lb_province[].name of a m_get_province reply. With noLimit
	 * the list starts with the city_nolimit text, so a province's position is its pid.
	 */
	public static CharSequence[] getProvinceFromJSON(Context context, JSONObject result, boolean noLimit) {
		JSONArray data;
		try {
			data = result.getJSONObject("HTAppData").getJSONArray("lb_province");
		} catch (JSONException e) {
			// A reply without the list gives an empty array, leaving only the no-limit entry or
			// nothing.
			data = new JSONArray();
		}
		// With noLimit and two provinces the array holds three entries: index 0 is the no-limit
		// text, and 1 and 2 are the names.
		int offset = noLimit ? 1 : 0;
		CharSequence[] provinces = new CharSequence[data.length() + offset];
		if (noLimit) {
			provinces[0] = context.getString(R.string.city_nolimit);
		}
		for (int i = 0; i < data.length(); i++) {
			JSONObject province = data.optJSONObject(i);
			// Entries that are not objects become empty names, which keeps positions aligned with
			// the server list.
			provinces[i + offset] = province == null ? "" : province.optString("name", "");
		}
		return provinces;
	}

	/* ========== actions ========== */

	/**
	 * Opens the search filters.
	 */
	public static void searchAct(Context context) {
		Intent intent = new Intent(context, MSearchAct.class);
		// NEW_TASK lets callers pass a context that is not an Activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	/**
	 * Opens the list of people I follow.
	 */
	public static void focusAct(Context context) {
		// Clears the term before opening, as MMeAct's list buttons do.
		setSearchTerm(context, "");
		Intent intent = new Intent(context, MCFriendsAct.class);
		intent.putExtra("com.taldeza.hi.extra.CONTENT_URL2", "1");
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	/**
	 * Blocking has no server call; says so.
	 */
	public static void blockAct(Context context) {
		Toast.makeText(context, R.string.not_implement, Toast.LENGTH_SHORT).show();
	}

	/**
	 * A chat needs a person; from a screen without one it says so.
	 */
	public static void chatAct(Context context) {
		Toast.makeText(context, R.string.not_implement, Toast.LENGTH_SHORT).show();
	}

	private static int toInt(String value) {
		try {
			// Whitespace around the number is ignored, and any other text, including an empty one,
			// yields 0.
			return Integer.parseInt(value.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}
}
