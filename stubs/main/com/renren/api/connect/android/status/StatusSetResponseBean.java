/*
 * Stand-in for the Renren Connect SDK's status update answer: the result flag (1 = set) and
 * the text that was set.
 */
package com.renren.api.connect.android.status;

public class StatusSetResponseBean {

	private final int result;
	private final String status;

	public StatusSetResponseBean(int result, String status) {
		this.result = result;
		this.status = status;
	}

	@Override
	public String toString() {
		return "StatusSetResponseBean(result=" + result + ",status=" + status + ")";
	}
}
