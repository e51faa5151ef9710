/*
 * Stand-in for the Sina Weibo SDK's (weibo4android) OAuth access token: the token and secret that
 * Weibo.setToken takes (through com.taldeza.util.OAuthConstant).
 */
package weibo4android.http;

public class AccessToken {

	/**
	 * Never set here, so both getters give null, unlike the SDK's token from the access-token
	 * exchange.
	 */
	private String token;
	private String tokenSecret;

	public String getToken() {
		return token;
	}

	public String getTokenSecret() {
		return tokenSecret;
	}
}
