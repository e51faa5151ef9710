/*
 * Stand-in for the Renren Connect SDK's friend list answer: the friends of the signed-in
 * account, each with uid, name and photo URLs.
 */
package com.renren.api.connect.android.friends;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FriendsGetFriendsResponseBean {

	private final ArrayList<Friend> friendList = new ArrayList<Friend>();

	/** Builds the list from the account file's "friends" array (null gives an empty list). */
	public FriendsGetFriendsResponseBean(JSONArray friends) throws JSONException {
		if (friends != null) {
			for (int i = 0; i < friends.length(); i++) {
				friendList.add(new Friend(friends.getJSONObject(i)));
			}
		}
	}

	public List<Friend> getFriendList() {
		return friendList;
	}

	public static class Friend {

		private final long uid;
		private final String name;
		private final String headurl;
		private final String tinyurlWithLogo;
		private final String headurlWithLogo;

		Friend(JSONObject jo) throws JSONException {
			uid = jo.getLong("uid");
			name = jo.getString("name");
			headurl = jo.optString("headurl", null);
			tinyurlWithLogo = jo.optString("tinyurl_with_logo", null);
			headurlWithLogo = jo.optString("headurl_with_logo", null);
		}

		public long getUid() {
			return uid;
		}

		public String getName() {
			return name;
		}

		public String getHeadurl() {
			return headurl;
		}

		public String getTinyurl_with_logo() {
			return tinyurlWithLogo;
		}

		public String getHeadurl_with_logo() {
			return headurlWithLogo;
		}
	}
}
