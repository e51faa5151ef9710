/*
 * Shows another user's profile, picked by the id in the launching intent, and lets the viewer
 * follow or unfollow that user, send a "hi", or open a chat. onCreate reads the session uid and
 * token and the stored position, sets up the thumbnail view, then passes "user" and the profiled
 * id to the base class's initUser. The overridden callbacks moreDetail, mDcb and getDataFromCache
 * then fill the screen from user and member JSON, and _viewProfile builds the relation text, name,
 * signature and photo. The shared state is the followed flag: mDcb sets it from friend_flag, and
 * onAttention reads it to choose the request and flips it only when the server answers ok.
 */
package com.taldeza.hi;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.taldeza.base._UBaseAct;
import com.taldeza.util.NAction;
import com.taldeza.util.NRequest;
import com.taldeza.util.NStorage;
import com.taldeza.widget.AsyncImageView;

import java.io.File;
import java.text.MessageFormat;

import org.json.JSONException;
import org.json.JSONObject;

public class UProfileAct extends _UBaseAct{
	private static final String TAG = "UProfileAct";

	/**
	 * Id of the profiled user, taken from the CONTENT_URL1 extra; it is sent as t_uid when
	 * following, as tid when saying hi, and passed on to the chat screen.
	 */
	private String 		infoId ;
	protected String 	myUid;
	protected String 	myToken;
	protected String 	latitude, longitude; 
	protected File		profileimage;
	/**
	 * Stays false until mDcb runs, so a follow tap before then sends a follow request with tag
	 * "1".
	 */
	protected boolean	followed = false;
	protected String	profileimagePath = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setActionBarContentView(R.layout.u_profile);
		
		// Null if the extra is absent; the value is passed on unchanged to initUser and to every
		// request below.
		infoId = getIntent().getStringExtra("com.taldeza.hi.extra.CONTENT_URL1");
		
		myUid = NAction.getUID(getApplicationContext());
		myToken = NAction.getToken(getApplicationContext());
		// Position strings from shared storage; only the follow request sends them.
		latitude = NStorage.getSP(getApplicationContext(), "position.latitude");	
		longitude = NStorage.getSP(getApplicationContext(), "position.longitude");

		mThumbnailView = (AsyncImageView)this.findViewById(R.id.profileimage);
		mThumbnailView.setDefaultImageResource(R.drawable.user_default_photo);

		setTitle(getString(R.string.profile_user));
		findViewById(R.id.relative_following).setVisibility(View.VISIBLE);
		
