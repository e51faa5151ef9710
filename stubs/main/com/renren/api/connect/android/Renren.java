/*
 * Stand-in for the Renren Connect SDK's client: signs in the one local account read from the
 * class path resource renren_account.json (see stubs/main-data) instead of the Renren site, and
 * answers the synchronous user info call from it. A session (the current uid) exists between
 * authorize() and logout().
 */
package com.renren.api.connect.android;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.renren.api.connect.android.exception.RenrenAuthError;
import com.renren.api.connect.android.exception.RenrenException;
import com.renren.api.connect.android.users.UserInfo;
import com.renren.api.connect.android.users.UsersGetInfoRequestParam;
import com.renren.api.connect.android.users.UsersGetInfoResponseBean;
import com.renren.api.connect.android.view.RenrenAuthListener;

public class Renren {

	/** Class path resource holding the local account. */
	public static final String ACCOUNT_RESOURCE = "/renren_account.json";

	/** Post ids handed out by feed publishing, increasing within the process. */
	private static int lastPostId = 0;

	private final String apiKey;
	private final String appId;

	/** The signed-in account record, null when there is no session. */
	private JSONObject account;

	public Renren(String apiKey, String secret, String appId, Context context) {
		this.apiKey = apiKey;
		this.appId = appId;
	}

	/**
	 * Signs in the local account and reports on the calling thread: onComplete with "uid" in the
	 * bundle, or onRenrenAuthError when the account file is missing or unreadable.
	 */
	public void authorize(Activity activity, RenrenAuthListener listener) {
		JSONObject a;
		try {
			a = readAccount();
		} catch (Exception e) {
			listener.onRenrenAuthError(new RenrenAuthError("cannot read Renren account "
					+ ACCOUNT_RESOURCE + " for app " + appId + "/" + apiKey, e));
			return;
		}
		account = a;
		Bundle values = new Bundle();
		values.putLong("uid", getCurrentUid());
		listener.onComplete(values);
	}

	public void logout(Context context) {
		account = null;
	}

	/** The signed-in account's uid, 0 when there is no session. */
	public long getCurrentUid() {
		return account == null ? 0 : account.optLong("uid");
	}

	/**
	 * Looks up each uid asked for: the signed-in account's uid gives its profile with the
	 * requested fields, unknown uids give nothing.
	 */
	public UsersGetInfoResponseBean getUsersInfo(UsersGetInfoRequestParam param)
			throws RenrenException {
		JSONObject a = requireSession();
		ArrayList<UserInfo> users = new ArrayList<UserInfo>();
		try {
			for (String uid : param.getUids()) {
				if (String.valueOf(a.getLong("uid")).equals(uid)) {
					users.add(new UserInfo(a, param.getFields()));
				}
			}
		} catch (JSONException e) {
			throw new RenrenException("bad Renren account record: " + e.getMessage());
		}
		return new UsersGetInfoResponseBean(users);
	}

	/** The signed-in account record, or RenrenException when there is no session. */
	JSONObject requireSession() throws RenrenException {
		JSONObject a = account;
		if (a == null) {
			throw new RenrenException("no Renren session: authorize first");
		}
		return a;
	}

	static synchronized int nextPostId() {
		return ++lastPostId;
	}

	private static JSONObject readAccount() throws IOException, JSONException {
		InputStream in = Renren.class.getResourceAsStream(ACCOUNT_RESOURCE);
		if (in == null) {
			throw new IOException(ACCOUNT_RESOURCE + " not on the class path");
		}
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			while ((n = in.read(buf)) > 0) {
				out.write(buf, 0, n);
			}
			return new JSONObject(new String(out.toByteArray(), "UTF-8"));
		} finally {
			in.close();
		}
	}
}
