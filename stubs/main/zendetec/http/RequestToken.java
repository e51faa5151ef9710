/*
 * Stand-in for the Sina Weibo SDK's (weibo4j) OAuth request token. The Weibo stand-in never
 * issues one (the service is unavailable); exchanging it for an access token throws
 * WeiboException for the same reason.
 */
package zendetec.http;

import zendetec.WeiboException;

public class RequestToken {

	private final String token;
	private final String tokenSecret;

	public RequestToken(String token, String tokenSecret) {
		this.token = token;
		this.tokenSecret = tokenSecret;
	}

	public String getToken() {
		return token;
	}

	public String getTokenSecret() {
		return tokenSecret;
	}

	/** The page where the user authorizes this token. */
	public String getAuthenticationURL() {
		return "http://api.t.sina.com.cn/oauth/authenticate?oauth_token=" + token;
	}

	public AccessToken getAccessToken(String oauthVerifier) throws WeiboException {
		throw new WeiboException("Sina Weibo service unavailable: oauth/access_token");
	}
}
