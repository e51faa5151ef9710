/*
 * Stand-in for the Tencent Weibo SDK's OAuth client: the QQ service is unavailable in this
 * build, so each token step answers with its failure status (1 for the request token, 2 for the
 * access token) and gives no token.
 */
package com.tencent.weibo.utils;

import com.tencent.weibo.beans.OAuth;

public class OAuthClient {

	public OAuthClient() {
	}

	public OAuth requestToken(OAuth oauth) throws Exception {
		oauth.setStatus(1);
		return oauth;
	}

	public OAuth accessToken(OAuth oauth) throws Exception {
		oauth.setStatus(2);
		return oauth;
	}
}
