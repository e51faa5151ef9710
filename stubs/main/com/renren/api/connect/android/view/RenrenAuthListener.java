/*
 * Stand-in for the Renren Connect SDK's auth listener: the callbacks Renren.authorize() reports
 * to, as ULoginAct and UUProfileAct implement them.
 */
package com.renren.api.connect.android.view;

import android.os.Bundle;

import com.renren.api.connect.android.exception.RenrenAuthError;

public interface RenrenAuthListener {

	/** The session is set; values holds "uid" of the signed-in account. */
	void onComplete(Bundle values);

	void onRenrenAuthError(RenrenAuthError renrenAuthError);

	void onCancelLogin();

	void onCancelAuth(Bundle values);
}
