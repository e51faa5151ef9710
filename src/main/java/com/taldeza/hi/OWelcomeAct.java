/*
 * Welcome screen that lets the user continue to the home screen and also holds the sign-in steps
 * for two microblog services. Those steps are a token exchange, an optional status post announcing
 * the app, reading the user's profile (and, for Weibo, followers and friends), and posting it all
 * to the app's server, whose reply is stored through NAction. Clients and tokens live in static
 * fields shared with ULoginAct, UUProfileAct and OAuthConstant. So QQgetToken must fill oauth
 * before QQConnect posts, and OAuthConstant must hold a Weibo token before WeiboConnect. Server
 * posts show one shared static progress window that each response handler closes.
 */
package com.taldeza.hi;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Toast;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.tencent.weibo.api.T_API;
import com.tencent.weibo.api.User_API;
import com.tencent.weibo.beans.OAuth;
import com.tencent.weibo.utils.OAuthClient;
import com.taldeza.util.NAction;
import com.taldeza.util.NRequest;
import com.taldeza.util.NUtil;
import com.taldeza.util.OAuthConstant;
import com.taldeza.util.TokenStore;

import greendroid.app.GDActivity;

import java.net.URL;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import weibo4android.Status;
import weibo4android.User;
import weibo4android.Weibo;
import weibo4android.WeiboException;
import weibo4android.http.AccessToken;
import weibo4android.http.RequestToken;

public class OWelcomeAct extends GDActivity {
	public static final int DIALOG_EXIT = 1;
	private static final String TAG = "OWelcomeAct";
	/**
	 * Created lazily by openWaitWindow on its first call and reused afterwards; being static, it
	 * is shared by every instance of this screen and keeps the context it was first built with.
	 */
	private static ProgressDialog waitingWindow;
	
	//qq 
	public static OAuth oauth;
	/**
	 * Set together with oauth by QQgetToken, from ULoginAct or else UUProfileAct; QQNotify posts
	 * with oauth, so QQgetToken has to run before it.
	 */
	public static OAuthClient auth;
	
	//weibo
	public static RequestToken requestToken;
	/**
	 * Id of the status posted by WeiboNotify, sent to the server as wb_notify_id; WeiboConnect
	 * resets it to 0, so it stays 0 when the user declines or the post fails.
	 */
	public static Long wbNotifyId;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setActionBarContentView(R.layout.o_welcome);
        
