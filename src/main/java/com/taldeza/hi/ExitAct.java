/*
 * Builds the about screen from R.layout.o_about and makes the links in its about text clickable.
 * It then calls finish() at the end of onCreate, so the activity closes as soon as it is created.
 */
package com.taldeza.hi;

import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.widget.TextView;

import greendroid.app.GDActivity;

public class ExitAct extends GDActivity {

	private static final String TAG = "ExitAct";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Log.d(TAG, "onCreate");

		super.onCreate(savedInstanceState);
		setActionBarContentView(R.layout.o_about);

		TextView aboutText = (TextView) findViewById(R.id.about);

		// This is required to make links clickable
		aboutText.setMovementMethod(LinkMovementMethod.getInstance());

		finish();
	}

}
