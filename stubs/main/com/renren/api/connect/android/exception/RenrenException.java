/*
 * Stand-in for the Renren Connect SDK's exception thrown by the synchronous calls
 * (Renren.getUsersInfo).
 */
package com.renren.api.connect.android.exception;

public class RenrenException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public RenrenException(String message) {
		super(message);
	}
}
