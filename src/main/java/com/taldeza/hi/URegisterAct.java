/*
 * Registration screen: it reads email, username and password, posts them to the register endpoint,
 * and on an ok reply stores the returned user locally and opens the profile editor with the new
 * uid and the marker "first". A progress dialog is shown before the post and dismissed in both the
 * success and failure callbacks. On creation the activity adds an info action bar item and
 * registers itself with ExitApp.
 */
package com.taldeza.hi;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.taldeza.base._FBaseAct;
import com.taldeza.util.NAction;
import com.taldeza.util.NRequest;
import com.taldeza.util.NUtil;

import greendroid.graphics.drawable.ActionBarDrawable;
import greendroid.widget.NormalActionBarItem;

import org.json.JSONException;
import org.json.JSONObject;

public class URegisterAct extends _FBaseAct {

	/**
	 * A new dialog is created on each valid submit and shared with that request's callbacks.
	 */
	ProgressDialog waitingWindow;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setActionBarContentView(R.layout.u_register);

		setTitle(R.string.form_lb_register_title);

		addActionBarItem(getActionBar_2().newActionBarItem(NormalActionBarItem.class)
				.setDrawable(new ActionBarDrawable(this, R.drawable.ic_action_bar_info)), R.id.action_bar_view_info);

		ExitApp.getInstance().addActivity(this);
	}
	
	/*
	 * 注册
	 */
	public void onRegister(View v){
		
		EditText emailEdit = (EditText) findViewById(R.id.email_edit);			
		String email = emailEdit.getText().toString().trim();
		
		EditText usernameEdit = (EditText) findViewById(R.id.username_edit);			
		String username = usernameEdit.getText().toString().trim();
		
		EditText passwordEdit = (EditText) findViewById(R.id.password_edit);			
		String password = passwordEdit.getText().toString().trim();
		

		// All three fields must be non-empty after trimming, so whitespace-only input counts as
		// empty; otherwise a toast is shown and no request is sent.
		if ( !username.equals("") &&
			!password.equals("") &&
			!email.equals("") ){

			waitingWindow = NUtil.progressWindow(this, R.string.wating_title);
			waitingWindow.show();	
	
			RequestParams param = new RequestParams();
			param.put("email", email);
			param.put("username", username);
			// The one password entry is sent as both password1 and password2, so the two values
			// always match.
			param.put("password1", password);
			param.put("password2", password);
        	param.put("type", "15");
        	param.put("model", "up_member");
			
			NRequest.post("appid=user&modeid=m_register", param, new JsonHttpResponseHandler() {
	            @Override
	            public void onSuccess(JSONObject result) {
	                try {
						JSONObject act_response = result.getJSONObject("ACT_RESPONSE");
						String stat = act_response.getString("stat");
	                    // stat is compared case-insensitively, so "OK" and "ok" both succeed.
	                    if (stat.equalsIgnoreCase("ok")) {
							JSONObject htp_user = result.getJSONObject("HTP_USER");
	                    	// Add to local storage
							NAction.initUserStoFromJSO(getApplicationContext(), htp_user);
							String uid = htp_user.getString("uid");
							
							// Jump to profile edit.
							Intent intent = new Intent(getApplicationContext(), UProfileEditAct.class);
							intent.putExtra("com.taldeza.hi.extra.CONTENT_URL1", uid);
							// The "first" marker goes with the uid as the second extra.
							intent.putExtra("com.taldeza.hi.extra.CONTENT_URL2", "first");
							startActivity(intent);	                    
	                    }else{
	        				String info = act_response.getString("info");
	        				Toast toast = Toast.makeText(getApplicationContext(), getString(R.string.form_lb_register_failed)+info, Toast.LENGTH_SHORT);
	        				toast.show();
	                    }
	                } catch (JSONException e) {
	    				Toast toast = Toast.makeText(getApplicationContext(), getString(R.string.form_lb_register_exception)+e.getMessage(), Toast.LENGTH_SHORT);
	    				toast.show();
	                    e.printStackTrace();
	                }
		    		// Dismissal follows the try/catch, so it runs on the ok, error-message and
		    		// JSON-exception paths alike.
		    		waitingWindow.dismiss();
	            }
	            
				@Override
				public void onFailure(Throwable error) {
		    		waitingWindow.dismiss();
					Toast toast = Toast.makeText(getApplicationContext(), getString(R.string.form_lb_register_exception)+error.getMessage(), Toast.LENGTH_SHORT);
					toast.show();
				}
			});			
		}else{
			Toast toast = Toast.makeText(getApplicationContext(), getString(R.string.form_lb_register_no_username_or_pwd_or_email), Toast.LENGTH_SHORT);
			toast.show();
		}
	}

	public void onLogin(View v){
		// Finishing returns to the previous screen.
		this.finish();
	}
	

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
