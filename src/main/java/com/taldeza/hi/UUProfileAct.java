/*
 * Shows the profile of a user met over Bluetooth, with one list row per recorded encounter, and
 * lets the viewer publish a status about looking for that person on Renren, Tencent Weibo or Sina
 * Weibo. onCreate reads the profile id and the viewer's credentials, builds an empty list adapter
 * and hands the id to the base class's initUser. moreDetail fills the name, address and encounter
 * rows and stores the seeker fields that the publishing dialogs later format and send. Publishing
 * goes through onAsk, which always starts Renren authorization; success leads to renrenOnComplete,
 * a text dialog, an asynchronous Renren status post and, once that succeeds, a request that
 * records the seeker on the app server.
 */
package com.taldeza.hi;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.renren.api.connect.android.AsyncRenren;
import com.renren.api.connect.android.Renren;
import com.renren.api.connect.android.common.AbstractRequestListener;
import com.renren.api.connect.android.exception.RenrenAuthError;
import com.renren.api.connect.android.exception.RenrenError;
import com.renren.api.connect.android.status.StatusSetRequestParam;
import com.renren.api.connect.android.status.StatusSetResponseBean;
import com.renren.api.connect.android.view.RenrenAuthListener;
import com.tencent.weibo.api.T_API;
import com.tencent.weibo.beans.OAuth;
import com.tencent.weibo.utils.OAuthClient;
import com.taldeza.base._UBaseAct;
import com.taldeza.item.GridBoxItem;
import com.taldeza.util.DateTimeHelper;
import com.taldeza.util.NAction;
import com.taldeza.util.NRequest;
import com.taldeza.util.NStorage;
import com.taldeza.util.NUtil;
import com.taldeza.util.OAuthConstant;
import com.taldeza.util.TokenStore;
import com.taldeza.util.VeDate;

import greendroid.widget.ItemAdapter;
import greendroid.widget.item.Item;

import java.io.File;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import weibo4android.Weibo;
import weibo4android.WeiboException;
import weibo4android.http.RequestToken;

public class UUProfileAct extends _UBaseAct {
	private static final String TAG = "UUProfileAct";
	protected File profileimage;
	protected String myUid;
	protected String myToken;
	protected String infoId; // profile user id attrs:CONTENT_URL1
	protected String latitude;
	protected String longitude;
	protected boolean followed = false;
	protected String profileimagePath = null;
	/**
	 * seekerAddress, seekerName and seekerCount are filled by moreDetail, and seekerContent by the
	 * dialogs; until moreDetail succeeds the status text formats a count of 0 and a name of null.
	 */
	protected String seekerAddress;
	protected String seekerName;
	protected int seekerCount;
	protected String seekerContent;
    /**
     * Holds one GridBoxItem per encounter; it starts empty in onCreate and only moreDetail adds
     * rows.
     */
    protected ItemAdapter adapter; 
	protected ListView encounterList;          
    /**
     * Created in onCreate on the main thread, so runnables posted by the Renren auth listener run
     * there and can show toasts.
     */
    private Handler handler;
    private Renren renren;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setActionBarContentView(R.layout.uu_profile);
		// The profile id comes from the launching intent and is passed to initUser below; a
		// missing extra gives null.
		infoId = getIntent().getStringExtra("com.taldeza.hi.extra.CONTENT_URL1");
		myUid = NAction.getUID(getApplicationContext());
		myToken = NAction.getToken(getApplicationContext());
		// Last stored position values under the keys position.latitude and position.longitude; no
		// method in this class reads them.
		latitude = NStorage.getSP(getApplicationContext(),"position.latitude");
		longitude = NStorage.getSP(getApplicationContext(),"position.longitude");
		setTitle(getString(R.string.profile_unkown_user));
		// Your Renren application information.
		renren = new Renren("YOUR_RENREN_API_KEY",
				"YOUR_RENREN_SECRET", "YOUR_RENREN_APP_ID", this);
        handler = new Handler();

