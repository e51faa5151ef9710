/*
 * Stand-in for the Sina Weibo SDK's (weibo4android) OAuth request token. The Weibo stand-in never
 * issues one (the service is unavailable); exchanging it for an access token throws
 * WeiboException for the same reason.
 */
package weibo4android.http;

import weibo4android.WeiboException;

public class RequestToken {

	private String token;

	/** The page where the user authorizes this token. */
	public String getAuthenticationURL() {
		return "http://api.t.sina.com.cn/oauth/authenticate?oauth_token=" + token;
	}

	public AccessToken getAccessToken(String oauthVerifier) throws WeiboException {
		throw new WeiboException("Sina Weibo service unavailable: oauth/access_token");
	}
}
