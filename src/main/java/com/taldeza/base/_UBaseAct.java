/*
 * Base for screens that show one user's profile or one encounter feed, with a cache, a wait window
 * and a voice player. onCreate opens the Cache that initUser writes to, so subclasses must call
 * super.onCreate before initUser. initUser first lets the subclass fill the screen from the cache,
 * then requests m_user_info. On success it passes the user and its up_member object to mDcb and
 * then to moreDetail, and only a "user" answer is saved. _moreDetail is a helper for filling the
 * detail rows, and the voice player needs initMedia before playNextVoice and releaseMedia
 * afterwards.
 */
package com.taldeza.base;

import android.app.ProgressDialog;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.android.R;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.taldeza.db.Cache;
import com.taldeza.util.NAction;
import com.taldeza.util.NRequest;
import com.taldeza.util.NUtil;
import com.taldeza.widget.AsyncImageView;

import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base screen about one user or one encounter feed. initUser shows the cached copy first
 * (getDataFromCache), then asks the server and hands its answer to mDcb and moreDetail; a user
 * answer is also saved into the cache.
 */
public abstract class _UBaseAct extends _FBaseAct {
	private static final String TAG = "_UBaseAct";

	protected AsyncImageView mThumbnailView;
	/**
	 * Created in onCreate and null before it.
	 */
	protected Cache CacheDB;
	protected ProgressDialog waitWindow;
	private MediaPlayer mMediaPlayer;

	public abstract void getDataFromCache(String id);

	public abstract void mDcb(JSONObject user, JSONObject member);

	public abstract void moreDetail(JSONObject user, JSONObject member);

	public abstract void showProfileimageMan(View v);

	public abstract void onMyFollow(View v);

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		CacheDB = new Cache(this);
	}

	/**
	 * type is "user" (id a uid) or "feed" (id an encounter feed id). The answer carries
	 * HTAppUserData.<type> with its details under up_member.
	 */
	public void initUser(final String type, final String id) {
		// Runs synchronously before the request, so cached data is on screen while the server
		// answers.
		getDataFromCache(id);
		// id is placed in the query as given, and NAction.getUserUrl appends the signed-in uid and
		// token.
		NRequest.get("appid=user&modeid=m_user_info&datatype=json&type=" + type
				+ "&id=" + id + NAction.getUserUrl(getApplicationContext()), null,
				new JsonHttpResponseHandler() {
					@Override
					public void onSuccess(JSONObject result) {
						try {
							// type also serves as the key of the answered object, so "user" reads
							// HTAppUserData.user.
							JSONObject user = result.getJSONObject("HTAppUserData").getJSONObject(type);
							JSONObject member = user.getJSONObject("up_member");
							// Feeds are not cached. For users, optString turns each missing field
							// into an empty string, so a partial answer still saves a row keyed by
							// uid.
							if (type.equals("user"))
								CacheDB.editOrSaveUser(user.getString("uid"), user.optString("username"),
										member.optString("c_sex"), member.optString("c_name"),
										member.optString("c_desciption"), member.optString("c_photo"),
										member.optString("c_photo1"), member.optString("c_photo2"),
										member.optString("c_url"), member.optString("c_birthday"),
										member.optString("c_city"), member.optString("c_followers_f"),
										member.optString("c_followers_t"), member.optString("uc_feeds"),
										member.optString("up_pm_h"), member.optString("enc_count"),
										member.optString("common_friends"), member.optString("friend_flag"),
										member.optString("universityin_desc"),
										member.optString("common_friends_list"));
							// Both calls run on every successful answer, in this order, after the
							// cache write.
							mDcb(user, member);
							moreDetail(user, member);
						} catch (JSONException e) {
							// A malformed answer is only logged, and the screen keeps the cached
							// data shown earlier.
							Log.d(TAG, "initUser err:" + e.getMessage());
						}
					}

					@Override
					public void onFailure(Throwable error) {
						Toast.makeText(getApplicationContext(),
								getString(R.string.form_exception) + error.getMessage(),
								Toast.LENGTH_SHORT).show();
					}
				});
	}

	/**
	 * Shows the profile's details where the layout has their views: sex, birthday, city, url and
	 * universities (the cached copy holds these as one text, the server's as a list).
	 */
	public void _moreDetail(JSONObject user, JSONObject member, boolean cached) {
		String[] sexes = getResources().getStringArray(R.array.select_sex_opt);
		// Reads -1 when c_sex is missing or not a number, which shows an empty text; c_sex 1 shows
		// the second entry of select_sex_opt.
		int sex = member.optInt("c_sex", -1);
		showDetail(R.id.user_sex, sex >= 0 && sex < sexes.length ? sexes[sex] : "");
		showDetail(R.id.user_birthday, member.optString("c_birthday"));
		showDetail(R.id.user_city, member.optString("c_city"));
		showDetail(R.id.user_url, member.optString("c_url"));
		String universities = member.optString("universityin_desc");
		// From the server, each entry adds "name(department) " and the last space is trimmed, so
		// two entries give "A(X) B(Y)". With cached set, or with no list, the stored
		// universityin_desc text is shown instead.
		JSONArray list = member.optJSONArray("rr_member_universityinfo");
		if (!cached && list != null) {
			universities = "";
			for (int i = 0; i < list.length(); i++) {
				JSONObject u = list.optJSONObject(i);
				universities += u.optString("name") + "(" + u.optString("department") + ") ";
			}
		}
		showDetail(R.id.user_university, universities.trim());
	}

	private void showDetail(int viewId, String text) {
		// A layout that lacks a given view simply skips it, so one method serves different profile
		// layouts.
		TextView view = (TextView) findViewById(viewId);
		if (view != null)
			view.setText(text);
	}

	public void openWaitWindow() {
		// Each call replaces waitWindow, so closeWaitWindow can only close the window opened last.
		waitWindow = NUtil.progressWindow(this, R.string.wating_title);
		waitWindow.show();
	}

	public void closeWaitWindow() {
		if (waitWindow != null)
			waitWindow.dismiss();
	}

	protected void initMedia() {
		mMediaPlayer = new MediaPlayer();
	}

	protected void releaseMedia() {
		if (mMediaPlayer != null) {
			mMediaPlayer.release();
			mMediaPlayer = null;
		}
	}

	/** Plays a voice message from a local file or a URL, stopping the one playing. */
	protected void playNextVoice(String voice) throws IOException {
		// reset stops any current playback and lets the same player take a new source. prepare
		// blocks until the source is ready, which for a URL means waiting on the network.
		// initMedia must have run first.
		mMediaPlayer.reset();
		mMediaPlayer.setDataSource(voice);
		mMediaPlayer.prepare();
		mMediaPlayer.start();
	}
}
