/*
 * Stand-in for the Tencent Weibo SDK's tweet API: the service is unavailable in this build, so
 * add() throws instead of posting.
 */
package com.tencent.weibo.api;

import java.io.IOException;

import com.tencent.weibo.beans.OAuth;

public class T_API {

	public T_API() {
	}

	public String add(OAuth oauth, String format, String content, String clientip,
			String jing, String wei) throws Exception {
		throw new IOException("Tencent Weibo service unavailable: t/add");
	}
}
