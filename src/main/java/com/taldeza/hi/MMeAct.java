/*
 * The me tab. _PBaseAct loads the m_me request built by myloadUrl and hands the reply to
 * _processMessagesAndFeeds. Row taps and buttons open other screens: rows carry a "kind-id" tag
 * that onListItemClick turns into an intent, and buttons pass their mode through the CONTENT_URL1
 * or CONTENT_URL2 extra. The people-list buttons clear the stored search term before opening.
 */
package com.taldeza.hi;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.taldeza.base._PBaseAct;
import com.taldeza.util.NAction;

import greendroid.widget.item.Item;

import org.json.JSONObject;

/**
 * The me tab: messages to me, then the feeds about me, in one page; its buttons lead to my
 * profile edit, my friends, the people I follow and who follow me, the hi and encounter feeds and
 * my blog.
 */
public class MMeAct extends _PBaseAct {

	@Override
	public int createLayout() {
		return R.layout.m_me;
	}

	@Override
	public String myloadUrl(String latitude, String longitude) {
		return "appid=user&modeid=m_me&datatype=json" + NAction.getUserUrl(getApplicationContext());
	}

	@Override
	public void processContent(JSONObject result) {
		_processMessagesAndFeeds(result);
	}

	@Override
	public void getDataFromCache() {
	}

	@Override
	public boolean getMyLoad() {
		return true;
	}

	/** Rows open as in the feed: "msg-" a chat, "user-" a profile, "feed-" an encounter. */
	@Override
	protected void onListItemClick(ListView l, View v, int pos, long id) {
		Item item = (Item) l.getAdapter().getItem(pos);
		if (item == null || item.getTag() == null)
			return;
		// Only a tag of exactly two parts is used. "msg-12" opens MChatAct with "12", while "msg"
		// or "feed-1-2" is ignored, so an id containing a dash is never opened.
		String[] tag = item.getTag().toString().split("-");
		if (tag.length != 2)
			return;
		// An unknown kind gives null, and the tap does nothing.
		Class<?> target = tag[0].equals("msg") ? MChatAct.class
				: tag[0].equals("user") ? UProfileAct.class
				: tag[0].equals("feed") ? UUProfileAct.class : null;
		if (target != null)
			open(target, "com.taldeza.hi.extra.CONTENT_URL1", tag[1]);
	}

	private void open(Class<?> target, String extra, String value) {
		Intent intent = new Intent(this, target);
		// A null extra name starts the screen with no extra.
		if (extra != null)
			intent.putExtra(extra, value);
		startActivity(intent);
	}

	public void onProfileEdit(View v) {
		open(UProfileEditAct.class, "com.taldeza.hi.extra.CONTENT_URL1", "2");
	}

	public void onMyFriends(View v) {
		NAction.setSearchTerm(this, "");
		open(MFriendsAct.class, null, null);
	}

	public void onMyFocus(View v) {
		NAction.setSearchTerm(this, "");
		open(MCFriendsAct.class, "com.taldeza.hi.extra.CONTENT_URL2", "1");
	}

	public void onMyFans(View v) {
		NAction.setSearchTerm(this, "");
		open(MCFriendsAct.class, "com.taldeza.hi.extra.CONTENT_URL2", "2");
	}

	public void onHiFeeds(View v) {
		open(MFeedAct.class, "com.taldeza.hi.extra.CONTENT_URL1", "1");
	}

	public void onEncounterFeeds(View v) {
		open(MFeedAct.class, "com.taldeza.hi.extra.CONTENT_URL1", "2");
	}

	public void onMyBlog(View v) {
		open(MBlogAct.class, null, null);
	}
}