        // _autoLogin runs here and again in onResume, which Android calls right after onCreate, so
        // on a first start it runs twice.
        _autoLogin();
        // Handed to ExitApp, whose exit() is called from onDestroy below.
        ExitApp.getInstance().addActivity(this);
    }
    
    @Override
    public void onResume(){
    	Log.d(TAG, "onResume");
    	super.onResume();
    	_autoLogin();
    }
    
    @Override
	protected void onDestroy(){
    	Log.d(TAG, "onDestroy");
    	super.onDestroy();
    	// Destroying this screen, for example after the exit dialog's OK calls finish(), calls
    	// ExitApp's exit.
    	ExitApp.getInstance().exit();
    }
    
    public void _autoLogin() {
    	// With no data Uri on the intent that started this screen, the method does nothing.
    	Uri u = getIntent().getData(); 
    	if (u != null) {
    		Log.d(TAG, "onResume:"+u.toString());
    		int type = 10;
    		
    		switch (type) {
			case 30:
				String oauth_verifier = u.getQueryParameter("oauth_verifier");
				String oauth_token = u.getQueryParameter("oauth_token");

				QQgetToken(oauth_verifier, oauth_token);
				if (NAction.ifNotLogin(getApplicationContext())) {
					QQConnect();
				}
				break;
			case 40:
				requestToken = OAuthConstant.getInstance().getRequestToken();
				try {
					String oauth_verifier1 = u.getQueryParameter("oauth_verifier");
					if (oauth_verifier1 != null && requestToken != null) {
						AccessToken accessToken = requestToken.getAccessToken(oauth_verifier1);
						OAuthConstant.getInstance().setAccessToken(accessToken);
						WeiboConnect();
						Log.d(TAG, "SINA WEIBO accessToken received");
					} else {
						Log.d(TAG, "SINA WEIBO err");
						Toast.makeText(getApplicationContext(), R.string.weibo_login_service_500, Toast.LENGTH_LONG).show();
					}
				} catch (WeiboException e) {
					Log.d(TAG, "SINA WEIBO err:"+e.getMessage());
					e.printStackTrace();
				}
				break;
			default:
				return;
    		}
		}
    }
    
    /* click handlers */
    
    public void onNext(View e) {
    	// Records that the welcome screen was read before opening MHomeAct; this screen is not
    	// finished, so it stays on the back stack.
    	NAction.setWelcomeReadStat(getApplicationContext());
    	Intent homeAct = new Intent(OWelcomeAct.this, MHomeAct.class);
    	startActivity(homeAct);
    }
    
    /*
     * send weibo user info with followers and friends to the server
     */
    
    public void _wbConnect() {
    	// Reuses the shared Weibo client and sets the token pair held by OAuthConstant on it
    	// before any call, since every request below is made as the signed-in user.
    	Weibo wb = OAuthConstant.getInstance().getWeibo();
        wb.setToken(OAuthConstant.getInstance().getToken(),
    			OAuthConstant.getInstance().getTokenSecret());
        String location;
        try {
			User user = wb.getAuthenticatedUser();
			Long uid = user.getId();
			// The authenticated user is fetched again by id to get the detailed profile whose
			// fields fill the request.
			user = wb.getUserDetail(String.valueOf(uid));
			location = user.getLocation();
			String nick = user.getName();
			String name = user.getScreenName();
			int followersCount = user.getFollowersCount();
			int friendsCount = user.getFriendsCount();
			int statusesCount = user.getStatusesCount();
			
			String description = user.getDescription();
			String img="";
			URL image_uri = user.getProfileImageURL();
			if (image_uri != null) {
				img = image_uri.toString();
			}
			URL u = user.getURL();
			if (u != null) {
				u.toString();
			}
			String dm = user.getUserDomain();
			
			//get user's followers
			RequestParams myParam = new RequestParams();
			// Followers are flattened into indexed form keys: with two followers the keys run
			// followers[0][uid], [name], [img], [url], then the same under followers[1]. A missing
			// avatar becomes an empty string, and the url is weibo.com plus the user domain.
			List<User> allfollow = wb.getFollowersStatuses();
			for(int i=0;i<allfollow.size();i++){
				User us = allfollow.get(i);
				URL iu = us.getProfileImageURL();
				myParam.put("followers["+i+"][uid]",String.valueOf(us.getId()));
				myParam.put("followers["+i+"][name]",us.getName());
				myParam.put("followers["+i+"][img]",(iu!=null?iu.toString():""));
				myParam.put("followers["+i+"][url]", "http://weibo.com/"+us.getUserDomain());
			}
			
			//get user's friends
			List<User> allfriend = wb.getFriendsStatuses();
			// Friends use the same key layout under friends[i], indexed from 0 independently of
			// the followers.
			for(int i=0;i<allfriend.size();i++){
				User us = allfriend.get(i);
				URL iu = us.getProfileImageURL();
				myParam.put("friends["+i+"][uid]",String.valueOf(us.getId()));
				myParam.put("friends["+i+"][name]",us.getName());
				myParam.put("friends["+i+"][img]",(iu!=null?iu.toString():""));
				myParam.put("friends["+i+"][url]", "http://weibo.com/"+us.getUserDomain());
			}
			
			
			// Sent as "0" when no status was posted.
			myParam.put("wb_notify_id",String.valueOf(wbNotifyId));
			myParam.put("wb_name",name);
			myParam.put("wb_nick",nick);
			myParam.put("wb_uid",String.valueOf(uid));
			myParam.put("wb_img",img);
			myParam.put("wb_url","http://weibo.com/"+dm);
			myParam.put("wb_location",location);
			// Sex, province and city are sent as the fixed string "0".
			myParam.put("wb_sex","0");
			myParam.put("wb_province","0");
			myParam.put("wb_city","0");
			myParam.put("wb_followers_count",String.valueOf(followersCount));
			myParam.put("wb_friends_count",String.valueOf(friendsCount));
			myParam.put("wb_statuses_count",String.valueOf(statusesCount));
			myParam.put("model","up_member");
			myParam.put("type","27");
			
			// The progress window opens only after every Weibo fetch succeeded, and it is closed
			// on each path of the handler below: accepted, rejected, malformed JSON and failure.
			openWaitWindow();
			String url="appid=user&modeid=m_weibo_login";
			NRequest.post(url, myParam, new JsonHttpResponseHandler() {
				@Override
				public void onSuccess(JSONObject response) {
					Log.d(TAG,"m_weibo_login_ok");
					JSONObject user_info;
					try {
						user_info = response.getJSONObject("ACT_RESPONSE");
						// The server accepts the sign-in when ACT_RESPONSE.stat equals ok in any
						// letter case. Only then is the HTP_USER object passed to
						// NAction.initUserStoFromJSO, which stores the user.
						if (user_info.getString("stat").equalsIgnoreCase("ok")) {
							user_info = response.getJSONObject("HTP_USER");
							String name = user_info.getString("name");
							String token = user_info.getString("token");
							String uid = user_info.getString("uid");
							NAction.initUserStoFromJSO(getApplicationContext(), user_info);
						} else {
							Toast.makeText(getApplicationContext(),
									R.string.form_failed,
									Toast.LENGTH_SHORT).show();
						}
					} catch (JSONException e) {
						e.printStackTrace();
						Toast.makeText(getApplicationContext(),
								getString(R.string.form_exception)
								+ e.getMessage(),
								Toast.LENGTH_SHORT).show();
					}
		    		closeWaitWindow();
				}
				@Override
				public void onFailure(Throwable e) {
					Toast.makeText(getApplicationContext(),
							getString(R.string.form_exception)
							+ e.getMessage(),
							Toast.LENGTH_SHORT).show();
		    		closeWaitWindow();
				}
			});
			Log.d(TAG,"WeiboConnect:"+uid+"-"+name+"-"+nick+"-"+location+"-"+followersCount+"-"+friendsCount+"-"+description+"-"+img+"-"+statusesCount);
		} catch (WeiboException e) {
			// A Weibo error in any fetch ends the method here, before the server post and before
			// the progress window is shown.
			e.printStackTrace();
		}    
    }
    
    /**
     * Asks whether to post an announcement status first. OK posts it through WeiboNotify and keeps
     * its id, Cancel skips it, and both then go on to _wbConnect.
     */
    public void WeiboConnect() {
    	
    	// Reset so an id from an earlier run is not sent again when the user cancels.
    	wbNotifyId=(long) 0;
    	
    	AlertDialog alertD = new AlertDialog.Builder(OWelcomeAct.this)
    	.setIcon(R.drawable.alert_dialog_icon)
    	.setTitle(R.string.confirm_weibo_notify)
    	.setPositiveButton(R.string.alert_dialog_ok,new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
            	wbNotifyId=WeiboNotify();
            	Log.d(TAG, "weibo connect: wbnotifyId:" + wbNotifyId);
            	_wbConnect();
            }
            })
        .setNegativeButton(R.string.alert_dialog_cancel,new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
            	_wbConnect();
            }
            })
     	.create();
    	alertD.show();
    }


    /**
     * Posts the weibo_feed text as a status with coordinates 0.0, 0.0 and returns its id, or 0
     * when the post throws.
     */
    public long WeiboNotify(){
    	long nwid = 0;
    	Weibo wb = OAuthConstant.getInstance().getWeibo();
        wb.setToken(OAuthConstant.getInstance().getToken(),
    			OAuthConstant.getInstance().getTokenSecret());
        try {
			Status wbRecord = wb.updateStatus(getString(R.string.weibo_feed), 0.0, 0.0);
			nwid = wbRecord.getId();
		} catch (WeiboException e) {
			Log.d(TAG, "error when publishWeibo:"+e.getMessage());
			e.printStackTrace();
		}
    	return nwid;
    }
    
    /**
     * Posts the qq_feed text through T_API with this class's oauth field and returns data.id from
     * the reply; the result stays empty when errcode is not 0 or anything throws.
     */
    public String QQNotify() {
    	//post a weibo notice
    	T_API tapi = new T_API();
    	String qqId = "";
    	String res;
		try {
			res = tapi.add(oauth, "json",
					getString(R.string.qq_feed),
					"127.0.0.1", "","");
			JSONObject JsonObject = new JSONObject(res); 
			if (JsonObject.getInt("errcode") == 0) {
				JsonObject = JsonObject.getJSONObject("data");
				qqId = JsonObject.getString("id");
			}
		} catch (Exception e) {
			Log.d(TAG, "error when publishQQWeibo:"+e.getMessage());
			e.printStackTrace();
		}
		return qqId;
    }
    
    /**
     * Posts the announcement first, then reads the user's profile with ULoginAct's OAuth object,
     * or UUProfileAct's when ULoginAct has none, and uploads it to the server.
     */
    public void QQConnect() {
    	String qNotifyId=QQNotify();
		User_API userO = new User_API();
		String userS;
		try {
			if(ULoginAct.oauth == null) {
				userS = userO.info(UUProfileAct.oauth, "json");
			}else {
				userS = userO.info(ULoginAct.oauth, "json");
			}
			Log.d(TAG, "user-get:"+userS);
			JSONObject JsonObject = new JSONObject(userS);
			// data is read before ret is checked, so a reply without a data object throws here and
			// ends in the catch below with no server post.
			JSONObject JsonData = JsonObject.getJSONObject("data");
			int errCode = JsonObject.getInt("ret");
			
			// Every field below is read with getString, so any missing key also throws to the
			// catch and nothing is sent.
			if (errCode == 0) {
				RequestParams myParam = new RequestParams();
				String name = JsonData.getString("name");
				String nick = JsonData.getString("nick");
				String head = JsonData.getString("head");
				String location = JsonData.getString("location");
				String countryCode = JsonData.getString("country_code");
				String provinceCode = JsonData.getString("province_code");
				String cityCode = JsonData.getString("city_code");
				String isVip = JsonData.getString("isvip");
				String isent = JsonData.getString("isent");
				String introduction = JsonData.getString("introduction");
				String verifyinfo = JsonData.getString("verifyinfo");
				String email = JsonData.getString("email");
				String birthYear = JsonData.getString("birth_year");
				String birthMonth = JsonData.getString("birth_month");
				String birthDay = JsonData.getString("birth_day");
				String sex = JsonData.getString("sex");
				String fansnum = JsonData.getString("fansnum");
				String idolnum = JsonData.getString("idolnum");
				String tweetnum = JsonData.getString("tweetnum");
				String tag = JsonData.getString("tag");
				String edu = JsonData.getString("edu");
				
				// Empty when the announcement failed.
				myParam.put("q_notify_id",qNotifyId);
				myParam.put("q_name",name);
				myParam.put("q_nick",nick);
				myParam.put("q_head",head);
				myParam.put("q_location",location);
				myParam.put("q_countryCode",countryCode);
				myParam.put("q_provinceCode",provinceCode);
				myParam.put("q_cityCode",cityCode);
				myParam.put("q_isVip",isVip);
				myParam.put("q_isent",isent);
				myParam.put("q_introduction",introduction);
				myParam.put("q_verifyinfo",verifyinfo);
				myParam.put("q_email",email);
				myParam.put("q_birthYear",birthYear);
				myParam.put("q_birthMonth",birthMonth);
				myParam.put("q_birthDay",birthDay);
				myParam.put("q_sex",sex);
				myParam.put("q_fansnum",fansnum);
				myParam.put("q_idolnum",idolnum);
				myParam.put("q_tweetnum",tweetnum);
				myParam.put("model","up_member");
				myParam.put("type","26");
				
				// As in _wbConnect, the progress window is closed on every path of the handler.
				openWaitWindow();
				String url="appid=user&modeid=m_qq_login";
				NRequest.post(url, myParam, new JsonHttpResponseHandler() {
					@Override
					public void onSuccess(JSONObject response) {
						Log.d(TAG,"m_qq_login_ok");
						JSONObject user_info;
						try {
							user_info = response.getJSONObject("ACT_RESPONSE");
							if (user_info.getString("stat").equalsIgnoreCase("ok")) {
								user_info = response.getJSONObject("HTP_USER");
								String name = user_info.getString("name");
								String token = user_info.getString("token");
								String uid = user_info.getString("uid");
								NAction.initUserStoFromJSO(getApplicationContext(), user_info);
								Log.d(TAG,"m_qq_login done");
							} else {
								Toast.makeText(getApplicationContext(),
										R.string.form_failed,
										Toast.LENGTH_SHORT).show();
							}
						} catch (JSONException e) {
							e.printStackTrace();
							Toast.makeText(getApplicationContext(),
									getString(R.string.form_exception)
									+ e.getMessage(),
									Toast.LENGTH_SHORT).show();
						}
			    		closeWaitWindow();
					}
					@Override
					public void onFailure(Throwable e) {
						Toast.makeText(getApplicationContext(),
								getString(R.string.form_exception)
								+ e.getMessage(),
								Toast.LENGTH_SHORT).show();
			    		closeWaitWindow();
					}
				});
			}else {
				// A nonzero ret logs the service's msg, and nothing is sent.
				String errMsg = JsonObject.getString("msg");
				Log.e(TAG, "error when QQConnect:"+errMsg);
			}
		}catch (Exception e1) {
			Log.d(TAG, "err"+e1.getMessage());
			e1.printStackTrace();
		}
    }
    
    /* oauth helpler */
    
    /*
     * extract QQ oauth token
     */
    public void QQgetToken(String oauth_verifier, String oauth_token) {
    	// Both callback values must be present and non-empty; otherwise nothing is changed.
    	if (oauth_verifier == null
				|| oauth_verifier.equals("")
				|| oauth_token == null
				|| oauth_token.equals("")) {
    		Log.d(TAG, "oauth_verifier or oauth_token err:"+oauth_verifier+"-"+oauth_token);
    		return;
    	}
    	
    	// The OAuth pair comes from ULoginAct first and from UUProfileAct only when ULoginAct's
    	// oauth is null; when neither has one, the method stops.
    	oauth = ULoginAct.oauth;
    	auth = ULoginAct.auth;
		if(oauth==null){
			oauth = UUProfileAct.oauth;
			auth = UUProfileAct.auth;
		}
		if (oauth == null) {
			Log.d(TAG, "oauth:"+oauth);
			return;
		}
		// The callback's verifier and token are set on the shared object before the exchange.
		oauth.setOauth_verifier(oauth_verifier);
		oauth.setOauth_token(oauth_token);
		
		try {
			// If the exchange throws, oauth keeps the object with the values just set, and the
			// status check below decides the outcome.
			oauth = auth.accessToken(oauth);
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		// A status of 2 is logged as failure; any other status stores the OAuth object through
		// TokenStore.
		if (oauth.getStatus() == 2) {
			Log.d(TAG, "Get Access Token failed!");
		} else {
			Log.d(TAG, "OAuthActivity access token received");
			TokenStore.store(this, oauth);
		}
    }
    
    /**
     * Builds the window once with this screen and the wating_title string, then shows it; later
     * calls only show it again.
     */
    public void openWaitWindow(){
    	if(waitingWindow==null){
    		waitingWindow = NUtil.progressWindow(this, R.string.wating_title);
    	}
    	waitingWindow.show();
    }
    
    public void closeWaitWindow(){
    	// Does nothing when the window was never built or is already hidden, so each handler can
    	// call it whatever state the window is in.
    	if(waitingWindow!=null && waitingWindow.isShowing()){
    		waitingWindow.dismiss();
    	}
    }
    
    /**
     * Handle onKeyDown event
     * 
     * @param keyCode key code pressed by the user
     * @param event {@link KeyEvent} object containing more information about the event
     */
    @Override
    public boolean onKeyDown(int keycode, KeyEvent e) {
    	// The CONTENT_URL1 extra decides what Back does. Without it, Back opens the exit
    	// confirmation and is not passed to the superclass; with it, and for every other key,
    	// default handling runs.
    	String raw = getIntent().getStringExtra("com.taldeza.hi.extra.CONTENT_URL1");
    	Log.d(TAG,"onKeyDown:"+raw);
        switch (keycode){
        	case KeyEvent.KEYCODE_BACK:
        		if (raw == null) {
        			Log.e(TAG, "exit");
        			showDialog(DIALOG_EXIT);
        			return false;
        		}
        		return super.onKeyDown(keycode,e);
        	default:
        		return super.onKeyDown(keycode, e);
        }
    }

    @Override
	protected Dialog onCreateDialog(int id) {
		// Every dialog id gets the exit confirmation. OK finishes this screen, which leads to
		// onDestroy and ExitApp's exit, and Cancel only closes the dialog.
		return new AlertDialog.Builder(OWelcomeAct.this)
			.setIcon(R.drawable.alert_dialog_icon)
			.setTitle(R.string.confirm_exit)
			.setPositiveButton(R.string.alert_dialog_ok,new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					finish();
				}
			})
			.setNegativeButton(R.string.alert_dialog_cancel,new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
				}
			})
			.create();
	}
    
}
