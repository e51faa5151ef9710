/*
 * Stand-in for the Sina Weibo SDK's (weibo4j) OAuth access token: the token and secret that
 * Weibo.setToken takes (through com.taldeza.util.OAuthConstant).
 */
package zendetec.http;

public class AccessToken {

	private String token;
	private String tokenSecret;

	public String getToken() {
		return token;
	}

	public String getTokenSecret() {
		return tokenSecret;
	}
}
