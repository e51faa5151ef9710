/*
 * Base activity for search-filter screens. Each show*Opt method is used as a view click handler:
 * it builds a choice dialog through the inherited setSingleChoiceDialogParam or
 * setDialogParamMultiple, then opens it with showDialog under a fixed id (6001 greeting, 6002 sex,
 * 6003 university, 6004 age, 7001 friends). Subclasses get the chosen index through the abstract
 * *cb callbacks. The university and friend options first fetch a JSON list via NRequest.get with
 * NAction.getUserUrl parameters appended, and show the dialog only once the response arrives.
 */
package com.taldeza.base;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.android.R;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.taldeza.util.NAction;
import com.taldeza.util.NRequest;
import com.taldeza.util.NStorage;
import com.taldeza.util.NUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class _EBaseAct extends _FBaseAct {
        
	private static final String TAG = "MSearchAct";

	private int promptType;

	// 提示语
	String[] sexList = null;
	String[] hiList = null;
	String[] univercityList = null;
	String[] ageList = null;

	// 选择项
	int sexAt = 0;
	int hiAt = 0;
	int univercityAt = 0;
	int ageAt = 0;

	// 显示内容
	TextView sexOpt;

	TextView univercityOpt;

	TextView cfriendsOpt;

	TextView hiOpt;

	TextView cityOpt;

	TextView ageOpt;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// _initParam runs only after the parent onCreate has finished, so subclass setup can rely
		// on what the parent prepared.
		super.onCreate(savedInstanceState);// 先要调用父类

		// 初始化参数
		_initParam();

	}

	/**
	 * 条件指针
	 */
	public abstract int getsexAt();

	/**
	 * Each index getter supplies the item preselected when its dialog opens; it is passed as the
	 * checked position of the single-choice dialog.
	 */
	public abstract int gethiAt();

	/**
	 * For the university dialog, index 0 is the no-limit entry and 1 onward map to fetched
	 * universities.
	 */
	public abstract int getUnivercityAt();

	public abstract int getageAt();

	/**
	 * 初始化文字提示
	 */
	public abstract void _initParam();

	/**
	 * 点击打招呼选项
	 * 
	 * @param v
	 */
	public void showHiOpt(View v) {
		// Items come from the select_hi_opt array resource. Only the first listener acts: it
		// dismisses the dialog, then hands the chosen index to showHiOptcb. The other two
		// listeners do nothing. Parameters are set first and the dialog is opened afterwards.
		setSingleChoiceDialogParam(R.drawable.alert_dialog_icon,
				R.string.hi_opt, R.array.select_hi_opt, gethiAt(),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						showHiOptcb(dialog, which);
					}
				}, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
					}
				}, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
					}
				});
		showDialog(6001);

	}

	public abstract void showHiOptcb(DialogInterface dialog, int which);
	
	
	/**
	 * 点击大学
	 * 
	 * @param v
	 */
	public void showUniversityOpt(View v) {

		// The request is asynchronous, so this method returns before any dialog exists. A
		// JSONException in the response abandons the dialog with only a stack trace.
		NRequest.get("appid=user&modeid=m_my_univercity&datatype=json"
				+ NAction.getUserUrl(getApplicationContext()), null,
				new JsonHttpResponseHandler() {
					public void onSuccess(JSONObject result) {
						try {
							JSONArray htappData = result
									.getJSONObject("HTAppData").getJSONArray(
											"rr_member_universityinfo");
							// The array is one longer than the fetched list because slot 0 holds
							// the no-limit label, so entry i lands at i+1. For example, two
							// universities give three items, and which=2 means the second
							// university.
							final CharSequence[] univercityC = new CharSequence[htappData
									.length() + 1];
							univercityC[0] = getString(R.string.univercity_nolimit);
							for (int i = 0; i < htappData.length(); i++) {
								JSONObject univercity = htappData
										.getJSONObject(i);
								String unname = univercity.getString("name");
								univercity.getString("year");
								univercity.getString("department");

								univercityC[i + 1] = unname;
							}

							final CharSequence[] univercityF = univercityC
									.clone();

							setSingleChoiceDialogParam(
									R.drawable.alert_dialog_icon,
									R.string.university_opt_1, univercityC,
									getUnivercityAt(),
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int which) {
											dialog.dismiss();
											// which indexes univercityF, so 0 is the no-limit
											// choice rather than a fetched university.
											showUniversityOptcb(dialog, which, univercityF);
										}
									}, new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int which) {
										}
									}, new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int which) {
										}
									});
							showDialog(6003);

						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					// On a failed request the toast joins the form_exception text with the error
					// message, and no dialog is shown.
					public void onFailure(Throwable error) {
						Toast.makeText(
								getApplicationContext(),
								getString(R.string.form_exception)
										+ error.getMessage(),
								Toast.LENGTH_SHORT).show();
					}
				});
	}

	public abstract void showUniversityOptcb(DialogInterface dialog, int which,
			CharSequence[] univercity);

	/**
	 * 点击朋友
	 * 
	 * @param v
	 */
	public void showCFriendOpt(View v) {
		NRequest.get("appid=user&modeid=m_my_friends&datatype=json"
				+ NAction.getUserUrl(getApplicationContext()), null,
				new JsonHttpResponseHandler() {
					public void onSuccess(JSONObject result) {
						try {
							JSONObject htappData = result.getJSONObject(
									"HTAppUserData").getJSONObject("user");
							JSONArray users = htappData
									.getJSONArray("uc_members");

							// The stored value under the getCFOptFlag key is treated as
							// comma-separated friend names. For example, "Ann,Bo" preselects the
							// friends whose c_name is Ann or Bo.
							final String myFriendsSelected = NStorage
									.getSP(getApplicationContext(),
											getCFOptFlag()).trim();
							final String[] myFriendsSelectedArr = myFriendsSelected
									.split(",");

							final CharSequence[] friendsC = new CharSequence[users
									.length()];
							// friendsList runs parallel to friendsC by index and gives each item's
							// initial checked state.
							boolean[] friendsList = new boolean[users.length()];
							for (int i = 0; i < users.length(); i++) {
								JSONObject user = users.getJSONObject(i);
								JSONObject member = user
										.getJSONObject("up_member");
								user.getString("username");
								String cname = member.getString("c_name");
								member.getString("c_photo");
								member.getString("c_desciption");
								member.getInt("my_follow");
								member.getInt("follow_my");
								member.getInt("encounter");
								member.getInt("common_friends");

								// 已保存的选择中包含该好友时默认勾选
								friendsList[i] = NUtil.in_array(
										myFriendsSelectedArr, cname);
								friendsC[i] = cname;
							}

							final CharSequence[] friendsF = friendsC.clone();
							setDialogParamMultiple(R.drawable.alert_dialog_icon,
									R.string.friends_opt_1, friendsF,
									friendsList,
									new DialogInterface.OnMultiChoiceClickListener() {
										public void onClick(
												DialogInterface dialog,
												int which, boolean isChecked) {
											// Called on every checkbox toggle with the item index,
											// its new state and the labels. Nothing here dismisses
											// the dialog, so several friends can be toggled in one
											// session.
											showCFriendOptcb(dialog,which,isChecked ,friendsF);
										}

									}, new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int which) {
										}
									}, new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int which) {
										}
									});
							showDialog(7001);

						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					public void onFailure(Throwable error) {
						Toast.makeText(
								getApplicationContext(),
								getString(R.string.form_exception)
										+ error.getMessage(),
								Toast.LENGTH_SHORT).show();
					}
				});

	}
	public abstract void showCFriendOptcb(DialogInterface dialog,int which, boolean isChecked,final CharSequence[] friends);
	
	/**
	 * Key under which NStorage holds the saved friend selection read by showCFriendOpt.
	 */
	public abstract String getCFOptFlag();

	/**
	 * 点击性别
	 * 
	 * @param v
	 */
	public void showSexOpt(View v) {
		// Uses the search-specific select_sex_opt_search array. As with the other single-choice
		// dialogs, only the first listener dismisses the dialog and reports the index.
		setSingleChoiceDialogParam(R.drawable.alert_dialog_icon,
				R.string.sex_opt, R.array.select_sex_opt_search, getsexAt(),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						showSexcb(dialog, which);
					}
				}, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
					}
				}, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
					}
				});
		showDialog(6002);
	}

	public abstract void showSexcb(DialogInterface dialog, int which);

	/**
	 * 查询超找人
	 * 
	 * @param v
	 */
	public abstract void onSearch(View v);

	/**
	 * 年龄
	 */
	public void showAgeOpt(View v) {
		// The age dialog follows the same pattern with select_age_opt and id 6004.
		setSingleChoiceDialogParam(R.drawable.alert_dialog_icon,
				R.string.user_age_title, R.array.select_age_opt, getageAt(),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						showAgecb(dialog, which);
					}
				}, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
					}
				}, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
					}
				});
		showDialog(6004);
	}

	/**
	 * which is the index into select_age_opt as shown in the dialog.
	 */
	public abstract void showAgecb(DialogInterface dialog, int which);

}
