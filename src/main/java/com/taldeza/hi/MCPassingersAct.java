/*
 * Lists other users and reloads the list when the device is shaken or the shake button is tapped.
 * onCreate builds the shake detector once, and onPause and onResume pause and resume it. _shake
 * checks the network, resets the inherited start offset to 0, re-runs onCreate and requests the
 * first page, whose query string comes from myloadUrl. The doingShake flag blocks overlapping
 * reloads until processContent or processFailure clears it.
 */
package com.taldeza.hi;

import android.content.Intent;
import android.os.Bundle;
import android.os.Vibrator;
import android.util.Log;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import com.taldeza.base._PBaseAct;
import com.taldeza.lib.ShakeDetector;
import com.taldeza.util.NAction;
import com.taldeza.util.NStorage;
import com.taldeza.util.NUtil;

import greendroid.widget.item.TextItem;

import java.net.URLEncoder;

import org.json.JSONObject;

public class MCPassingersAct extends _PBaseAct {
	private static final String TAG = "MCPassingersAct";
	/**
	 * Created only in _doShaker, yet onPause and onResume call it directly, so they rely on
	 * onCreate having run first.
	 */
	ShakeDetector mShaker;
	Vibrator vibe;

	/**
	 * Page size. With start at 0 the request asks for "0,4".
	 */
	protected int limit = 4;
	boolean needVibe = false;
	/**
	 * _shake and onResume call onCreate(null) again, and this flag keeps each later call from
	 * building a second detector.
	 */
	boolean first = true;
	boolean doingShake = false;
	/**
	 * True when a physical shake triggered the reload and false for the button, so only physical
	 * shakes vibrate.
	 */
	boolean shake = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		View view = findViewById(R.id.intro_box);
		view.setVisibility(View.VISIBLE);
		if (first) {
			first = false;
			_doShaker();
		}
	}

	private void _doShaker() {
		mShaker = new ShakeDetector(this);
		vibe = (Vibrator) getSystemService(VIBRATOR_SERVICE);
		mShaker.setOnShakeListener(new ShakeDetector.OnShakeListener() {

			@Override
			public void onShake() {
				shake = true;
				_shake();
			}
		});
	}

	@Override
	protected void onPause() {
		mShaker.pause();
		super.onPause();
	}

	public void onShake(View v) {
		shake = false;
		_shake();
	}

	/**
	 * With no network it vibrates (for a physical shake) and shows the error toast. With network,
	 * and no reload already running, it shows the wait toast and reloads page one. Either way it
	 * logs.
	 */
	public void _shake() {
		if (!NUtil.netCheckin(this.getApplicationContext())) {
			if (shake)
				vibe.vibrate(100);
			Toast.makeText(this.getApplicationContext(), //$NON-NLS-1$
							R.string.form_shake_exception, Toast.LENGTH_SHORT).show();
		} else if (!doingShake) {
			if (shake)
				vibe.vibrate(100);
			Toast.makeText(this.getApplicationContext(), //$NON-NLS-1$
							R.string.wait_shake, Toast.LENGTH_SHORT).show();
			// Further shakes are ignored until processContent or processFailure clears this flag,
			// so only one first-page reload runs at a time.
			doingShake = true;
			start = 0;
			this.onCreate(null);
			myloadContent(latitude, longitude);
		}
		Log.d(TAG, "shaker"); 
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.i(TAG, "onActivityResult");
	}

	@Override
	protected void onResume() {
		try {
			mShaker.resume();
		} catch (UnsupportedOperationException e) {
			Log.d(TAG, "mShaker UnsupportedOperationException:" + e.getMessage());
		}
		super.onResume();
		Log.d(TAG, "onResume");
		// When the shared reload flag is set, the list restarts from the first record.
		if (NAction.getReloadFlag(this.getApplicationContext())) {
			start = 0;
			this.onCreate(null);
		}
	}

	@Override
	public void getDataFromCache() {

	}

	@Override
	protected void onListItemClick(final ListView l, View v, final int position,
			long id) {
		TextItem _item = (TextItem) l.getAdapter().getItem(position);
		// Rows without text are ignored.
		if (_item == null || _item.text == null)
			return;
		// A row with empty text is the trailing load-more row. While more pages remain it fetches
		// the next page; otherwise it drops the progress row.
		if (_item.text.equalsIgnoreCase("")) { //$NON-NLS-1$
			if (myload) {
				myloadContent(latitude, longitude);
			} else {
				adapter.remove(progressItem);
				adapter.notifyDataSetChanged();
			}
		} else {
			// Other rows carry the user id in their tag. UProfileAct receives it under the
			// CONTENT_URL1 extra.
			String info_id = _item.getTag().toString();
			Intent intent = new Intent(this, UProfileAct.class);
			intent.putExtra("com.taldeza.hi.extra.CONTENT_URL1", info_id);
			startActivity(intent);
		}
	}
	public String myloadUrl(String latitude, String longitude){
		// The server's offset,count pair, e.g. start 8 and limit 4 give "8,4".
		String start_limit = "" + start + "," + limit;
		// Only the university, common-friends and city options are URL-encoded. hi, sex and age go
		// in exactly as stored.
		String url = "appid=user" +
			"&modeid=m_user_list"+
			"&shake=4" + 
			"&opt_hi=" + NStorage.getSP(this, "search_opt.hi") +
			"&opt_sex=" + NStorage.getSP(this, "search_opt.sex") +
			"&opt_univercity=" + URLEncoder.encode(NStorage.getSP(this, "search_opt.univercity")) +
			"&opt_age=" + NStorage.getSP(this, "search_opt.age") +
			"&opt_cfriends=" + URLEncoder.encode(NStorage.getSP(this, "search_opt.cfriends")) +			
			"&opt_city=" + URLEncoder.encode(NStorage.getSP(this, "search_opt.city")) +
			"&limit=" + start_limit +
			"&datatype=json" +
			NAction.getUserUrl(getApplicationContext());
		Log.d(TAG, url);
		return url;
	}

	public void processContent(JSONObject result) {
		_processPeople(result);
		// Clears the guard so the next shake can trigger another reload.
		if (doingShake)
			doingShake = false;
	}

	@Override
	public void processFailure() {
		doingShake = false;
	}

	/**
	 * Returns false whatever the state.
	 */
	@Override
	public boolean getMyLoad() {
		return false;
	}
	public void onSearch(View v) {
		Intent intent = new Intent(this, MSearchAct.class);
		startActivity(intent);
	}
}
