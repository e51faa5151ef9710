/*
 * Supplies a shared base tab activity that builds the options menu, checks for app updates and
 * handles logout. The menu appears only when a user id is stored, and its items route to the
 * update check, the settings screen, a share chooser or logout. checkVersion stores the installed
 * version code in a static field, fetches update JSON and compares the two versions in the
 * response callback to pick a dialog. logOut blanks the stored user keys and clears TokenStore, so
 * checkIfLogin then reports false.
 */
package com.taldeza.base;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import com.android.R;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.taldeza.hi.ChkUpdateSrv;
import com.taldeza.hi.IPassingerSrv;
import com.taldeza.hi.MHomeAct;
import com.taldeza.hi.PassingerSrv;
import com.taldeza.hi.PassingerSrvAct;
import com.taldeza.util.NAction;
import com.taldeza.util.NRequest;
import com.taldeza.util.NStorage;
import com.taldeza.util.NUtil;
import com.taldeza.util.TokenStore;

import greendroid.app.GDTabActivity;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class _MBaseAct extends GDTabActivity {
	private IPassingerSrv passingerSrv;
	/**
	 * Static, so every subclass instance sees the versions from the most recent check, whichever
	 * activity ran it.
	 */
	public static int localVersion = 0;
	public static int serverVersion = 0;
	private static final String TAG = "_MBaseAct";

	public static final int DIALOG_EXIT = 1;
	/**
	 * Each id is Menu.FIRST plus a distinct offset from 0 to 12, so subclasses can add the
	 * remaining ids without clashing with the four items built here.
	 */
	protected static final int OPTIONS_MENU_ID_SHARE = Menu.FIRST + 2;
	protected static final int OPTIONS_MENU_ID_UPDATE = Menu.FIRST;
	protected static final int OPTIONS_MENU_ID_PREFERENCES = Menu.FIRST + 1;
	protected static final int OPTIONS_MENU_ID_EXIT = Menu.FIRST + 12;

	protected static final int OPTIONS_MENU_ID_TWEETS = Menu.FIRST + 6;
	protected static final int OPTIONS_MENU_ID_REPLIES = Menu.FIRST + 4;
	protected static final int OPTIONS_MENU_ID_DM = Menu.FIRST + 5;
	protected static final int OPTIONS_MENU_ID_SEARCH = Menu.FIRST + 3;

	protected static final int OPTIONS_MENU_ID_FOLLOW = Menu.FIRST + 8;
	protected static final int OPTIONS_MENU_ID_UNFOLLOW = Menu.FIRST + 9;
	protected static final int OPTIONS_MENU_ID_TOGGLE_REPLIES = Menu.FIRST + 7;

	protected static final int OPTIONS_MENU_ID_IMAGE_CAPTURE = Menu.FIRST + 10;
	protected static final int OPTIONS_MENU_ID_PHOTO_LIBRARY = Menu.FIRST + 11;

	/**
	 * Returns true so the menu is shown, but it is empty while the stored UID is an empty string,
	 * as it is after logOut.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		String uid = NAction.getUID(getApplicationContext());
		if (!uid.equals("")) {
			menu.add(Menu.NONE, OPTIONS_MENU_ID_PREFERENCES, Menu.NONE,
					R.string.omenu_private_settings).setIcon(
					android.R.drawable.ic_menu_preferences);
			menu.add(Menu.NONE, OPTIONS_MENU_ID_UPDATE, Menu.NONE,
					R.string.omenu_update).setIcon(
					android.R.drawable.ic_menu_revert);
			
			menu.add(Menu.NONE, OPTIONS_MENU_ID_SHARE, Menu.NONE,
					R.string.omenu_share).setIcon(
					android.R.drawable.ic_menu_info_details);
			menu.add(Menu.NONE, OPTIONS_MENU_ID_EXIT, Menu.NONE,
					R.string.omenu_exit).setIcon(
					android.R.drawable.ic_menu_close_clear_cancel);

		}
		return true;
	}
	
	/**
	 * The update item passes auto=false, so the user always gets a dialog or an error toast,
	 * including when already up to date.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		Intent intent;
		switch (item.getItemId()) {
		case OPTIONS_MENU_ID_UPDATE:
			checkVersion(getApplicationContext(), false);
			break;
		case OPTIONS_MENU_ID_EXIT:
			// Stored credentials are cleared before the home activity is started, so that screen
			// opens in the logged-out state.
			logOut(getApplicationContext());
			 intent = new Intent(this,MHomeAct.class);
			startActivity(intent);
			break;
		case OPTIONS_MENU_ID_PREFERENCES:
			 intent = new Intent(this,PassingerSrvAct.class);
				startActivity(intent);
			break;
		// ACTION_SEND with text/plain behind a chooser lets any app that accepts shared text
		// receive the string.
		case OPTIONS_MENU_ID_SHARE:
			 intent = new Intent(android.content.Intent.ACTION_SEND);
			  intent.setType("text/plain");
			 intent.putExtra(Intent.EXTRA_TEXT, getString(R.string.using_passingers));
			startActivity(Intent.createChooser(intent, "Share"));
			break;
	  default:
		  // Any item id not handled here, including ones a subclass adds without overriding, is
		  // shown in a short toast.
		  Toast.makeText(getApplicationContext(), "item id:"+item.getItemId(), Toast.LENGTH_SHORT).show();;	  
		}

		return false;
	}


	// 更新
	public void alertNoUpdateDialog(String desc) {
		// Both buttons only close the dialog; desc is shown below the fixed not-found message.
		AlertDialog.Builder alert = new AlertDialog.Builder(this);
		alert.setTitle(getString(R.string.up_soft))
				.setMessage(getString(R.string.up_soft_state_no_found) + "\n" + desc)
				.setPositiveButton(getString(R.string.promote_ok),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {

							}
						})
				.setNegativeButton(getString(R.string.promote_cancel),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						});
		alert.create().show();
	}


	// 更新
	public void alertUpdateDialog(String desc, final String updatelink) {
		AlertDialog.Builder alert = new AlertDialog.Builder(this);
		alert.setTitle(getString(R.string.up_soft))
				.setMessage(getString(R.string.up_soft_state_found) + "\n" + desc)
				.setPositiveButton(getString(R.string.up_soft_up),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								Intent updateIntent = new Intent(
										getApplicationContext(),
										ChkUpdateSrv.class);
								// The first extra is the integer resource id of app_name, not the
								// resolved string, while the second carries the link from the
								// server response.
								updateIntent
										.putExtra(
												"com.taldeza.hi.extra.CONTENT_URL1",
												R.string.app_name);
								updateIntent.putExtra(
										"com.taldeza.hi.extra.CONTENT_URL2",
										updatelink);
								startService(updateIntent);

							}
						})
				.setNegativeButton(getString(R.string.promote_cancel),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						});
		alert.create().show();
	}

	/*
	 * 检查版本号是否大于当前版本号
	 */

	public void checkVersion(final Context context, final boolean auto) {

		// Read before the request starts, so the callback compares against this activity's
		// installed version code.
		localVersion = NUtil.getVersinoCode(context);

		// A system property can override the endpoint, and the user query built by NAction is
		// appended directly.
		String url = System.getProperty("passinger.update", "https://update.example/update.php?");
		
		
		NRequest.get2(url + NAction.getUserUrl(getApplicationContext()),
				null, new JsonHttpResponseHandler() {
					@Override
					public void onSuccess(JSONObject response) {

						// The check time is recorded only when a response arrives, even if its
						// JSON later fails to parse; a network failure leaves it unchanged.
						NAction.setUpdateCheckTime(context);
						try {
							JSONObject obj = response
									.getJSONObject("tongxuenihao");
							serverVersion = obj.getInt("ver");
							String versionTitle = obj.getString("verName");
							String versionDesc = obj.getString("verDesc");
							String versionLink = obj.getString("link");

							Log.d(TAG, "serverVersion:" + serverVersion
									+ "-versionTitle:" + versionTitle
									+ "-versionDesc:" + versionDesc
									+ "-versionLink:" + versionLink);

							// Example: local 5 and server 7 show the update dialog; with server 5,
							// a manual check shows the no-update dialog and an automatic one stays
							// silent.
							if (localVersion < serverVersion) {
								alertUpdateDialog(
										getString(R.string.up_soft_state_title)
												+ versionTitle + ","
												+ versionDesc, versionLink);
							} else {
								// only a manual check reports that no update was found
								if (!auto)
									alertNoUpdateDialog(versionTitle);
							}
						} catch (JSONException e1) {
							e1.printStackTrace();
							// Parse errors, such as a missing field, are shown only on manual
							// checks; automatic checks just log the stack trace.
							if (!auto)
								Toast.makeText(context, getString(R.string.form_exception) + e1.getMessage(), Toast.LENGTH_SHORT).show();
						}
					};

					// Network failures show nothing, in both manual and automatic checks.
					@Override
					public void onFailure(Throwable e) {
					};
				});

	}

	public void startPassingerSrv(Context context) {
		// The service is matched by its class-name string, so that string must track the class; a
		// running service is not started twice.
		if (!NUtil.isRunning(context, "com.taldeza.hi.PassingerSrv")) {
			Log.d(TAG, "startPassingerSrv");
			Intent intent = new Intent(context, PassingerSrv.class);
			startService(intent);
		}
	}

	/*
	 * 检查用户是否退出状态
	 */

	public boolean checkIfLogin(Context context) {
		String uid;
		// Login state is only whether user.uid is non-empty, the key that logOut blanks.
		uid =  NStorage.getSP(context, "user.uid");
		if (uid.equals("")) return false;		
		return true;
	}

	/*
	 * 退出帐号
	 */

	public void logOut(Context context) {
		Log.d(TAG, "Log out");
		NStorage.setSP(context, "user.name", "");
		NStorage.setSP(context, "user.token", "");
		NStorage.setSP(context, "user.uid", "");
		// Blanking the welcome flag as well means that state is reset on the next login.
		NStorage.setSP(context, "app_opt.welcome_read", "");

		TokenStore.clear(this);
	}

}
