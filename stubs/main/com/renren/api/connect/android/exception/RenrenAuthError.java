/*
 * Stand-in for the Renren Connect SDK's authorization error: authorize() hands it to
 * RenrenAuthListener.onRenrenAuthError when the local account cannot be signed in.
 */
package com.renren.api.connect.android.exception;

public class RenrenAuthError extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public RenrenAuthError(String message, Throwable cause) {
		super(message, cause);
	}
}
