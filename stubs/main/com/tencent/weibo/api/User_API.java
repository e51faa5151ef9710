/*
 * Stand-in for the Tencent Weibo SDK's user API: the service is unavailable in this build, so
 * info() throws instead of answering the profile.
 */
package com.tencent.weibo.api;

import java.io.IOException;

import com.tencent.weibo.beans.OAuth;

public class User_API {

	public User_API() {
	}

	public String info(OAuth oauth, String format) throws Exception {
		throw new IOException("Tencent Weibo service unavailable: user/info");
	}
}
