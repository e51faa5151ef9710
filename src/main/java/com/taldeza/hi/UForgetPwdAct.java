/*
 * Password-recovery form. onSubmit checks that both fields are filled and posts them with model
 * up_member to m_forget_pwd. onLogin just closes the screen.
 */
package com.taldeza.hi;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.loopj.android.http.RequestParams;
import com.taldeza.base._FBaseAct;

/**
 * Forgotten password: a username and its email go to m_forget_pwd, which sets a new password
 * for the matching account.
 */
public class UForgetPwdAct extends _FBaseAct {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setActionBarContentView(R.layout.u_forgetpwd);
		setTitle(R.string.form_lb_forgetpwd_title);
	}

	public void onSubmit(View v) {
		String username = ((EditText) findViewById(R.id.username_edit)).getText().toString().trim();
		String email = ((EditText) findViewById(R.id.email_edit)).getText().toString().trim();
		// Both fields are trimmed and both are required, so nothing is sent when either is empty.
		if (username.equals("") || email.equals("")) {
			Toast.makeText(this, R.string.form_lb_forgetpwd_no_username_or_email, Toast.LENGTH_SHORT).show();
			return;
		}
		RequestParams param = new RequestParams();
		param.put("username", username);
		param.put("email", email);
		param.put("model", "up_member");
		// finishOnOk is false, so after success the screen stays open until the user leaves
		// through onLogin.
		postAction("appid=user&modeid=m_forget_pwd", param, R.string.form_lb_forgetpwd_ok,
				R.string.form_lb_forgetpwd_failed, R.string.form_lb_forgetpwd_exception, false);
	}

	public void onLogin(View v) {
		finish();
	}
}
