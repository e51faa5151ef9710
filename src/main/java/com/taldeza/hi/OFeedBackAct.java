/*
 * Feedback form. onSubmit posts the trimmed text with the user's uid and token through postAction,
 * which shows the outcome and closes the screen on success.
 */
package com.taldeza.hi;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.loopj.android.http.RequestParams;
import com.taldeza.base._FBaseAct;
import com.taldeza.util.NAction;

/**
 * Feedback: the text goes to m_feedback.
 */
public class OFeedBackAct extends _FBaseAct {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setActionBarContentView(R.layout.o_feedback);
		setTitle(R.string.info_feedback);
	}

	public void onSubmit(View v) {
		String content = ((EditText) findViewById(R.id.content)).getText().toString().trim();
		// Input that is only whitespace is rejected here, before any request is made.
		if (content.equals("")) {
			Toast.makeText(this, R.string.form_input, Toast.LENGTH_SHORT).show();
			return;
		}
		RequestParams param = new RequestParams();
		param.put("uid", NAction.getUID(this));
		param.put("token", NAction.getToken(this));
		param.put("content", content);
		postAction("appid=user&modeid=m_feedback", param, R.string.form_feedback_ok,
				R.string.form_failed, R.string.form_exception, true);
	}
}
