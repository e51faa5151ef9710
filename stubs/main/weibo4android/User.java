/*
 * Stand-in for the Sina Weibo SDK's (weibo4android) user record. The Weibo stand-in never gets one
 * (the service is unavailable); it holds the fields the app reads.
 */
package weibo4android;

import java.net.URL;

public class User {

	/**
	 * Nothing sets these fields, so getters give null or 0, unlike the SDK's User, which is read
	 * from the service's reply.
	 */
	private long id;
	private String name;
	private String screenName;
	private String location;
	private String description;
	private URL profileImageURL;
	private URL url;
	private String userDomain;
	private int followersCount;
	private int friendsCount;
	private int statusesCount;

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
		return profileImageURL;
	}

	public URL getURL() {
		return url;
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
}
