/*
 * Lets the signed-in user edit their profile, with one handler per field (photo, name, signature,
 * birthday, sex, homepage, city, universities) wired to views of the layout. Each handler opens a
 * dialog through the base activity's setters and showDialog, then applies the choice in two
 * places: it updates the on-screen view and posts the field through userProfileEdit. City and
 * university pickers chain requests and dialogs: a province list comes first, then that province's
 * cities or universities, then for universities a year/department prompt. Photo changes go through
 * onActivityResult, which may first run a crop step before uploading. moreDetail receives the
 * loaded member JSON and fills the views and the university list.
 */
package com.taldeza.hi;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.taldeza.base._UBaseAct;
import com.taldeza.item.GridBoxItem;
import com.taldeza.util.DateTimeHelper;
import com.taldeza.util.FileHelper;
import com.taldeza.util.NAction;
import com.taldeza.util.NMedia;
import com.taldeza.util.NRequest;
import com.taldeza.util.NUtil;
import com.taldeza.widget.AsyncImageView;

import greendroid.widget.ItemAdapter;
import greendroid.widget.item.Item;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UProfileEditAct extends _UBaseAct {

	/**
	 * Created on the first openWaitWindow call and reused after that; closeWaitWindow dismisses
	 * it.
	 */
	ProgressDialog waitingWindow;

	// profile image files
	protected String profileimageBasePath = null;
	/**
	 * Set once in onCreate. This is the file the album picker and the crop step write to, and the
	 * file that gets uploaded and decoded for the preview.
	 */
	protected String profileimagePath = null;

	/**
	 * Holds one GridBoxItem per university. Each item's tag is "name:year", and a delete request
	 * sends that tag.
	 */
	protected ListView univercityQueue;
	protected ItemAdapter adapter;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setActionBarContentView(R.layout.u_profile_edit);
		setTitle(getString(R.string.profile_edit_title) + "("
				+ NAction.getUserName(this.getApplicationContext()) + ")");
		// When this extra equals "2", the screen returns to its caller, and onNext finishes the
		// activity. For any other value, the submit button is relabelled and onNext moves on to
		// the welcome screen.
		String isFromMember = getIntent().getStringExtra(
				"com.taldeza.hi.extra.CONTENT_URL1");
		if (!isFromMember.equals("2")) {
			Button sb = (Button) findViewById(R.id.submit_button);
			sb.setText(R.string.form_profile_next);
		}

        // Passes the current user id to the base activity. The member data it delivers later
        // reaches moreDetail.
        String uid = NAction.getUID(getApplicationContext());
        super.initUser("user", uid);
		// If the users folder cannot be resolved, both paths fall back to fixed locations on
		// external storage, so the photo flow still has a target file.
		try {
			profileimagePath = FileHelper.getBasePath("users") + "/my_head.png";
			profileimageBasePath = FileHelper.getBasePath("users") + "/";
		} catch (IOException e) {
			profileimagePath = "/sdcard/hi_myicon.jpg";
			profileimageBasePath = "/sdcard/";
			e.printStackTrace();
		}

		mThumbnailView = (AsyncImageView) findViewById(R.id.profileimage);
		mThumbnailView.setDefaultImageResource(R.drawable.user_default_photo);

		// The adapter is created empty here. Rows are added later, in moreDetail and
		// _setUnivercityYear.
		synchronized (this) {
			univercityQueue = (ListView) findViewById(R.id.univercity_queue);
			univercityQueue.setDividerHeight(0);
			final List<Item> items = new ArrayList<Item>();
			adapter = new ItemAdapter(this, items);
			ensureLayout();
			univercityQueue.setAdapter(adapter);

			univercityQueue
					.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						public void onItemClick(
								@SuppressWarnings("rawtypes") final AdapterView<?> parent,
								View v, final int position, long id) {
							// Asks for confirmation first. Only the positive listener deletes the
							// row and the server entry; the negative listener does nothing.
							setTxtDialogParam(R.drawable.alert_dialog_icon,
									R.string.confirm_exit_univercity,
									getString(R.string.confirm_exit),
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int whichButton) {
											// Looks up the row again through the clicked ListView,
											// using the position captured at click time.
											GridBoxItem gridItem = (GridBoxItem) ((ListView) parent)
													.getAdapter().getItem(
															position);
											Log.d("UProfileEditAct",
													"onItemClick:"
															+ gridItem.getTag());
											adapter.remove(gridItem);
											adapter.notifyDataSetChanged();
											// Type 8 posts a delete using the "name:year" tag, so
											// it must match the key the server stored on add.
											userProfileEdit(8, gridItem
													.getTag().toString());
											// Recomputes the list height after the number of rows
											// changes.
											NUtil.setListViewHeightBasedOnChildren(univercityQueue);
										}
									},
									new DialogInterface.OnClickListener() {

										public void onClick(
												DialogInterface dialog,
												int whichButton) {
										}
									});
							showDialog(2001);
						}
					});
		}

        ExitApp.getInstance().addActivity(this);

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Portrait orientation is requested again on every resume, not only at creation.
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		Log.d("UProfileEditAct", "onResume");
	}

	public void showProfileCityMan(View v) {
		// The user's URL parameters are appended to the query, so the province lookup runs in the
		// context of the signed-in user.
		String sUrl = "appid=location&modeid=m_get_province&datatype=json"
				+ NAction.getUserUrl(getApplicationContext());
		NRequest.get(
				sUrl,
				null,
				new JsonHttpResponseHandler() {

					@Override
					public void onSuccess(JSONObject result) {
						CharSequence[] provinceC = NAction.getProvinceFromJSON(
								getApplicationContext(), result, false);
						_showCityProvince(provinceC);
					}

					@Override
					public void onFailure(Throwable error) {
						Toast.makeText(
								getApplicationContext(),
								getString(R.string.form_exception)
										+ error.getMessage(), Toast.LENGTH_SHORT)
								.show();
					}
				});
	}

	public void _showCityProvince(final CharSequence[] provinceC) {
		// Turns a province choice into a 1-based pid for _showCity. For example, the third entry
		// (which = 2) requests the cities of pid 3.
		setSingleChoiceDialogParam(R.drawable.alert_dialog_icon,
				R.string.city_opt, provinceC,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						_showCity(which + 1, (String) provinceC[which]);
					}
				}, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						// The second listener does not read a choice. It falls back to the first
						// province, with pid 1.
						_showCity(1, (String) provinceC[0]);
					}
				}, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
					}
				});
		showDialog(6001);
	}

	public void showProfileUniversityMan(View v) {
		String sUrl = "appid=location&modeid=m_get_province&datatype=json"
				+ NAction.getUserUrl(getApplicationContext());
		NRequest.get(
				sUrl,
				null,
				new JsonHttpResponseHandler() {

					@Override
					public void onSuccess(JSONObject result) {
						CharSequence[] provinceC = NAction.getProvinceFromJSON(
								getApplicationContext(), result, false);
						_showUnivercityProvince(provinceC);
					}

					@Override
					public void onFailure(Throwable error) {
						Toast.makeText(
								getApplicationContext(),
								getString(R.string.form_exception)
										+ error.getMessage(), Toast.LENGTH_SHORT)
								.show();
					}
				});
	}

	public void _showCity(final int pid, final String provinceName) {
		// Fetches the cities of the chosen province and shows them as a single-choice list. The
		// chosen city is saved as "province city".
		String sUrl = "appid=location&modeid=m_get_city&datatype=json" + "&pid="
				+ pid + NAction.getUserUrl(getApplicationContext());
		NRequest.get(sUrl, null, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(JSONObject result) {
				try {
					JSONArray htappData = result.getJSONObject("HTAppData")
							.getJSONArray("lb_city");
					// Builds the labels in the same order as lb_city, so the dialog index maps
					// straight back to a city name.
					CharSequence[] cityC = new CharSequence[htappData.length()];
					for (int i = 0; i < htappData.length(); i++) {
						String cname = htappData.getJSONObject(i).getString(
								"name");
						cityC[i] = cname;
					}
					final CharSequence[] cityF = cityC.clone();
					final TextView userCity = (TextView) findViewById(R.id.user_city);

					setSingleChoiceDialogParam(R.drawable.alert_dialog_icon,
							R.string.city_opt_1, cityC,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
									Log.d("UProfileEditAct", "city:" + which);
									// For example, if province "A" and city "B" are picked, the
									// view shows "A B" and the same string is posted as type 10.
									String city = provinceName + " "
											+ cityF[which];
									userCity.setText(city);
									userProfileEdit(10, city);
								}
							}, new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									String city = provinceName + " " + cityF[0];
									userCity.setText(city);
									userProfileEdit(10, city);
								}
							}, new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
								}
							});
					// Android's managed dialogs are built once per id. Adding pid gives each
					// province its own id, for example 6013 for pid 3, so a list built for one
					// province is not shown for another.
					showDialog(6010 + pid);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(Throwable error) {
				Toast.makeText(
						getApplicationContext(),
						getString(R.string.form_exception)
								+ error.getMessage(), Toast.LENGTH_SHORT)
						.show();
			}
		});
	}

	public void _showUnivercityProvince(final CharSequence[] provinceC) {
		setSingleChoiceDialogParam(R.drawable.alert_dialog_icon,
				R.string.university_opt, provinceC,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						// Works like the city path, but passes only the 1-based pid. The
						// university step does not need the province name.
						_showUnivercity(which + 1);
					}
				}, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						_showUnivercity(1);
					}
				}, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
					}
				});
		showDialog(6003);
	}

	public void _showUnivercity(final int pid) {
		// Fetches the universities of one province. A choice then goes to _showUnivercityYear,
		// which asks for the year and department.
		String sUrl = "appid=location&modeid=m_get_univercity&datatype=json"
				+ "&pid=" + pid + NAction.getUserUrl(getApplicationContext());
		NRequest.get(sUrl, null, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(JSONObject result) {
				try {
					JSONArray htappData = result.getJSONObject("HTAppData")
							.getJSONArray("lb_univercity");
					CharSequence[] univercityC = new CharSequence[htappData
							.length()];
					for (int i = 0; i < htappData.length(); i++) {
						String unname = htappData.getJSONObject(i).getString(
								"name");
						univercityC[i] = unname;
					}
					final CharSequence[] univercityF = univercityC.clone();

					setSingleChoiceDialogParam(R.drawable.alert_dialog_icon,
							R.string.university_opt_1, univercityC,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {

									// The list dialog is passed along, not dismissed here.
									// _showUnivercityYear closes it only after the prompt is
									// confirmed.
									_showUnivercityYear(dialog, which,
											univercityF);
								}
							}, new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									_showUnivercityYear(dialog, 0, univercityF);
								}
							}, new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
								}
							});
					// Same per-province id scheme as the cities, for example 6302 for pid 2.
					showDialog(6300 + pid);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(Throwable error) {
				Toast.makeText(
						getApplicationContext(),
						getString(R.string.form_exception)
								+ error.getMessage(), Toast.LENGTH_SHORT)
						.show();
			}
		});
	}

	/**
	 * Shows a two-field prompt for the university at index `which`. The captured list dialog stays
	 * open until the prompt's positive button is pressed.
	 */
	public void _showUnivercityYear(final DialogInterface dialog, int which,
			final CharSequence[] univercityF) {
		final String univercitySelected = (String) univercityF[which];
		setTxtDialogParam(R.drawable.alert_dialog_icon,
				R.string.university_opt_2,
				getString(R.string.univercity_year), getString(R.string.univercity_department),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog1, int whichButton) {
						// closes the university list dialog, reads the prompt one
						dialog.dismiss();
						_setUnivercityYear(dialog1, whichButton,
								univercitySelected);
					}
				}, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog1, int whichButton) {
					}
				});
		showDialog(11001);
	}

	/**
	 * Reads year and department from the prompt's two fields, adds a row to the list and posts the
	 * addition. For example, university "U", department "Math", year "2008" shows as "U Math 2008"
	 * plus the year suffix, gets the tag "U:2008", and is posted as "U:2008:Math".
	 */
	public void _setUnivercityYear(DialogInterface dialog, int whichButton,
			String univercitySelected) {
		final TextView univercityDesc = (TextView) findViewById(R.id.user_university);
		AlertDialog ad = (AlertDialog) dialog;
		EditText t1 = (EditText) ad.findViewById(R.id.editText_prompt1);
		EditText t2 = (EditText) ad.findViewById(R.id.editText_prompt2);
		String year = t1.getText().toString();
		String department = t2.getText().toString();
		String univercityShow = univercitySelected + " " + department + " "
				+ year;

		// Clears the "no university" placeholder that moreDetail sets when the member has none, so
		// the placeholder is not shown next to the new row.
		if (univercityDesc.getText().equals(
				getString(R.string.no_university_edit)))
			univercityDesc.setText("");

		// add item
		GridBoxItem gi = new GridBoxItem(univercityShow
				+ getString(R.string.university_year_desc),
				R.drawable.icon_logout);
		// The tag leaves out the department, so the delete request (type 8) identifies an entry by
		// name and year only.
		gi.setTag(univercitySelected.toString() + ":" + year);
		adapter.add(gi);
		adapter.notifyDataSetChanged();
		NUtil.setListViewHeightBasedOnChildren(univercityQueue);

		// The row is added before the request is sent, so it stays on screen even if the server
		// rejects the addition.
		userProfileEdit(7, univercitySelected + ":" + year
				+ ":" + department);

	}

	public void showProfileBlogMan(View v) {
		final TextView url = (TextView) findViewById(R.id.user_url);
		String urlTxt = url.getText().toString();

		// The prompt is prefilled with the current URL text. Dialog id 8001 is separate from the
		// signature (8002) and name (8003) prompts.
		setTxtDialogParam(R.drawable.alert_dialog_icon,
				R.string.user_url_title, urlTxt,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						AlertDialog ad = (AlertDialog) dialog;
						EditText t = (EditText) ad
								.findViewById(R.id.editText_prompt);
						String content = t.getText().toString();
						userProfileEdit(5, content);

						// The view is updated right after the request starts. It does not wait for
						// the server's reply.
						url.setText(content);
					}
				}, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
					}
				});
		showDialog(8000 + 1);

	}

	public void showProfileBirthdayMan(View v) {
		final TextView birth = (TextView) findViewById(R.id.user_birthday);
		// Reads a "year-month-day" string from the view. For example, "1990-7-15" gives y=1990,
		// m=6 (the picker uses 0-based months) and d=15. Any other number of parts keeps the
		// defaults 1985, 0, 0.
		String[] bs = birth.getText().toString().split("-");
		int y = 1985, m = 0, d = 0;
		if (bs.length == 3) {
			y = Integer.parseInt(bs[0]);
			if (y == 0)
				y = 1985;
			m = Integer.parseInt(bs[1]);
			// A stored month of 0 stays 0 and is not turned into -1.
			if (m > 0)
				m = m - 1;
			d = Integer.parseInt(bs[2]);
		}
		Log.d("UProfileEditAct", "ymd:" + y + "-" + m + "-" + d);

		setDateDialogParam(R.drawable.alert_dialog_icon,
				R.string.setting_profile_birthday, y, m, d,
				new DatePickerDialog.OnDateSetListener() {

					public void onDateSet(DatePicker view, int year,
							int monthOfYear, int dayOfMonth) {
						// Adds 1 back to the 0-based month and does not zero-pad. Picking 5 July
						// 1990 gives "1990-7-5".
						String val = year + "-" + (monthOfYear + 1) + "-"
								+ dayOfMonth;
						Log.d("UProfileEditAct", "birth:" + val);
						userProfileEdit(4, val);
						birth.setText(val);

					}
				}, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
					}
				}, new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int whichButton) {
					}
				});
		showDialog(10000 + 1);
	}

	public void showProfileSexMan(View v) {
		final TextView sex = (TextView) findViewById(R.id.user_sex);
		String sexS = sex.getText().toString();

		// Preselects the entry whose label matches the current text. If nothing matches, entry 0
		// stays selected.
		int sexAt = 0;
		String[] sexes = getResources().getStringArray(R.array.select_sex_opt);
		for (int i = 0; i < sexes.length; i++)
			if (sexes[i].equals(sexS)) {
				sexAt = i;
			}

		setSingleChoiceDialogParam(R.drawable.alert_dialog_icon,
				R.string.sex_opt, R.array.select_sex_opt, sexAt,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						// The server receives the index as a string, for example "1", not the
						// label. moreDetail turns that index back into a label.
						userProfileEdit(6, String.valueOf(which));

						String[] sexes = getResources().getStringArray(
								R.array.select_sex_opt);
						String sSex = sexes[which];
						sex.setText(sSex);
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

	public void showProfileSignMan(View v) {
		final TextView sign = (TextView) findViewById(R.id.user_sign);
		String signTxt = sign.getText().toString();
		Log.d("UProfileEditAct", "sign:" + signTxt);

		setTxtDialogParam(R.drawable.alert_dialog_icon,
				R.string.setting_profile_sign, signTxt,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						AlertDialog ad = (AlertDialog) dialog;
						EditText t = (EditText) ad
								.findViewById(R.id.editText_prompt);
						String content = t.getText().toString();
						userProfileEdit(2, content);
						sign.setText(content);
					}
				}, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
					}
				});
		showDialog(8000 + 2);

	}

	public void showProfileNameMan(View v) {
		final TextView name = (TextView) findViewById(R.id.user_name);
		String nameTxt = name.getText().toString();

		setTxtDialogParam(R.drawable.alert_dialog_icon,
				R.string.setting_profile_name, nameTxt,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						AlertDialog ad = (AlertDialog) dialog;
						EditText t = (EditText) ad
								.findViewById(R.id.editText_prompt);
						String content = t.getText().toString();
						userProfileEdit(9, content);
						name.setText(content);
					}
				}, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
					}
				});
		showDialog(8000 + 3);

	}

	/**
	 * Request codes for startActivityForResult. The camera result leads to a crop, which comes
	 * back as CASE_PICKED.
	 */
	static final int CASE_PHOTO_LIB = 0, CASE_CAMERA = 1, CASE_CORP = 3,
			CASE_PICKED = 4;

	/**
	 * Handles results from the album, camera and crop activities. Only a RESULT_OK with a non-null
	 * image view is processed.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		ImageView imageView = (ImageView) findViewById(R.id.profileimage);

		if (resultCode == RESULT_OK) {
			Log.i("UProfileEditAct", "onActivityResult OK:" + resultCode + "-"
					+ "requestCode:" + requestCode);
			if (imageView != null) {
				Bitmap bitmap;
				switch (requestCode) {
				case CASE_PHOTO_LIB:
				// In these cases the new image is expected to already be in profileimagePath. It
				// is decoded for the preview and then uploaded below.
				case CASE_CORP:
				case CASE_PICKED:
					bitmap = BitmapFactory.decodeFile(profileimagePath);
					imageView.setImageBitmap(bitmap);
					imageView.refreshDrawableState();
					break;
				case CASE_CAMERA:
					// A camera shot is not uploaded directly. It is cropped from the timestamped
					// file into profileimagePath, and the upload happens when that crop returns as
					// CASE_PICKED.
					doCropPhoto(profileimagePath2);
					return;
				}
				// This assigns the field. userProfileEdit uses its own parameter, which has the
				// same name.
				promptType = 3;
				userProfileEdit(3, profileimagePath);
				Log.i("UProfileEditAct", "userProfileEdit:" + profileimagePath);
			}
		} else {
			Log.i("UProfileEditAct", "onActivityResult NO OK:" + resultCode);
		}
	}

	/**
	 * Static, so the path of the last camera shot is kept across instances of this activity in the
	 * same process.
	 */
	static String profileimagePath2 = null;

	/**
	 * The parameter hides the static field of the same name. Any failure while building or
	 * starting the crop intent shows a toast instead of crashing.
	 */
	protected void doCropPhoto(String profileimagePath2) {
		try {
			Log.d("UProfileEditAct", "doCropPhoto p2:" + profileimagePath2);
			File f1 = new File(profileimagePath2);
			File f2 = new File(profileimagePath);
			Intent intent = NMedia.getCropImageIntent(Uri.fromFile(f1),
					Uri.fromFile(f2));
			startActivityForResult(intent, CASE_PICKED);
		} catch (Exception e) {
			Toast.makeText(this, R.string.crop_photo_failed, Toast.LENGTH_LONG)
					.show();
		}
	}

	public void onNext(View v) {
		String isFromMember = getIntent().getStringExtra(
				"com.taldeza.hi.extra.CONTENT_URL1");
		// "2" finishes the activity and sets the reload flag. Any other value opens the welcome
		// screen, and FLAG_ACTIVITY_CLEAR_TOP removes the activities above it if it is already in
		// the stack.
		if (isFromMember.equals("2")) {
			NAction.setReloadFlag(getApplicationContext());
			finish();
		} else {
			Intent intent = new Intent(this, OWelcomeAct.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
		}
	}

	/**
	 * userProfileEdit has a parameter with this name, so inside that method promptType refers to
	 * the parameter, not to this field.
	 */
	private int promptType;

	/**
	 * Sends one profile field to the server. promptType: 2 sign, 3 image file,
	 * 4 birthday, 5 url, 6 sex, 7 add university, 8 delete university,
	 * 9 name, 10 city.
	 */
	public void userProfileEdit(final int promptType, final String content) {
		// Without a network connection, the method shows a toast and sends nothing. The view the
		// caller has already updated is not reverted.
		if (!NUtil.netCheckin(getApplicationContext())) {
			Toast.makeText(getApplicationContext(),
					R.string.user_edit_not_allow, Toast.LENGTH_SHORT).show();
			return;
		}
		// Every request starts as a "contact" edit with blank contact fields. Only the field
		// chosen by promptType gets a value, and an unknown promptType sends just this base set.
		RequestParams param = new RequestParams();
		param.put("type", "contact");
		param.put("name", "");
		param.put("mobile", "");
		param.put("phone", "");
		param.put("fax", "");
		param.put("email", "");
		if (promptType == 2) {
			param.put("description", content);
		} else if (promptType == 3) {
			try {
				param.put("user_pic", new File(content));
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
		} else if (promptType == 4) {
			param.put("c_birthday", content);
		} else if (promptType == 5) {
			param.put("c_url", content);
		} else if (promptType == 6) {
			param.put("c_sex", content);
		} else if (promptType == 7) {
			// RequestParams.put replaces an existing key, so the university types change "type"
			// from "contact" to "univercity".
			param.put("univercity", content);
			param.put("type", "univercity");
			param.put("act", "add");
		} else if (promptType == 8) {
			param.put("univercity", content);
			param.put("type", "univercity");
			param.put("act", "del");
		} else if (promptType == 9) {
			param.put("c_name", content);
		} else if (promptType == 10) {
			param.put("c_city", content);
		}

		// Only the image upload shows the wait window. Both the success and failure handlers close
		// it for that type.
		if (promptType == 3) {
			openWaitWindow();
		}

		param.put("uid", NAction.getUID(getApplicationContext()));
		param.put("token", NAction.getToken(getApplicationContext()));
		param.put("model", "up_member");
		// Owner and session come from uid and token. Both are added after the type-specific
		// fields.
		NRequest.post("appid=user&modeid=m_user_edit&dlog28=1",
				param, new JsonHttpResponseHandler() {

					@Override
					public void onSuccess(JSONObject result) {
						try {
							JSONObject act_response = result
									.getJSONObject("ACT_RESPONSE");
							String stat = act_response.getString("stat");
							if (stat.equals("ok")) {
								// After a name change succeeds, the locally stored user name is
								// updated too.
								if (promptType == 9) {
									NAction.setUName(getApplicationContext(),
											content);
								}
								Toast.makeText(getApplicationContext(),
										R.string.form_edit_profile_ok, Toast.LENGTH_SHORT)
										.show();
							} else {
								// Any stat other than "ok" is shown as a failure, with the
								// server's info text added to the message.
								String info = act_response.getString("info");
								Toast.makeText(
										getApplicationContext(),
										getString(R.string.form_failed) + (info != null ? info : ""),
										Toast.LENGTH_SHORT).show();
							}
						} catch (JSONException e) {
							e.printStackTrace();
							Toast.makeText(
									getApplicationContext(),
									getString(R.string.form_exception)
											+ e.getMessage(), Toast.LENGTH_SHORT).show();
						}

						// profile image
						if (promptType == 3) {
							ImageView imageView = (ImageView) findViewById(R.id.profileimage);
							Bitmap bitmap;
							bitmap = BitmapFactory
									.decodeFile(profileimagePath);
							imageView.setImageBitmap(bitmap);
							imageView.refreshDrawableState();
							closeWaitWindow();
						}
					}

					@Override
					public void onFailure(Throwable error) {
						// The wait window is closed before the error toast, but only for image
						// uploads, since only they opened it.
						if (promptType == 3) {
							closeWaitWindow();
						}
						Toast.makeText(
								getApplicationContext(),
								getString(R.string.form_exception)
										+ error.getMessage(), Toast.LENGTH_SHORT).show();
					}
				});
	}

	@Override
	public void getDataFromCache(final String uid) {
	}

	@Override
	public void mDcb(JSONObject user, JSONObject member) {
	}

	/**
	 * Fills the profile views from member. Any missing key throws JSONException, which skips every
	 * assignment after it in this block.
	 */
	@Override
	public void moreDetail(JSONObject user, JSONObject member) {

		final TextView userSign = (TextView) findViewById(R.id.user_sign);
		final TextView userBirthday = (TextView) findViewById(R.id.user_birthday);
		final TextView userUrl = (TextView) findViewById(R.id.user_url);
		final TextView userUniversity = (TextView) findViewById(R.id.user_university);
		final TextView userName = (TextView) findViewById(R.id.user_name);
		final TextView userCity = (TextView) findViewById(R.id.user_city);
		final TextView sexView = (TextView) findViewById(R.id.user_sex);

		try {
			String user_photo = member.getString("c_photo");
			String user_photo_mid = member.getString("c_photo1");
			member.getString("c_photo2");

			userSign.setText(member.getString("c_desciption"));
			userBirthday.setText(member.getString("c_birthday"));
			userUrl.setText(member.getString("c_url"));
			userName.setText(member.getString("c_name"));
			userCity.setText(member.getString("c_city"));

			// Photo order: c_photo1 if it is non-empty and not the text "null", then c_photo if it
			// is non-empty, then the built-in default image.
			if (!user_photo_mid.equals("") && user_photo_mid != null
					&& !user_photo_mid.equals("null")) {
				Log.d("UProfileEditAct", "midThumb:" + user_photo_mid);
				if (mThumbnailView != null)
					mThumbnailView.setUrl(user_photo_mid);
			} else if (!user_photo.equals("")) {
				if (mThumbnailView != null)
					mThumbnailView.setUrl(user_photo);
			} else {
				if (mThumbnailView != null)
					mThumbnailView
							.setDefaultImageResource(R.drawable.user_default_photo);
			}

			// c_sex is an index into select_sex_opt, the same index showProfileSexMan posts.
			int sex = member.getInt("c_sex");
			String[] sexes = getResources().getStringArray(
					R.array.select_sex_opt);
			if (sexView != null)
				sexView.setText(sexes[sex]);

			JSONArray universityinfos = member
					.getJSONArray("rr_member_universityinfo");
			if (universityinfos.length() > 0) {
				for (int i = 0; i < universityinfos.length(); i++) {
					JSONObject university = universityinfos.getJSONObject(i);
					String universityName = university.getString("name");
					String universityYear = university.getString("year");
					String universityDepart = university
							.getString("department");

					GridBoxItem gi = new GridBoxItem(universityName + " "
							+ universityDepart + " " + universityYear
							+ getString(R.string.university_year_desc),
							R.drawable.icon_logout);
					// Uses the same "name:year" tag as _setUnivercityYear, so rows loaded from the
					// server can be deleted the same way.
					gi.setTag(universityName.toString() + ":" + universityYear);
					adapter.add(gi);
					// The reload flag is set once for each university row added.
					NAction.setReloadFeedFlag(this.getApplicationContext());
				}
				adapter.notifyDataSetChanged();
				NUtil.setListViewHeightBasedOnChildren(univercityQueue);

			} else
				userUniversity.setText(R.string.no_university_edit);

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	// profile image path for a new camera shot
	public String genProfileimagePath2() {
		// Each shot gets its own name from the current date/time value, for example base path +
		// "mi_icon_" + that value + ".png".
		profileimagePath2 = (profileimageBasePath + "mi_icon_" + DateTimeHelper
				.getDateAsF()) + ".png";
		return profileimagePath2;
	}

	/**
	 * Shows the album/camera choice. Both paths end in onActivityResult.
	 */
	@Override
	public void showProfileimageMan(View v) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		CharSequence[] option = { getString(R.string.use_local_album),
				getString(R.string.use_camera) };
		builder.setTitle(getString(R.string.profileimage_man));
		builder.setItems(option, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				switch (which) {
				// The album picker gets profileimagePath as its output URI, so CASE_PHOTO_LIB can
				// decode that file directly.
				case 0:
					Intent it1 = NMedia.itUsePholib(getApplicationContext(),
							Uri.fromFile(new File(profileimagePath)),
							getString(R.string.profileimage_man));
					startActivityForResult(it1, CASE_PHOTO_LIB);
					break;
				case 1:
					// The camera writes to a new timestamped file. doCropPhoto later reads it from
					// the static profileimagePath2.
					String p2 = genProfileimagePath2();
					Log.d("UProfileEditAct", "showProfileimageMan p2:" + p2);
					Intent it2 = NMedia.itUseCamera(getApplicationContext(),
							Uri.fromFile(new File(p2)));
					startActivityForResult(it2, CASE_CAMERA);
					break;
				}
			}
		});
		AlertDialog alert = builder.create();
		alert.show();
	}

	@Override
	public void onMyFollow(View v) {
	}

	@Override
	public void openWaitWindow() {
		// Created on first use and then reused, so repeated uploads show the same ProgressDialog.
		if (null == waitingWindow) {
			waitingWindow = NUtil.progressWindow(this, R.string.wating_title);
		}
		waitingWindow.show();

	}

	@Override
	public void closeWaitWindow() {
		// Does nothing if the window was never created or is already hidden.
		if (null != waitingWindow && waitingWindow.isShowing()) {
			waitingWindow.dismiss();
		}

	}

}
