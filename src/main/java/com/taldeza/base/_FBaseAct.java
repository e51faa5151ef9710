/*
 * Gives form screens a shared dialog factory and a helper for posting forms. A screen first calls
 * one of the set...DialogParam methods, which overwrite the shared d* fields, then calls
 * showDialog with an id. onCreateDialog reads whatever those fields hold at that moment, so the
 * setter must be called first. Fields that the chosen setter does not touch keep their values from
 * earlier dialogs. postAction sends a form through NRequest, reports the ACT_RESPONSE outcome as a
 * toast, and can close the screen on success.
 */
package com.taldeza.base;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.android.R;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.taldeza.util.NRequest;

import greendroid.app.GDActivity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base form screen. The set...DialogParam methods keep the parameters of the next dialog, and
 * onCreateDialog builds it by id: 2001 a message, 8000-8999 a one-line prompt, 10001 a date,
 * 11001 a two-line prompt, 7001 a multiple choice, any other id a single choice.
 */
public abstract class _FBaseAct extends GDActivity {

	private int dIcon;
	private int dTitle;
	private String dText;
	private String dText2;
	private CharSequence[] dItems;
	/**
	 * -1 means no item is pre-selected in a single-choice list; the value stays as last set until
	 * a setter changes it.
	 */
	private int dChecked = -1;
	private boolean[] dCheckedList;
	private int dYear, dMonth, dDay;
	private DialogInterface.OnClickListener dItemListener;
	private DialogInterface.OnMultiChoiceClickListener dMultiListener;
	private DatePickerDialog.OnDateSetListener dDateListener;
	private DialogInterface.OnClickListener dOk;
	private DialogInterface.OnClickListener dCancel;

	public void setTxtDialogParam(int icon, int title, String text,
			DialogInterface.OnClickListener ok,
			DialogInterface.OnClickListener cancel) {
		// Passes null as the second text, which only the two-line prompt (id 11001) reads.
		setTxtDialogParam(icon, title, text, null, ok, cancel);
	}

	public void setTxtDialogParam(int icon, int title, String text,
			String text2, DialogInterface.OnClickListener ok,
			DialogInterface.OnClickListener cancel) {
		dIcon = icon;
		dTitle = title;
		dText = text;
		dText2 = text2;
		dOk = ok;
		dCancel = cancel;
	}

	public void setSingleChoiceDialogParam(int icon, int title, int itemsId,
			int checked, DialogInterface.OnClickListener item,
			DialogInterface.OnClickListener ok,
			DialogInterface.OnClickListener cancel) {
		// Resolves the resource array to its texts first, so the dialog is built from a
		// CharSequence[] just as in the array overload.
		setSingleChoiceDialogParam(icon, title, getResources().getTextArray(itemsId),
				checked, item, ok, cancel);
	}

	public void setSingleChoiceDialogParam(int icon, int title,
			CharSequence[] items, DialogInterface.OnClickListener item,
			DialogInterface.OnClickListener ok,
			DialogInterface.OnClickListener cancel) {
		// -1 leaves every item unchecked.
		setSingleChoiceDialogParam(icon, title, items, -1, item, ok, cancel);
	}

	public void setSingleChoiceDialogParam(int icon, int title,
			CharSequence[] items, int checked,
			DialogInterface.OnClickListener item,
			DialogInterface.OnClickListener ok,
			DialogInterface.OnClickListener cancel) {
		dIcon = icon;
		dTitle = title;
		// dItems is shared with the multiple-choice setter, so the last setter called decides
		// which list a dialog shows.
		dItems = items;
		dChecked = checked;
		dItemListener = item;
		dOk = ok;
		dCancel = cancel;
	}

	public void setDialogParamMultiple(int icon, int title,
			CharSequence[] items, boolean[] checked,
			DialogInterface.OnMultiChoiceClickListener item,
			DialogInterface.OnClickListener ok,
			DialogInterface.OnClickListener cancel) {
		dIcon = icon;
		dTitle = title;
		dItems = items;
		// The array goes to the builder unchanged, and later taps are reported through
		// dMultiListener.
		dCheckedList = checked;
		dMultiListener = item;
		dOk = ok;
		dCancel = cancel;
	}

