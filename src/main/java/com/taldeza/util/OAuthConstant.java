/*
 * Process-wide holder for the Sina Weibo OAuth state, with one lazily created instance. It keeps
 * the Weibo client and the request token from before the browser authorization, then the access
 * token set after it. getToken and getTokenSecret read the access token, so they return null until
 * setAccessToken has run.
 */
package com.taldeza.util;

import weibo4android.Weibo;
import weibo4android.http.AccessToken;
import weibo4android.http.RequestToken;

/**
 * Holds the Sina Weibo request and access tokens between the browser step and the calls that
 * follow it.
 */
public class OAuthConstant {
	private static OAuthConstant instance = null;

	private Weibo weibo;
	private RequestToken requestToken;
	private AccessToken accessToken;

	private OAuthConstant() {
	}

	public static synchronized OAuthConstant getInstance() {
		if (instance == null) {
			instance = new OAuthConstant();
		}
		return instance;
	}

	public Weibo getWeibo() {
		// Created on first use; later calls return the same client.
		if (weibo == null) {
			weibo = new Weibo();
		}
		return weibo;
	}

	public RequestToken getRequestToken() {
		return requestToken;
	}

	public void setRequestToken(RequestToken requestToken) {
		this.requestToken = requestToken;
	}

	public void setAccessToken(AccessToken accessToken) {
		this.accessToken = accessToken;
	}

	/**
	 * The access token's token, null before one is set.
	 */
	public String getToken() {
		return accessToken == null ? null : accessToken.getToken();
	}

	public String getTokenSecret() {
		return accessToken == null ? null : accessToken.getTokenSecret();
	}
}
