/*
 * Trampoline for the service's notification: it starts MHomeAct and finishes at once, so it never
 * stays on the back stack.
 */
package com.taldeza.hi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Opened by the service's notification: takes the user into the app.
 */
public class MNotifyAct extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		startActivity(new Intent(this, MHomeAct.class));
		finish();
	}
}