	public void setDateDialogParam(int icon, int title, int year, int month,
			int day, DatePickerDialog.OnDateSetListener date,
			DialogInterface.OnClickListener ok,
			DialogInterface.OnClickListener cancel) {
		dIcon = icon;
		dTitle = title;
		// month reaches DatePickerDialog unchanged, so it follows that dialog's zero-based months
		// (0 is January).
		dYear = year;
		dMonth = month;
		dDay = day;
		dDateListener = date;
		dOk = ok;
		dCancel = cancel;
	}

	@Override
	protected Dialog onCreateDialog(final int id) {
		Dialog dialog;
		if (id == 10001) {
			// Only the date dialog bypasses the AlertDialog builder, so dIcon, dOk and dCancel
			// play no part in it.
			dialog = new DatePickerDialog(this, dDateListener, dYear, dMonth, dDay);
			dialog.setTitle(dTitle);
		} else {
			// Every other id shares the icon, the title and both buttons; the branches below only
			// choose the body.
			AlertDialog.Builder b = new AlertDialog.Builder(this).setIcon(dIcon)
					.setTitle(dTitle)
					.setPositiveButton(R.string.alert_dialog_ok, dOk)
					.setNegativeButton(R.string.alert_dialog_cancel, dCancel);
			if (id == 2001) {
				b.setMessage(dText);
			} else if (id >= 8000 && id < 9000) {
				// Any id from 8000 to 8999 gives this same prompt, and dText is its starting text
				// rather than a hint.
				View v = LayoutInflater.from(this).inflate(R.layout.opt_prompt, null);
				((EditText) v.findViewById(R.id.editText_prompt)).setText(dText);
				b.setView(v);
			} else if (id == 11001) {
				// Here dText and dText2 are hints for two empty fields, not prefilled text.
				View v = LayoutInflater.from(this).inflate(R.layout.opt_prompt2, null);
				((EditText) v.findViewById(R.id.editText_prompt1)).setHint(dText);
				((EditText) v.findViewById(R.id.editText_prompt2)).setHint(dText2);
				b.setView(v);
			} else if (id == 7001) {
				b.setMultiChoiceItems(dItems, dCheckedList, dMultiListener);
			} else {
				// Any id that matches nothing above falls through to the single-choice list, for
				// example PassingerSrvAct's 6005 to 6008.
				b.setSingleChoiceItems(dItems, dChecked, dItemListener);
			}
			dialog = b.create();
		}
		// Each showDialog builds afresh from the parameters set just before it.
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			public void onDismiss(DialogInterface d) {
				// Without this, Activity would keep the first instance built for this id and
				// ignore later parameters.
				removeDialog(id);
			}
		});
		return dialog;
	}

	/**
	 * Posts a form action: "ok" shows okText and finishes the screen when asked, a failed answer
	 * shows failedPrefix with the server's reason, an error exceptionPrefix with its message.
	 */
	protected void postAction(String query, RequestParams param, final int okText,
			final int failedPrefix, final int exceptionPrefix, final boolean finishOnOk) {
		NRequest.post(query, param, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(JSONObject result) {
				try {
					// A reply without ACT_RESPONSE, stat or info throws JSONException and is then
					// reported like a network error.
					JSONObject act_response = result.getJSONObject("ACT_RESPONSE");
					if (act_response.getString("stat").equalsIgnoreCase("ok")) {
						Toast.makeText(getApplicationContext(), okText, Toast.LENGTH_LONG).show();
						// finishOnOk lets a screen stay open after success, as the password form
						// does.
						if (finishOnOk)
							finish();
					} else {
						Toast.makeText(getApplicationContext(), getString(failedPrefix)
								+ act_response.getString("info"), Toast.LENGTH_LONG).show();
					}
				} catch (JSONException e) {
					// Reuses the failure toast, so a parse error shows exceptionPrefix followed by
					// the exception message.
					onFailure(e);
				}
			}

			@Override
			public void onFailure(Throwable error) {
				Toast.makeText(getApplicationContext(), getString(exceptionPrefix)
						+ error.getMessage(), Toast.LENGTH_SHORT).show();
			}
		});
	}
}
