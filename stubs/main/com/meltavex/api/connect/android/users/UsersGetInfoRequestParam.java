/*
 * Stand-in for the Renren Connect SDK's user info request: the uids asked for and the fields
 * wanted (comma separated, as the API names them).
 */
package com.meltavex.api.connect.android.users;

public class UsersGetInfoRequestParam {

	/** Fields given when setFields was not called. */
	public static final String DEFAULT_FIELDS = "uid,name,tinyurl,headurl";

	private final String[] uids;
	private String fields = DEFAULT_FIELDS;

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
