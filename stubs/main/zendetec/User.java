/*
 * Stand-in for the Sina Weibo SDK's (weibo4j) user record, read from a users/show style JSON
 * object. The Weibo stand-in never gets one (the service is unavailable); it holds the fields
 * the app reads.
 */
package zendetec;

import java.net.MalformedURLException;
import java.net.URL;

import org.json.JSONObject;

public class User {

	private final long id;
	private final String name;
	private final String screenName;
	private final String location;
	private final String description;
	private final String profileImageUrl;
	private final String url;
	private final String userDomain;
	private final int followersCount;
	private final int friendsCount;
	private final int statusesCount;

	public User(JSONObject jo) {
		id = jo.optLong("id");
		name = jo.optString("name", null);
		screenName = jo.optString("screen_name", null);
		location = jo.optString("location", null);
		description = jo.optString("description", null);
		profileImageUrl = jo.optString("profile_image_url", null);
		url = jo.optString("url", null);
		userDomain = jo.optString("domain", null);
		followersCount = jo.optInt("followers_count");
		friendsCount = jo.optInt("friends_count");
		statusesCount = jo.optInt("statuses_count");
	}

	public long getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getScreenName() {
		return screenName;
	}

	public String getLocation() {
		return location;
	}

	public String getDescription() {
		return description;
	}

	public URL getProfileImageURL() {
		return toURL(profileImageUrl);
	}

	public URL getURL() {
		return toURL(url);
	}

	public String getUserDomain() {
		return userDomain;
	}

	public int getFollowersCount() {
		return followersCount;
	}

	public int getFriendsCount() {
		return friendsCount;
	}

	public int getStatusesCount() {
		return statusesCount;
	}

	private static URL toURL(String s) {
		if (s == null || s.length() == 0) {
			return null;
		}
		try {
			return new URL(s);
		} catch (MalformedURLException e) {
			return null;
		}
	}
}
