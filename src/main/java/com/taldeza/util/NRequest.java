/*
 * Sends GET and POST requests through one shared AsyncHttpClient and hands each response to the
 * caller's handler. get and post build their URL from getServer, which is read on every call, so a
 * changed system property applies to the next request. get2 uses its URL as given.
 */
package com.taldeza.util;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

/**
 * Requests to the app's server. The server address is the system property "passinger.server"
 * (default http://127.0.0.1:8089/); a query "appid=..&modeid=.." goes to "<server>?<query>".
 */
public class NRequest {
	public static final String SERVER_PROPERTY = "passinger.server";
	public static final String DEFAULT_SERVER = "http://127.0.0.1:8089/";

	private static AsyncHttpClient client = new AsyncHttpClient();

	public static String getServer() {
		return System.getProperty(SERVER_PROPERTY, DEFAULT_SERVER);
	}

	public static String getUrl(String query) {
		return getServer() + "?" + query;
	}

	public static void get(String query, RequestParams params, AsyncHttpResponseHandler responseHandler) {
		client.get(getUrl(query), params, responseHandler);
	}

	public static void post(String query, RequestParams params, AsyncHttpResponseHandler responseHandler) {
		client.post(getUrl(query), params, responseHandler);
	}

	/**
	 * GET of a whole URL, not of the server setting.
	 */
	public static void get2(String url, RequestParams params, AsyncHttpResponseHandler responseHandler) {
		client.get(url, params, responseHandler);
	}
}