		// The adapter is attached before any rows exist, so moreDetail can add to it and only
		// needs notifyDataSetChanged to refresh the list.
		synchronized (this) {
			encounterList = (ListView) findViewById(R.id.encounter_queue);
			encounterList.setDividerHeight(0);
            List<Item> items = new ArrayList<Item>();
            adapter = new ItemAdapter(this,items);
            ensureLayout();
            encounterList.setAdapter(adapter);
		}
		Log.d(TAG,"onCreate:"+infoId);
		super.initUser("feed", infoId);
        Button findHimBtn = (Button)this.findViewById(R.id.findhim_btn);
        // site type: 10 Renren, 30 Tencent QQ, 40 Sina Weibo
        switch(10){
        case 30:
        case 40:
            findHimBtn.setText(R.string.user_action_5);
            findHimBtn.setVisibility(View.VISIBLE);
            break;
        case 10:
            findHimBtn.setText(R.string.user_action_4);
            findHimBtn.setVisibility(View.VISIBLE);
            break;
        }
	}
	
	public void onProfile(View e){
		
	}

	@Override
	public void showProfileimageMan(View v) {
		
	}
	
	/**
	 * Fills the header and the encounter list from the profile and Bluetooth JSON. btname goes to
	 * the user_head view and btaddr to user_name. Each list entry becomes a row whose text
	 * combines the time since enc_time, from DateTimeHelper.getDiff against the current date
	 * string, and a descending number: with three entries the rows are numbered 3, 2, 1. A
	 * JSONException stops the loop, so rows added before it stay and the seeker fields keep their
	 * old values.
	 */
	@Override
	public void moreDetail(JSONObject user, JSONObject blueTooth){
		TextView btnameText = (TextView) findViewById(R.id.user_head);
		TextView btaddrText = (TextView) findViewById(R.id.user_name);
		try {
		    String btaddr = user.getString("btaddr");
		    String btname = user.getString("btname");
		    Log.d(TAG,"moreDetail:"+btaddr + "-"+ btname);
		    btnameText.setText(btname);
		    btaddrText.setText(btaddr);
            JSONArray list = blueTooth.getJSONArray("list");
            for (int i = 0; i < list.length(); i++) {
                String encTime = list.getJSONObject(i).getString("enc_time");
                String encDate = DateTimeHelper.getDiff(encTime,VeDate.getStringDate());
                String encEvent = MessageFormat.format(getString(R.string.encounter_event), encDate, (list.length()-i));
                GridBoxItem gi = new GridBoxItem(encEvent,0);
                adapter.add(gi);
            }
            // Stored only after every row was built, so the count used in the status text equals
            // the number of encounter rows.
            seekerAddress = btaddr;
            seekerName = btname;
            seekerCount = list.length();
            adapter.notifyDataSetChanged();
            NUtil.setListViewHeightBasedOnChildren(encounterList);
		} catch (JSONException e) {
                	Log.d(TAG,"error:"+e.getMessage());
			e.printStackTrace();
		}
	}
	
	public void _viewProfile(JSONObject user, JSONObject blueTooth) {
	}	
	
	/**
	 * Returns followed, which starts false and is not changed by any method in this class.
	 */
	public boolean getFollowedState(){
            return this.followed;
        }
        
        @Override
        public void getDataFromCache(String lastUpdate) {
            
        }

	@Override
	public void mDcb(JSONObject user, JSONObject blueTooth) {
	}

	@Override
	public void onMyFollow(View v) {

	}
	
	public void onReturn(View v){
		this.finish();
	}
	/**
	 * Because the switch is on the constant 10, a tap always goes to Renren authorization;
	 * listener then drives the rest of the flow.
	 */
	public void onAsk(View v){
            switch(10){
            case 30:
                onAskInQQ();
                break;
            case 40:
                onAskInWB();
                break;
            case 10:
                renren.authorize(this,listener);
                break;
            }
	}
        /**
         * Renren authorization callbacks: success opens the publishing dialog through
         * renrenOnComplete, an error shows auth_failed, and both cancel paths do nothing.
         */
        final RenrenAuthListener listener = new RenrenAuthListener() {
            @Override
            public void onComplete(Bundle values) {
               renrenOnComplete();
            }
    
            @Override
            public void onRenrenAuthError(RenrenAuthError renrenAuthError) {
                // The toast is posted through handler so it runs on the main thread where handler
                // was created.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(UUProfileAct.this, getString(R.string.auth_failed), Toast.LENGTH_SHORT).show();
                    }
                });
            }
    
            @Override
            public void onCancelLogin() {
                // 用户取消登录，无需处理
            }
    
            @Override
            public void onCancelAuth(Bundle values) {
                // 用户取消授权，无需处理
            } 
        };
        
        public void onAskInWB(){
            if (OWelcomeAct.requestToken == null) {
                // The consumer key and secret are set as system properties before the Weibo
                // instance is created and the token requested.
                System.setProperty("weibo4j.oauth.consumerKey", Weibo.CONSUMER_KEY);
                System.setProperty("weibo4j.oauth.consumerSecret", Weibo.CONSUMER_SECRET);
                Weibo weibo = new Weibo();
                try {
                    RequestToken requestToken  = weibo.getOAuthRequestToken("qweibo4android://OWelcomeAct");
                    // &from=wap is appended to the authentication URL before it is opened.
                    String url = requestToken.getAuthenticationURL()+"&from=wap";
                    Uri uri = Uri.parse(url);
                    
                    // The request token is saved before the browser opens, so the callback that
                    // returns to the app can find it.
                    OAuthConstant.getInstance().setRequestToken(requestToken);
                    startActivity(new Intent(Intent.ACTION_VIEW, uri));
                    Toast.makeText(getApplicationContext(), R.string.weibo_need_login, Toast.LENGTH_LONG).show();
                } catch (WeiboException e) {
                    e.printStackTrace();
                    Toast.makeText(getApplicationContext(), R.string.weibo_service_500, Toast.LENGTH_LONG).show();
                }
            } else {
                final Weibo weibo = OAuthConstant.getInstance().getWeibo();
                // MessageFormat fills index 0 with seekerCount and index 1 with seekerName in the
                // status_publishing_content pattern.
                String statusContent = MessageFormat.format(getString(R.string.status_publishing_content), this.seekerCount, this.seekerName);
                setTxtDialogParam(R.drawable.alert_dialog_icon, R.string.user_action_5, statusContent, 
                        new DialogInterface.OnClickListener(){
                            public void onClick(DialogInterface dialog, int whichButton){
                                AlertDialog ad = (AlertDialog) dialog;
                                // The text is read from the dialog's editText_prompt view, so the
                                // dialog layout must contain an EditText with that id.
                                EditText t = (EditText) ad.findViewById(R.id.editText_prompt);
                                String content = t.getText().toString().trim();
                                seekerContent = content;
                                try {
                                    // The status is sent with 0.0 for both coordinates, and the
                                    // toasts report the result with the _qq strings.
                                    weibo.updateStatus(seekerContent, 0.0, 0.0);
                                    Toast.makeText(getApplicationContext(), R.string.status_publishing_ok_qq, Toast.LENGTH_SHORT).show();
                                } catch (WeiboException e) {
                                    Log.d(TAG,"error when publishWeibo:"+e.getMessage());
                                    Toast.makeText(getApplicationContext(), R.string.status_publishing_failed_qq, Toast.LENGTH_SHORT).show();
                                    e.printStackTrace();
                                }
                                
                            }
                        }, new DialogInterface.OnClickListener(){
                            public void onClick(DialogInterface dialog, int whichButton){
                                // nothing
                            }
                        });
                    showDialog(8001);
            }
        }
        
        /**
         * Publishes to Tencent Weibo. TokenStore.fetch returns the token at index 0 and the secret
         * at index 1; only when both are non-null and the static OWelcomeAct.oauth is set does it
         * go straight to publishQQWeibo. Otherwise it starts OAuth step 1 and opens the authorize
         * page for the new token in the browser.
         */
        public void onAskInQQ(){
            oauth = OWelcomeAct.oauth;
            String[] oauth_token_array = TokenStore.fetch(this);
            String oauth_token = oauth_token_array[0];
            String oauth_token_secret = oauth_token_array[1];

    		if (oauth_token != null && oauth_token_secret != null && oauth != null) {
                    publishQQWeibo();
        		} else {
	                oauth = new OAuth("qweibo4android://OWelcomeAct");
	        		try {
	                    auth = new OAuthClient();
	                    // oauth 1 step 1
	                    oauth = auth.requestToken(oauth);
	                    // A status of 1 from requestToken is treated as failure and shows
	                    // qq_service_500 instead of opening the browser.
	                    if (oauth.getStatus() == 1) {
                                Log.d(TAG,"QQLogin Get Request Token failed!");
	                        Toast.makeText(getApplicationContext(), R.string.qq_service_500, Toast.LENGTH_LONG).show();
	                    } else {
	                        oauth_token = oauth.getOauth_token();
	                        String url = "http://open.t.qq.com/cgi-bin/authorize?oauth_token="+ oauth_token;
                                Log.d(TAG,"QQLogin url = "+url);
	                        Uri uri = Uri.parse(url);
	                        startActivity(new Intent(Intent.ACTION_VIEW, uri));
	                        Toast.makeText(getApplicationContext(), R.string.qq_need_login, Toast.LENGTH_LONG).show();
	                    }
	                } catch (Exception e) {
	                    e.printStackTrace();
	                    Toast.makeText(getApplicationContext(), R.string.qq_service_500, Toast.LENGTH_LONG).show();
	                }
        		}
        }
		
        /**
         * Static, so the OAuth state set in onAskInQQ is shared with every instance and read later
         * by publishQQWeibo's dialog listener.
         */
        public static OAuthClient auth;
        public static OAuth oauth;
        /**
         * Opens the text dialog with the formatted seeker message; on confirm the edited text is
         * stored in seekerContent and sent through T_API.add with the static oauth. Any exception
         * from the call shows status_publishing_failed_qq; cancel does nothing.
         */
        public void publishQQWeibo() {
            String statusContent = MessageFormat.format(getString(R.string.status_publishing_content), this.seekerCount, this.seekerName);
            renren.getCurrentUid();
            setTxtDialogParam(R.drawable.alert_dialog_icon, R.string.user_action_5, statusContent, 
                    new DialogInterface.OnClickListener(){
                        public void onClick(DialogInterface dialog, int whichButton){
                            AlertDialog ad = (AlertDialog) dialog;
                            EditText t = (EditText) ad.findViewById(R.id.editText_prompt);
                            String content = t.getText().toString().trim();
                            seekerContent = content;
                            T_API tapi = new T_API();
                            try {
                                tapi.add(oauth, "json", content, "127.0.0.1", "", "");
                                Toast.makeText(getApplicationContext(), R.string.status_publishing_ok_qq, Toast.LENGTH_SHORT).show();
                            } catch (Exception e) {
                                Log.d(TAG,"error when publishQQWeibo:"+e.getMessage());
                                Toast.makeText(getApplicationContext(), R.string.status_publishing_failed_qq, Toast.LENGTH_SHORT).show();
                                e.printStackTrace();
                            }
                        }
                    }, new DialogInterface.OnClickListener(){
                        public void onClick(DialogInterface dialog, int whichButton){
                            // nothing
                        }
                    });
                showDialog(8001);
        
        }
        
        /**
         * Runs after Renren authorization succeeds: opens the text dialog with the formatted
         * seeker message and, on confirm, wraps the edited text in a StatusSetRequestParam and
         * publishes it through AsyncRenren. The outcome arrives later in StatusSetListener, not
         * here.
         */
        public void renrenOnComplete() {
            String statusContent = MessageFormat.format(getString(R.string.status_publishing_content), this.seekerCount, this.seekerName);
            renren.getCurrentUid();
            setTxtDialogParam(R.drawable.alert_dialog_icon, R.string.user_action_4, statusContent, 
                    new DialogInterface.OnClickListener(){
                        public void onClick(DialogInterface dialog, int whichButton){
                            AlertDialog ad = (AlertDialog) dialog;
                            EditText t = (EditText) ad.findViewById(R.id.editText_prompt);
                            String content = t.getText().toString().trim();
                            seekerContent = content;
                            StatusSetRequestParam param = new StatusSetRequestParam(content);
                            StatusSetListener listener = new StatusSetListener(UUProfileAct.this);
                            try {
                                new AsyncRenren(renren).publishStatus(param, listener, true);
                                //将param listener 发到服务器
                            } catch (Throwable e) {
                                String errorMsg = e.getMessage();
                                //处理异常
                                Toast.makeText(getApplicationContext(), errorMsg, Toast.LENGTH_LONG).show();
                            }
                        }
                    }, new DialogInterface.OnClickListener(){
                        public void onClick(DialogInterface dialog, int whichButton){
                            // nothing
                        }
                    });
                showDialog(8001);
        
        }
        /**
         * Receives the Renren status-publish result and reports it on the main thread; only a
         * successful publish goes on to record the seeker request on the app server.
         */
        private class StatusSetListener extends AbstractRequestListener<StatusSetResponseBean> {
            private Context context;
            private Handler handler;
 
            public StatusSetListener(Context context) {
                this.context = context;
                // Built on the context's main looper, so every posted runnable runs on the main
                // thread whichever thread delivers the callback.
                handler = new Handler (context.getMainLooper());
            }
            @Override
            public void onRenrenError(RenrenError renrenError) {
                final int errorCode = renrenError.getErrorCode();
                renrenError.getMessage();
                handler.post(new Runnable() {
                    public void run() {
                        // Error code -6 shows status_publishing_cancl; every other code shows the
                        // generic status_publishing_failed message.
                        if (errorCode == (-6))
                            Toast.makeText(context, R.string.status_publishing_cancl, Toast.LENGTH_SHORT).show();
                        else Toast.makeText(context, R.string.status_publishing_failed, Toast.LENGTH_SHORT).show();
                    }
                });
            }
            @Override
            public void onFault(Throwable fault) {
                fault.toString();
                handler.post(new Runnable() {
                    public void run() {
                        Toast.makeText(context, R.string.status_publishing_exception, Toast.LENGTH_SHORT).show();
                    }
                });
            }
            @Override
            public void onComplete(StatusSetResponseBean bean) {
                bean.toString();
                // On the main thread, sends uid, token, seekerAddress, seekerContent and the
                // up_seeker model to appid=user&modeid=m_seeker_add, using the fields as they
                // stand when the publish completes.
                handler.post(new Runnable() {
                    public void run() {
                        // Record the seeker request on the server
                        com.loopj.android.http.RequestParams param = new RequestParams();
                        param.put("uid", NAction.getUID(getApplicationContext())); 
                        param.put("token", NAction.getToken(getApplicationContext())); 
                        param.put("btaddress", seekerAddress); 
                        param.put("content", seekerContent); 
                        param.put("model", "up_seeker"); 
                        NRequest.post("appid=user&modeid=m_seeker_add", param, new JsonHttpResponseHandler(){
                            @Override
                            public void onSuccess(JSONObject result){
                                Log.d(TAG,"sucess");
                                try {
                                    // The server reply counts as success only when
                                    // ACT_RESPONSE.stat equals ok; otherwise the info text is
                                    // appended to form_failed. A reply without these keys ends in
                                    // the JSONException branch with no toast.
                                    JSONObject act_response = result.getJSONObject("ACT_RESPONSE");
                                    if(!(act_response.getString("stat").equals("ok"))) {
                                        String info = act_response.getString("info");
                                        String noticeStr = getString(R.string.form_failed)+info;
                                        Toast.makeText(getApplicationContext(),noticeStr, Toast.LENGTH_SHORT).show();
                                        Log.d(TAG,"error:"+info);
                                    } 
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                            
                            @Override
                            public void onFailure(Throwable error){
                                // A transport failure shows form_exception followed by the error's
                                // message.
                                String noticeStr = getString(R.string.form_exception)+error.getMessage();
                                Toast.makeText(getApplicationContext(),noticeStr, Toast.LENGTH_SHORT).show();
                            }
                        });
                        // This toast appears as soon as the server request is queued, so it
                        // reports the Renren publish, not the server result.
                        Toast.makeText(context, R.string.status_publishing_ok, Toast.LENGTH_SHORT).show();
                    }
                });
            }
        }
}
