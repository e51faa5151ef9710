/*
 * Settings screen for the encounter service, built on _EBaseAct. Each option is stored in NStorage
 * as the index of its choice in a string array. showOpt turns the stored index back into that
 * array's text for its view, and saveOpt writes and redraws in one step. Four options use local
 * single-choice dialogs through chooseOpt. Hi, sex, age, university and common friends come back
 * through the overridden ...cb callbacks, and each value is saved as soon as it is picked.
 */
package com.taldeza.hi;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.taldeza.base._EBaseAct;
import com.taldeza.util.NStorage;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Settings of the encounter service, kept under hi_opt.*: service on or off, alert, the second
 * alert option, privacy, and the hi, sex, age, university and common-friends options that
 * PassingerSrv sends with each upload. Each list choice is stored as its index.
 */
public class PassingerSrvAct extends _EBaseAct {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(R.string.omenu_private_settings);
	}

	@Override
	public void _initParam() {
		// The layout must be set before showOpt looks up its views.
		setActionBarContentView(R.layout.m_passinger_srv);
		showOpt("hi_opt.hisrv", R.array.select_hisrv_opt_search, R.id.user_hiservice);
		showOpt("hi_opt.hiact", R.array.select_hiact_opt_search, R.id.user_hiact);
		showOpt("hi_opt.hiact2", R.array.select_hiact_opt_search2, R.id.user_hiact2);
		showOpt("hi_opt.hiprivacy", R.array.select_hiprivacy_opt_search, R.id.user_hiprivacy);
		showOpt("hi_opt.hi", R.array.select_hi_opt, R.id.user_hi);
		showOpt("hi_opt.sex", R.array.select_sex_opt_search, R.id.user_sex);
		showOpt("hi_opt.age", R.array.select_age_opt, R.id.user_age);
		String univercity = NStorage.getSP(this, "hi_opt.univercity");
		// Empty means no limit and shows the univercity_nolimit text instead of a name.
		setText(R.id.user_university, univercity.equals("") ? getString(R.string.univercity_nolimit) : univercity);
		String cfriends = NStorage.getSP(this, "hi_opt.cfriends");
		setText(R.id.user_cfriends, cfriends.equals("") ? getString(R.string.relation_nolimit) : cfriends);
	}

	private int at(String key) {
		String at = NStorage.getSP(this, key);
		// An unset key reads as index 0, the first entry of its array; a stored "3" picks the
		// fourth entry.
		return at.equals("") ? 0 : Integer.parseInt(at);
	}

	private void setText(int viewId, String text) {
		((TextView) findViewById(viewId)).setText(text);
	}

	private void showOpt(String key, int arrayId, int viewId) {
		setText(viewId, getResources().getStringArray(arrayId)[at(key)]);
	}

	private void saveOpt(String key, int arrayId, int viewId, int which) {
		// Stored as decimal text, the form that at reads back.
		NStorage.setSP(this, key, String.valueOf(which));
		showOpt(key, arrayId, viewId);
	}

	private void chooseOpt(final String key, int title, final int arrayId,
			final int viewId, int dialogId) {
		// OK and Cancel do nothing, because the choice is saved in the item listener as soon as an
		// item is tapped.
		DialogInterface.OnClickListener none = new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
			}
		};
		// at(key) pre-checks the stored choice, so the list opens on the current setting.
		setSingleChoiceDialogParam(R.drawable.alert_dialog_icon, title, arrayId, at(key),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// Dismissing triggers _FBaseAct's removeDialog, so the next open rebuilds
						// the dialog from fresh parameters.
						dialog.dismiss();
						saveOpt(key, arrayId, viewId, which);
					}
				}, none, none);
		// Each dialogId falls to the single-choice branch of onCreateDialog, and a separate id for
		// each option keeps the dialogs apart.
		showDialog(dialogId);
	}

	public void showSrvOpt(View v) {
		chooseOpt("hi_opt.hisrv", R.string.hi_srv_opt, R.array.select_hisrv_opt_search, R.id.user_hiservice, 6005);
	}

	public void showHiActOpt(View v) {
		chooseOpt("hi_opt.hiact", R.string.hi_act_opt, R.array.select_hiact_opt_search, R.id.user_hiact, 6006);
	}

	public void showHiAct2Opt(View v) {
		chooseOpt("hi_opt.hiact2", R.string.hi_act_opt2, R.array.select_hiact_opt_search2, R.id.user_hiact2, 6007);
	}

	public void showPrivacyOpt(View v) {
		chooseOpt("hi_opt.hiprivacy", R.string.hi_privacy_opt, R.array.select_hiprivacy_opt_search, R.id.user_hiprivacy, 6008);
	}

	@Override
	public void showHiOptcb(DialogInterface dialog, int which) {
		saveOpt("hi_opt.hi", R.array.select_hi_opt, R.id.user_hi, which);
	}

	@Override
	public void showSexcb(DialogInterface dialog, int which) {
		saveOpt("hi_opt.sex", R.array.select_sex_opt_search, R.id.user_sex, which);
	}

	@Override
	public void showAgecb(DialogInterface dialog, int which) {
		saveOpt("hi_opt.age", R.array.select_age_opt, R.id.user_age, which);
	}

	@Override
	public void showUniversityOptcb(DialogInterface dialog, int which, CharSequence[] univercity) {
		// Entry 0 is the no-limit entry, stored as an empty name.
		NStorage.setSP(this, "hi_opt.univercity", which == 0 ? "" : univercity[which].toString());
		// The index is kept separately so getUnivercityAt can pre-check the list; entry 0 is
		// stored as an empty name, so the name alone cannot give it back.
		NStorage.setSP(this, "hi_opt.univercity_at", String.valueOf(which));
		setText(R.id.user_university, univercity[which].toString());
	}

	@Override
	public void showCFriendOptcb(DialogInterface dialog, int which, boolean isChecked, CharSequence[] friends) {
		// The saved value is a comma-separated list of names, and empty means no one.
		String saved = NStorage.getSP(this, getCFOptFlag()).trim();
		List<String> names = new ArrayList<String>();
		if (!saved.equals(""))
			names.addAll(Arrays.asList(saved.split(",")));
		String name = friends[which].toString();
		// Removing before adding keeps each name once. Checking "B" on "A,B" gives "A,B" again,
		// and unchecking it gives "A".
		names.remove(name);
		if (isChecked)
			names.add(name);
		// List.toString gives "[A, B]"; stripping the brackets and turning ", " into "," yields
		// "A,B", the form that is split back above.
		String joined = names.toString().replaceAll("^\\[|\\]$", "").replace(", ", ",");
		NStorage.setSP(this, getCFOptFlag(), joined);
		setText(R.id.user_cfriends, joined.equals("") ? getString(R.string.relation_nolimit) : joined);
	}

	@Override
	public String getCFOptFlag() {
		return "hi_opt.cfriends";
	}

	@Override
	public int gethiAt() {
		return at("hi_opt.hi");
	}

	@Override
	public int getsexAt() {
		return at("hi_opt.sex");
	}

	@Override
	public int getageAt() {
		return at("hi_opt.age");
	}

	@Override
	public int getUnivercityAt() {
		return at("hi_opt.univercity_at");
	}

	/** The settings are saved as they are chosen; this closes the screen. */
	@Override
	public void onSearch(View v) {
		finish();
	}
}
