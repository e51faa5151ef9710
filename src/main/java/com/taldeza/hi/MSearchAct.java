/*
 * Lets the user set search filters for hi level, sex, age, university, common friends and city.
 * Each filter is restored from a shared-preference key under "search_opt." on start and written
 * back as soon as a choice is made. List filters store the chosen index as a string, while
 * university, friends and city store the text that is shown. City is picked in two steps: a
 * province request fills one dialog, and the chosen province's position drives a second request
 * for its cities. onSearch only signals the caller to reload, because every filter is already
 * saved.
 */
package com.taldeza.hi;

import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.taldeza.base._EBaseAct;
import com.taldeza.util.NAction;
import com.taldeza.util.NRequest;
import com.taldeza.util.NStorage;
import com.taldeza.util.NUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MSearchAct extends _EBaseAct {

	private static final String TAG = "MSearchAct";
	
	/**
	 * Declared but not read or written anywhere in this class.
	 */
	private int promptType;

	TextView hiOpt; // HI点选项
	TextView sexOpt; // 性别选项
	TextView ageOpt; // 年龄选项
	
	TextView univercityOpt; // 大学选项
	TextView cfriendsOpt; // 共同好友
	
	TextView cityOpt; // 所在城市选项
	
	String[] hiList; // hi点 列表
	String[] sexList; // 性别列表
	String[] ageList; // 年龄列表

	/**
	 * Set once in _initParam from the stored index and returned by gethiAt; the choice callbacks
	 * write storage but leave these fields unchanged.
	 */
	int hiAt; // 选中的hi点
	int sexAt; // 选中的性别
	int ageAt; // 选中的年龄
	
	/**
	 * Index stored under "search_opt.univercity_at", where 0 stands for no university limit.
	 */
	int univercityAt;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setActionBarContentView(R.layout.m_search);

		_initParam();
	}

	@Override
	public void _initParam() {
		setActionBarContentView(R.layout.m_search);

		// ========== HI ========== start
		hiOpt = (TextView) findViewById(R.id.user_hi);
		hiList = getResources().getStringArray(R.array.select_hi_opt);
		// An empty stored value means nothing was chosen yet, so index 0 is used; otherwise the
		// value must parse as an int inside the array, e.g. "2" shows hiList[2].
		String hiItemSelected = NStorage.getSP(getApplicationContext(), "search_opt.hi");
		if (hiItemSelected.equals("")) {
			hiAt = 0;
		} else {
			hiAt = Integer.parseInt(hiItemSelected);
		}
		hiOpt.setText(hiList[hiAt]);
		// ========== HI ========== end

		// ========== 大学 ========== start
		univercityOpt = (TextView) findViewById(R.id.user_university);
		String univercitySelected = NStorage.getSP(getApplicationContext(), "search_opt.univercity");
		// University keeps its display text, and an empty value falls back to the no-limit label.
		if (!univercitySelected.equals("")) {
			univercityOpt.setText(univercitySelected);
		} else {
			univercityOpt.setText(getString(R.string.univercity_nolimit));
		}
		String univercityAtSelected = NStorage.getSP(getApplicationContext(), "search_opt.univercity_at");
		if (univercityAtSelected.equals("")) {
			univercityAt = 0;
		} else {
			univercityAt = Integer.parseInt(univercityAtSelected);
		}
		// ========== 大学 ========== end
		
		// ========== 性别 ========== start
		sexOpt = (TextView) findViewById(R.id.user_sex);
		// Sex uses a search-specific array, so stored indexes refer to that array's order.
		sexList = getResources().getStringArray(R.array.select_sex_opt_search);
		String sexSelected = NStorage.getSP(getApplicationContext(), "search_opt.sex");
		if (sexSelected.equals("")) {
			sexAt = 0;
		} else {
			sexAt = Integer.parseInt(sexSelected);
		}
		Log.d(TAG, "sexSelected:" + sexAt);
		sexOpt.setText(sexList[sexAt]);
		// ========== 性别 ========== end

		// ========== 年龄 ========== start
		ageOpt = (TextView) findViewById(R.id.user_age);
		ageList = getResources().getStringArray(R.array.select_age_opt);
		String ageSelected = NStorage.getSP(getApplicationContext(), "search_opt.age");
		if (ageSelected.equals("")) {
			ageAt = 0;
		} else {
			ageAt = Integer.parseInt(ageSelected);
		}
		ageOpt.setText(ageList[ageAt]);
		// ========== 年龄 ========== end
		
		// ========== 好友 ========== start
		cfriendsOpt = (TextView) findViewById(R.id.user_cfriends);
		// Common friends are kept as one comma-separated string of names and shown as-is.
		String friendsSelected = NStorage.getSP(getApplicationContext(), "search_opt.cfriends");
		if (!friendsSelected.equals("")) {
			cfriendsOpt.setText(friendsSelected);
		} else {
			cfriendsOpt.setText(R.string.relation_nolimit);
		}
		// ========== 好友 ========== end
	
		// ========== 城市 ========== start
		cityOpt = (TextView) findViewById(R.id.user_city);
		// City is stored as "province city" text, with empty meaning no limit.
		String citySelected = NStorage.getSP(getApplicationContext(), "search_opt.city");
		if (!citySelected.equals("")) {
			cityOpt.setText(citySelected);
		} else {
			cityOpt.setText(R.string.city_nolimit);
		}
		// ========== 城市 ========== end
	}

	// ========== 所在城市
	public void showCityOpt(View v) {
		// Query parameters are built by hand, and NAction.getUserUrl appends the user-specific
		// part.
		String url = "appid=location&modeid=m_get_province&datatype=json"
						+ NAction.getUserUrl(getApplicationContext());
		NRequest.get(url, null, new  JsonHttpResponseHandler() {
			@Override
			public void onSuccess(JSONObject result) {
				// The JSON province list becomes the dialog items; its position 0 is handled below
				// as no limit.
				CharSequence[] provinceC = NAction.getProvinceFromJSON(getApplicationContext(), result, true);
				_showCityProvince(provinceC);
			}
			@Override
			public void onFailure(Throwable error) {
				Toast.makeText(getApplicationContext(), getString(R.string.form_exception) + error.getMessage(), Toast.LENGTH_SHORT).show();
			}
		});
	}
	// 显示城市列表
	public void _showCityProvince(final CharSequence[] provinceC) {
		this.setSingleChoiceDialogParam(
			R.drawable.alert_dialog_icon,
			R.string.city_opt,
			provinceC,
			new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					// Any other position is passed as the province id, e.g. choosing position 3
					// requests cities with pid=3.
					if (which != 0) {
						_showCity(which, (String) provinceC[which]);
					} else {
						cityOpt.setText(R.string.city_nolimit);
						NStorage.setSP(getApplicationContext(), "search_opt.city", "");
					}
				}
			},
			// 按下 确定按钮
			new DialogInterface.OnClickListener() {
				// The confirm button clears the city filter rather than keeping a province.
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					cityOpt.setText(R.string.city_nolimit);
					NStorage.setSP(getApplicationContext(), "search_opt.city", "");
				}
			},
			// 按下 取消按钮
			new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
				}
			}
		);
		// The dialog parameters must be set before this call.
		showDialog(6001);
	}
	// 根据省选择城市
	public void _showCity(final int pid, final String provinceName) {
		String url = "appid=location&modeid=m_get_city&datatype=json&pid=" + pid
						+ NAction.getUserUrl(getApplicationContext());
		NRequest.get(url, null, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(JSONObject result) {
				try {
					// Reads the city names from HTAppData.lb_city in server order.
					JSONArray data = result.getJSONObject("HTAppData").getJSONArray("lb_city");
					CharSequence[] cityC = new CharSequence[data.length()];
					for (int i = 0; i < data.length(); i++) {
						String cname = data.getJSONObject(i).getString("name");
						cityC[i] = cname;
					}
					
					// A final copy is needed because the anonymous listeners below read it after
					// this method returns.
					final CharSequence[] cityF = cityC.clone();
					final TextView userCity = (TextView) findViewById(R.id.user_city);
					
					setSingleChoiceDialogParam(
						R.drawable.alert_dialog_icon,
						R.string.city_opt_1,
						cityC,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
			
								Log.d(TAG, "city:" + which);
								
								// For province "A" and city "B" the stored and shown value is "A
								// B".
								String city = provinceName + " " + (String) cityF[which];
								userCity.setText(city);
								NStorage.setSP(getApplicationContext(), "search_opt.city", city);
								
							}
						},
						// 按下 确定按钮
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// Confirm without a pick takes the first city of the list.
								String city = provinceName + " " + (String) cityF[0];
								userCity.setText(city);
								NStorage.setSP(getApplicationContext(), "search_opt.city", city);
							}
						},
						// 按下 取消按钮
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
							}
						}
					);
					// The id differs per province, e.g. pid 3 gives 6013.
					showDialog(6010 + pid);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			@Override
			public void onFailure(Throwable error) {
				// Network or server failure shows the error message in a short toast.
				Toast.makeText(getApplicationContext(), getString(R.string.form_exception) + error.getMessage(), Toast.LENGTH_SHORT).show();
			}
		});
	}
	
	// ========== 搜索事件 - 开始 ========== start
	@Override
	public void onSearch(View v) {
		// Nothing is passed back; the caller sees RESULT_OK and the reload flag and reads the
		// filters from storage.
		setResult(RESULT_OK);
		NAction.setReloadFlag(getApplicationContext());
		finish();	
	}
	// ========== 搜索事件 - 结束 ========== end

	// ========== 年龄选项
	@Override
	public void showAgecb(DialogInterface dialog, int which) {
		String sAge = ageList[which];
		ageOpt.setText(sAge);
		// The index is stored as text so _initParam can parse it back with Integer.parseInt.
		NStorage.setSP(getApplicationContext(), "search_opt.age", String.valueOf(which));
	}
	// ========== 年龄选项
	
	// ========== 性别选项
	@Override
	public void showSexcb(DialogInterface dialog, int which) {
		String sSex = sexList[which];
		sexOpt.setText(sSex);
		
		Log.d(TAG, "sex:" + which);
		
		NStorage.setSP(getApplicationContext(), "search_opt.sex", String.valueOf(which));
	}
	// ========== 性别选项

	// ========== HI点选项
	@Override
	public void showHiOptcb(DialogInterface dialog, int which) {
		Log.d(TAG, "click:" + which);

		hiOpt.setText(hiList[which]);
		NStorage.setSP(getApplicationContext(), "search_opt.hi", String.valueOf(which));
	}
	// ========== HI点选项
	
	// ========== 更新共同好友
	@Override
	public void showCFriendOptcb(DialogInterface dialog, int which, boolean isChecked, CharSequence[] friendsF) {
		// Current list, trimmed so a stored blank counts as empty.
		String myFriendsSelected = NStorage.getSP(getApplicationContext(), "search_opt.cfriends").trim();
		String myFriendsSelectedNew = "";
		// Splitting "" yields one empty element, which is why the empty case is checked separately
		// before appending.
		String[] myFriendsSelecteds = myFriendsSelected.split(",");
		String friendSelected = (String) friendsF[which];
		if (isChecked) {
			if (!NUtil.in_array(myFriendsSelecteds, friendSelected)) {
				Log.d(TAG, "myFriendsSelected:" + myFriendsSelected);
				if (myFriendsSelected.equals("")) {
					myFriendsSelectedNew = friendSelected;
				} else {
					// Appends to the end, e.g. "a,b" plus "c" becomes "a,b,c"; a name already
					// present is not added twice.
					myFriendsSelectedNew = myFriendsSelected + "," + friendSelected;
				}
				cfriendsOpt.setText(myFriendsSelectedNew);
				NStorage.setSP(getApplicationContext(), "search_opt.cfriends", myFriendsSelectedNew);
			}
		} else {
			if (NUtil.in_array(myFriendsSelecteds, friendSelected)) {
				// Every matching entry is set to null before NUtil.implode joins the array with
				// commas.
				for (int i = 0; i < myFriendsSelecteds.length; i++) {
					if (myFriendsSelecteds[i].equals(friendSelected)) {
						myFriendsSelecteds[i] = null;
					}
				}
				myFriendsSelectedNew = NUtil.implode(myFriendsSelecteds, ",");
				cfriendsOpt.setText(myFriendsSelectedNew);
				NStorage.setSP(getApplicationContext(), "search_opt.cfriends", myFriendsSelectedNew);
			}
		}
		// A new list that is empty shows the no-limit label instead of blank text.
		if (myFriendsSelectedNew.equals("")) {
			cfriendsOpt.setText(R.string.relation_nolimit);
		}
	}
	// ========== 更新共同好友
	
	// ========== 更新大学
	@Override
	public void showUniversityOptcb(DialogInterface dialog, int which, final CharSequence[] univercityF) {
		String univercitySelected = (String) univercityF[which];
		// Position 0 is the no-limit entry: storage is cleared and the index reset to "0", while
		// the label still shows that entry's text.
		if (which != 0) {
			NStorage.setSP(getApplicationContext(), "search_opt.univercity", univercitySelected);
			NStorage.setSP(getApplicationContext(), "search_opt.univercity_at", String.valueOf(which));
		} else {
			NStorage.setSP(getApplicationContext(), "search_opt.univercity", "");
			NStorage.setSP(getApplicationContext(), "search_opt.univercity_at", "0");
		}
		univercityOpt.setText(univercitySelected);
	}
	
	/**
	 * These getters return the indexes loaded in _initParam.
	 */
	@Override
	public int getUnivercityAt() {
		return univercityAt;
	}
	
	@Override
	public int gethiAt() {
		return hiAt;
	}

	@Override
	public int getsexAt() {
		return sexAt;
	}

	@Override
	public int getageAt() {
		return ageAt;
	}

	@Override
	public String getCFOptFlag() {
		// Storage key under which the comma-separated common-friends list is kept.
		return "search_opt.cfriends";
	}

}
