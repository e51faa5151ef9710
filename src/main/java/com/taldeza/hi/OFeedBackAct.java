package com.taldeza.hi;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.taldeza.base._FBaseAct;
import com.taldeza.util.NAction;
import com.taldeza.util.NRequest;

import org.json.JSONException;
import org.json.JSONObject;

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
		if (content.equals("")) {
			Toast.makeText(this, R.string.form_input, Toast.LENGTH_SHORT).show();
			return;
		}
		RequestParams param = new RequestParams();
		param.put("uid", NAction.getUID(this));
		param.put("token", NAction.getToken(this));
		param.put("content", content);
		NRequest.post("appid=user&modeid=m_feedback", param, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(JSONObject result) {
				try {
					JSONObject act_response = result.getJSONObject("ACT_RESPONSE");
					if (act_response.getString("stat").equalsIgnoreCase("ok")) {
						Toast.makeText(getApplicationContext(), R.string.form_feedback_ok, Toast.LENGTH_LONG).show();
						finish();
					} else {
						Toast.makeText(getApplicationContext(), getString(R.string.form_failed)
								+ act_response.getString("info"), Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					onFailure(e);
				}
			}

			@Override
			public void onFailure(Throwable error) {
				Toast.makeText(getApplicationContext(), getString(R.string.form_exception)
						+ error.getMessage(), Toast.LENGTH_SHORT).show();
			}
		});
	}
}
