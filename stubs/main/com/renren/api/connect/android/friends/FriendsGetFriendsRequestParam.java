/*
 * Stand-in for the Renren Connect SDK's friend list request: asks for the signed-in account's
 * friends (no options; the app passes none).
 */
package com.renren.api.connect.android.friends;

public class FriendsGetFriendsRequestParam {

	public FriendsGetFriendsRequestParam() {
	}
}
