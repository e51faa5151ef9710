/*
 * Stand-in for the Renren Connect SDK's API error: an error answer with its code and message.
 */
package com.renren.api.connect.android.exception;

public class RenrenError extends RuntimeException {

	private static final long serialVersionUID = 1L;

	/** Code given when a call needs a session and none is set. */
	public static final int ERROR_CODE_NO_SESSION = 450;

	private final int errorCode;

	public RenrenError(int errorCode, String message) {
		super(message);
		this.errorCode = errorCode;
	}

	public int getErrorCode() {
		return errorCode;
	}
}
