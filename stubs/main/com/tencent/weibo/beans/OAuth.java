/*
 * Stand-in for the Tencent Weibo SDK's OAuth state: token, secret, verifier and the status of
 * the last token step (0 ok, 1 request token failed, 2 access token failed).
 */
package com.tencent.weibo.beans;

public class OAuth {

	private String oauth_token;
	private String oauth_token_secret;
	private String oauth_verifier;
	private int status = 0;

	/**
	 * The callback argument is dropped here, so nothing is stored for it, whereas the SDK's OAuth
	 * keeps it for the request-token step.
	 */
	public OAuth(String oauthCallback) {
	}

	public String getOauth_token() {
		return oauth_token;
	}

	public void setOauth_token(String oauthToken) {
		this.oauth_token = oauthToken;
	}

	public String getOauth_token_secret() {
		return oauth_token_secret;
	}

	public void setOauth_verifier(String oauthVerifier) {
		this.oauth_verifier = oauthVerifier;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}
}