		// The session values and thumbnail view above are set before this call, since the
		// callbacks it leads to read them.
		super.initUser("user", infoId);
	}
	
	
	public void onFocus(View v){
		NAction.focusAct(getApplicationContext());
	}

	public void onBlock(View v){
		NAction.blockAct(getApplicationContext());
	}

	public void onChat(View v){
        Intent intent = new Intent(this, MChatAct.class);
        intent.putExtra("com.taldeza.hi.extra.CONTENT_URL1", infoId);
        startActivity(intent);		
	}

	public void onProfile(View v){
	}

	public void onAttention(View v) {
		RequestParams param = new RequestParams();
		param.put("uid", myUid);
		param.put("token", myToken);
		param.put("latitude", latitude);
		param.put("longitude", longitude);
		param.put("t_uid", infoId);
		param.put("model", "up_follow_h");
		
		// The tag comes from the current state: followed true sends "0" to unfollow, false sends
		// "1" to follow.
		if ( getFollowedState()){
			param.put("tag", "0");// for unfollow
		}else{
			param.put("tag", "1");// for follow
		}

		NRequest.post("appid=user&modeid=m_follow_add", param, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(JSONObject result) {
                try {
					JSONObject act_response = result.getJSONObject("ACT_RESPONSE");
					String act_stat = act_response.getString("stat");

					Button followBtn = (Button)findViewById(R.id.follow_btn);

                	// for updates
					if ( act_stat.equalsIgnoreCase("ok")){

						// On ok the state flips: if it was following, the button shows
						// user_action_1 and followed becomes false, otherwise user_action_1_1 and
						// true; on any other reply the flag and button stay unchanged.
						if ( getFollowedState()){
							followBtn.setText(R.string.user_action_1);
							followed = false;
						}else{
							followBtn.setText(R.string.user_action_1_1);
							followed = true;
						}
						Toast toast = Toast.makeText(getApplicationContext(), getString(R.string.form_ok), Toast.LENGTH_SHORT);
						toast.show();
					}else{
						// A non-ok reply must carry "info"; if it does not, getString throws and
						// the catch below shows the exception toast instead.
						String info = act_response.getString("info");
						Toast toast = Toast.makeText(getApplicationContext(), getString(R.string.form_failed)+info, Toast.LENGTH_SHORT);
						toast.show();
					}
                } catch (JSONException e) {
					Toast toast = Toast.makeText(getApplicationContext(), getString(R.string.form_exception)+e.getMessage(), Toast.LENGTH_SHORT);
					toast.show();
                    e.printStackTrace();
                }
            }
			@Override
			public void onFailure(Throwable error) {
				// Network or HTTP errors land here, and the follow state is left as it was.
				Toast toast = Toast.makeText(getApplicationContext(), getString(R.string.form_exception)+error.getMessage(), Toast.LENGTH_SHORT);
				toast.show();
			}
		});
	}	

	@Override
	public void showProfileimageMan(View v){
	}	

	@Override
	public void moreDetail(JSONObject user, JSONObject member){
		// The header is filled first, then the details, with false as the last argument where the
		// cache path passes true.
		_viewProfile(user, member);
		_moreDetail(user, member, false);
	}
	
	public boolean getFollowedState() {
		return followed;
	}
	public void onHi(View v) {
		RequestParams param = new RequestParams();
		param.put("uid", myUid);
		param.put("token", myToken);
		param.put("tid", infoId);
		// Same model value as the follow request, but the target id goes under "tid" rather than
		// "t_uid" and no position is sent.
		param.put("model", "up_follow_h");

		NRequest.post("appid=user&modeid=m_hi_send", param, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(JSONObject result) {
                try {
					JSONObject act_response = result.getJSONObject("ACT_RESPONSE");
					String act_stat = act_response.getString("stat");
                	// for updates
					if ( act_stat.equalsIgnoreCase("ok")){
						Toast toast = Toast.makeText(getApplicationContext(), getString(R.string.form_hi_ok), Toast.LENGTH_LONG);
						toast.show();
					}else{
						String info = act_response.getString("info");
						Toast toast = Toast.makeText(getApplicationContext(), getString(R.string.form_failed)+info, Toast.LENGTH_SHORT);
						toast.show();
					}
                } catch (JSONException e) {
					Toast toast = Toast.makeText(getApplicationContext(), getString(R.string.form_exception)+e.getMessage(), Toast.LENGTH_SHORT);
					toast.show();
					e.printStackTrace();
                }
            }
			@Override
			public void onFailure(Throwable error) {
				Toast toast = Toast.makeText(getApplicationContext(), getString(R.string.form_exception)+error.getMessage(), Toast.LENGTH_SHORT);
				toast.show();
			}
		});
	}	

	@Override
	public void onMyFollow(View v){
	}
	
	
	public void onReturn(View v){
		finish();
	}
		

	@Override
	public void mDcb(JSONObject user, JSONObject member) {
		Button followBtn = (Button)findViewById(R.id.follow_btn);
		try {
			// friend_flag "1" or "2" counts as followed and sets the unfollow label; any other
			// value, such as "3", clears the flag and keeps the button's current text; if the key
			// is missing the exception skips showing the button.
			String isFriend = member.getString("friend_flag");
			
			if ( isFriend.equals("1") || isFriend.equals("2") ){
				followed = true;
				followBtn.setText(R.string.user_action_1_1);
			}else{
				followed = false;
			}
			
			// Done, show Follow Button
			followBtn.setVisibility(View.VISIBLE);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}


	@Override
	public void getDataFromCache(String uid) {
		// The cached record goes in as member with user null; _viewProfile reads only member, so
		// the null does not matter there.
		JSONObject jso = CacheDB.getUser(uid);
		if ( jso != null ){
			Log.d(TAG, "getDataFromCache:"+uid);
			_viewProfile(null, jso);
			_moreDetail(null, jso, true);
		}
	}

	public void _viewProfile(JSONObject user, JSONObject member){
		try {
			//*********************************************
			// Following text
			//*********************************************
			TextView followingText = (TextView)findViewById(R.id.isfollowing_text);
			TextView profilescreenname = (TextView)findViewById(R.id.profilescreenname);

			// Each field uses getInt or getString, so one missing key throws and stops the rest of
			// the update, leaving later views as they were.
			int encCount = member.getInt("enc_count");
			String commonFriends = member.getString("common_friends");
			String commonFriendsList = member.getString("common_friends_list");
			String isFriend = member.getString("friend_flag"); 
			Log.d(TAG, "isFriend:"+isFriend);
			
			String friendStat = "";
			// Example: friend_flag "2", enc_count 3, common_friends "0" gives the
			// is_followed_by_you text followed by encounter_text formatted with 3, and no second
			// line.
			if ( isFriend.equals("1")){
				friendStat += getString(R.string.is_friend);
			}else if ( isFriend.equals("2")){
				friendStat += getString(R.string.is_followed_by_you);
			}else if ( isFriend.endsWith("3")){
				friendStat +=getString(R.string.is_followed_by_ta);
			}else{
				friendStat +=getString(R.string.is_stranger);
			}
			if ( encCount > 0 ){
				friendStat +=MessageFormat.format(getString(R.string.encounter_text), encCount);
			}
			// common_friends is compared as the string "0"; any other value adds a new line with
			// the list and count formatted into following_text.
			if ( !commonFriends.equals("0") )
				friendStat += "\n"+MessageFormat.format(getString(R.string.following_text), commonFriendsList, commonFriends );
			// trim strips leading and trailing whitespace from the joined text.
			followingText.setText(friendStat.trim());
			
			String tinyThumb = member.getString("c_photo"); // Tiny thumb
			String midThumb = member.getString("c_photo1"); // mid thumb
			// The value is unused, but the read still throws if the key is absent.
			member.getString("c_photo2");
			
			//*********************************************
			// title & name
			//*********************************************
			Log.d(TAG, "c_name:"+ member.getString("c_name"));
			profilescreenname.setText( member.getString("c_name") );
			TextView userSign = (TextView)findViewById(R.id.user_sign);
			String desc = member.getString("c_desciption");
			// A JSON null comes back from getString as the text "null", which is replaced by the
			// no_sign string.
			if ( desc.equals("null") )
				desc = getString(R.string.no_sign);
			userSign.setText(desc);

	        
	        // try tiny 
	        if ( midThumb.equals("") || midThumb == null || midThumb.equals("null")){
	        	if ( !tinyThumb.equals("") && !tinyThumb.equals("null")){
	        		if ( mThumbnailView != null )
	        			mThumbnailView.setUrl(tinyThumb);// direct thumbnail, not larger size
	        	}else{
	        		// default user image
	        		if ( mThumbnailView != null )
	        			mThumbnailView.setDefaultImageResource(R.drawable.user_default_photo);
	        	}
	        }else{
	        	// try mediate 
	    		Log.d(TAG, "midThumb:"+midThumb);
	        	if ( mThumbnailView != null )
	        		mThumbnailView.setUrl(midThumb);
			}

		} catch (JSONException e) {
			Log.d(TAG, "_viewProfile err:"+e.getMessage());
			e.printStackTrace();
		}		
	}
}
