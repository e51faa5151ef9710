/*
 * Stand-in for the Sina Weibo SDK's (weibo4android) client: keeps the consumer key/secret constants and
 * the user's token, but the Sina Weibo service is unavailable in this build, so every call that
 * would reach it throws WeiboException.
 */
package weibo4android;

import java.util.List;

import weibo4android.http.RequestToken;

public class Weibo {

	public static final String CONSUMER_KEY = "YOUR_WEIBO_CONSUMER_KEY";
	public static final String CONSUMER_SECRET = "YOUR_WEIBO_CONSUMER_SECRET";

	private String token;
	private String tokenSecret;

	public Weibo() {
	}

	/**
	 * The pair is only kept and no call here sends it, whereas the SDK signs each request with it.
	 */
	public void setToken(String token, String tokenSecret) {
		this.token = token;
		this.tokenSecret = tokenSecret;
	}

	public RequestToken getOAuthRequestToken(String callbackURL) throws WeiboException {
		throw unavailable("oauth/request_token");
	}

	public User getAuthenticatedUser() throws WeiboException {
		throw unavailable("account/verify_credentials");
	}

	public User getUserDetail(String id) throws WeiboException {
		throw unavailable("users/show");
	}

	public List<User> getFollowersStatuses() throws WeiboException {
		throw unavailable("statuses/followers");
	}

	public List<User> getFriendsStatuses() throws WeiboException {
		throw unavailable("statuses/friends");
	}

	public Status updateStatus(String status, double latitude, double longitude)
			throws WeiboException {
		throw unavailable("statuses/update");
	}

	private WeiboException unavailable(String call) {
		return new WeiboException("Sina Weibo service unavailable: " + call);
	}
}
