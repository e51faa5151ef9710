/*
 * Stand-in for the Renren Connect SDK's user info answer: one UserInfo per known uid asked for.
 */
package com.renren.api.connect.android.users;

import java.util.ArrayList;
import java.util.List;

public class UsersGetInfoResponseBean {

	private final ArrayList<UserInfo> usersInfo;

	public UsersGetInfoResponseBean(ArrayList<UserInfo> usersInfo) {
		this.usersInfo = usersInfo;
	}

	public List<UserInfo> getUsersInfo() {
		return usersInfo;
	}
}
