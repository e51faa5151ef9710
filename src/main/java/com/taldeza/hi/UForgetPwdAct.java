package com.taldeza.hi;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.taldeza.base._FBaseAct;
import com.taldeza.util.NRequest;

import org.json.JSONException;
import org.json.JSONObject;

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
		if (username.equals("") || email.equals("")) {
			Toast.makeText(this, R.string.form_lb_forgetpwd_no_username_or_email, Toast.LENGTH_SHORT).show();
			return;
		}
		RequestParams param = new RequestParams();
		param.put("username", username);
		param.put("email", email);
		param.put("model", "up_member");
		NRequest.post("appid=user&modeid=m_forget_pwd", param, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(JSONObject result) {
				try {
					JSONObject act_response = result.getJSONObject("ACT_RESPONSE");
					if (act_response.getString("stat").equalsIgnoreCase("ok")) {
						Toast.makeText(getApplicationContext(), R.string.form_lb_forgetpwd_ok, Toast.LENGTH_LONG).show();
					} else {
						Toast.makeText(getApplicationContext(), getString(R.string.form_lb_forgetpwd_failed)
								+ act_response.getString("info"), Toast.LENGTH_LONG).show();
					}
				} catch (JSONException e) {
					onFailure(e);
				}
			}

			@Override
			public void onFailure(Throwable error) {
				Toast.makeText(getApplicationContext(), getString(R.string.form_lb_forgetpwd_exception)
						+ error.getMessage(), Toast.LENGTH_SHORT).show();
			}
		});
	}

	public void onLogin(View v) {
		finish();
	}
}
