/*
 * Stand-in for the Renren Connect SDK's user info request: the uids asked for and the fields
 * wanted (comma separated, as the API names them).
 */
package com.renren.api.connect.android.users;

public class UsersGetInfoRequestParam {

	private final String[] uids;
	private String fields;

	public UsersGetInfoRequestParam(String[] uids) {
		this.uids = uids;
	}

	public void setFields(String fields) {
		this.fields = fields;
	}

	public String[] getUids() {
		return uids;
	}

	public String getFields() {
		return fields;
	}
}
