/*
 * Chat screen between the signed-in user and the user whose id arrives in the CONTENT_URL1 extra.
 * initChat wires the message list, plays voice messages on click and loads older pages when the
 * list is scrolled to the top. It also issues the first load, registers for ".MChatAct" broadcasts
 * and binds MChatSrv. onSendMessage posts a message and appends it locally at once. myloadContent
 * fetches either a page of history or the latest messages and turns each entry into an incoming or
 * outgoing row. onDestroy releases media and unbinds the service.
 */
package com.taldeza.hi;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.taldeza.base._CBaseAct;
import com.taldeza.item.ChatInItem;
import com.taldeza.item.ChatItem;
import com.taldeza.item.ChatOutItem;
import com.taldeza.util.DateTimeHelper;
import com.taldeza.util.NAction;
import com.taldeza.util.NRequest;
import com.taldeza.widget.AsyncImageView;

import greendroid.widget.ItemAdapter;
import greendroid.widget.item.Item;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MChatAct extends _CBaseAct {
	private static final String TAG = "MChat";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// moreDetail later fills this view from the member's c_photo1 URL.
		mThumbnailView = (AsyncImageView) findViewById(R.id.profileimage);
		mThumbnailView.setDefaultImageResource(R.drawable.user_default_photo);
	}
	
	public void onSendMessage(View v){
		EditText message = (EditText) findViewById(R.id.chat_input);
		String msg = message.getText().toString();
		
		RequestParams param = new RequestParams();
		String voice = null;
		// The input holding the record_sound text marks a voice message, so the current recording
		// file is attached as "voice".
		if (msg.equals(getString(R.string.record_sound))) {
			try {
				voice = currentVoiceFile;
				param.put("voice", new File(currentVoiceFile));
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
		}
		param.put("uid", myUid);
		param.put("msgto", infoId);
		param.put("token", myToken);
		param.put("subject", "");
		param.put("message", msg);
		param.put("model", "up_member");
		Log.i(TAG, "PARAM:" + myUid + "-" + infoId + "-" + msg);
		// A successful send does nothing further; only a failure gives feedback, as a toast with
		// the error message.
		NRequest.post("appid=user&modeid=m_pm_send", param, new JsonHttpResponseHandler() {
					@Override
					public void onSuccess(JSONObject result) {
					};
					@Override
					public void onFailure(Throwable error) {
						Toast.makeText(getApplicationContext(),
								getString(R.string.form_chat_exception) + error.getMessage(), //$NON-NLS-1$
								Toast.LENGTH_SHORT).show();
					};
				});
		InputMethodManager imm = (InputMethodManager) this.getSystemService(this.getApplicationContext().INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(message.getWindowToken(), 0);
		// The outgoing row is added without waiting for the server. Tagging it with the voice path
		// makes it playable through the list click handler.
		Item item = null;
		item = new ChatOutItem(2, 
				message.getText().toString(), 
				NAction.getUName(getApplicationContext()), 
				DateTimeHelper.getDate(),  R.drawable.user_default_photo, "", 0, voice);
		if (voice != null)
			item.setTag(voice);
		adapter.add(item);
		adapter.notifyDataSetChanged();
		// Jumps to the end so the new message is visible.
		chatQueue.setSelection(adapter.getCount());
		chatQueue.setSelected(true);
		message.setText(null);
		message.clearFocus();
	}

	@Override
	public void initChat() {
		infoId = this.getIntent().getStringExtra(
				"com.taldeza.hi.extra.CONTENT_URL1");
		super.initUser("user", infoId); //$NON-NLS-1$
		initMedia();
		ImageView userImg = (ImageView) findViewById(R.id.user_detail);
		userImg.setVisibility(View.VISIBLE);
		chatQueue = (ListView) findViewById(R.id.chat_queue);
		chatQueue.setDividerHeight(0);
		chatQueue.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> l, View v, int position,
					long id) {
				// The tag holds a voice path and is null for plain text rows, which clicks leave
				// alone.
				ChatItem _item = (ChatItem) l.getAdapter().getItem(position);
				Object voiceO = _item.getTag(); 
				Log.d(TAG, "item click");
				if (voiceO != null) {
					String voice = voiceO.toString();
					Log.d(TAG,"File:" + voice + " to be played");
					// Each of the three playback exceptions shows the same toast and is logged.
					try {
						playNextVoice(voice);
					} catch (IllegalArgumentException e) {
						Toast.makeText(getApplicationContext(), R.string.play_voice_exception, Toast.LENGTH_SHORT).show();
						Log.d(TAG, "IllegalArgumentException:" + e.getMessage());
						e.printStackTrace();
					} catch (IllegalStateException e) {
						Toast.makeText(getApplicationContext(), R.string.play_voice_exception, Toast.LENGTH_SHORT).show();
						Log.d(TAG, "IllegalStateException:" + e.getMessage());
						e.printStackTrace();
					} catch (IOException e) {
						Toast.makeText(getApplicationContext(), R.string.play_voice_exception, Toast.LENGTH_SHORT).show();
						Log.d(TAG, "IOException:" + e.getMessage());
						e.printStackTrace();
					}
				}
			}
		});
		// Creates the adapter, attaches it and issues the first load inside one lock on the
		// activity.
		synchronized (this) {
			List<Item> items = new ArrayList<Item>();
			adapter = new ItemAdapter(this, items);
			ensureLayout();
			chatQueue.setAdapter(adapter);
			chatQueue.setOnScrollListener(new AbsListView.OnScrollListener() {
				@Override
				public void onScrollStateChanged(AbsListView view,
						int scrollState) {
					Log.i(TAG, "" + view.getFirstVisiblePosition() + "-" + view.getLastVisiblePosition() + "-"+ (view.getCount() - 1));
					// load older messages once scrolled to the top
					if (view.getFirstVisiblePosition() == 0 &&
							scrollState == SCROLL_STATE_IDLE &&
							myload) {
						Log.i(TAG, "LOAD HISTORY");
						myloadContent(true, false, null);
					}
				}

				@Override
				public void onScroll(AbsListView view, int firstVisibleItem,
						int visibleItemCount, int totalItemCount) {
				}
			});
			// The first load uses history=false and latest=false, so rows are appended with sort 0
			// and paging advances.
			myloadContent(false,false, null);
		}
		// register message sync progress
		IntentFilter filter = new IntentFilter(".MChatAct");
		registerReceiver(mReceiver, filter);
		
		// bind the chat service
		this.getApplicationContext().bindService(new Intent("com.taldeza.hi.MChatSrv").setPackage(getPackageName()), //$NON-NLS-1$
				serviceConnection, Context.BIND_AUTO_CREATE);
	}

	@Override
	public void myloadContent(boolean history, boolean latest, String dateline) {
		String start_limit = "" + start + "," + limit;
		String sort = "0";
		if (history) {
			sort = "1";
		}
		// latest mode queries m_pm_list_latest with no limit or sort, so paging state is left as
		// it is.
		NRequest.get(!latest ? 
				"appid=user&modeid=m_pm_list&uid=" + myUid + "&token=" + myToken + "&cid=" + infoId+ "&limit=" + start_limit + "&datatype=json" + "&sort=" + sort :
				"appid=user&modeid=m_pm_list_latest&uid=" + myUid + "&token=" + myToken + "&cid=" + infoId+ "&infoId=" + infoId + "&datatype=json",
				null, new JsonHttpResponseHandler() {
					@Override
					public void onSuccess(JSONObject result) {
						try {
							JSONArray messagesList = result.getJSONObject("HTAppUserData").getJSONObject("user").getJSONArray("up_pm_h");
							for(int i = 0; i < messagesList.length(); i++) {
								JSONObject message = messagesList.getJSONObject(i);
								int mid = message.getInt("id");
								// an entry with id 0 carries the total count in "uid"
								if (mid == 0) {
									total = message.getInt("uid");
								} else {
									String msg = message.getString("message");
									String dateline = message.getString("dateline");
									String uidFrom = message.getString("uid_from");
									JSONObject user = message.getJSONObject("up_member");
									String userPhoto = user.getString("c_photo");
									int type = message.getInt("type");
									// The server sends the literal text "null" for a missing
									// photo, and this maps it to no URL.
									if (userPhoto.equals("null"))
										userPhoto = "";
									String voice = null;
									// For type 100 the message body is the voice reference, which
									// becomes the row's tag.
									if (type == 100)
										voice = msg;
									String uName = user.getString("c_name");
									Log.i(TAG, "voice:" + msg);
									Item item = null;
									// uid_from equal to myUid gives an outgoing row; any other
									// sender gives an incoming row.
									if (uidFrom.equals(myUid)) {
										 item = new ChatOutItem(2, 
												msg,
												uName, 
												dateline,
												R.drawable.user_default_photo, userPhoto, 0, voice);
									} else {
										 item = new ChatInItem(2,
												 msg, 
												 uName, 
												 dateline,
												 R.drawable.user_default_photo, userPhoto, R.drawable.user_level_4, voice);
									}
									item.setTag(voice);
									// Each history entry goes to position 0, so for a batch [a, b]
									// the list reads b, a, then the older rows.
									if(history) {
										adapter.insert(item, 0);
									} else {
										adapter.add(item);
									}
								}
							}
							if (!latest) {
								// E.g. start 10, limit 10, total 15: 20 > 15 stops further loads.
								// With total 30, start becomes 20.
								if (start + limit > total) {
									myload = false;
								} else {
									start = start + limit;
								}
							}
							
							adapter.notifyDataSetChanged();
							// The latest load scrolls to the bottom only when it returned entries.
							if (latest && messagesList.length() > 0)
								chatQueue.setSelection(adapter.getCount());
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(Throwable error) {
					}
				});
	}

	@Override
	public void onMyFollow(View v) {

	}

	@Override
	public int returnView() {
		return R.layout.im_chat;
	}

	@Override
	public void onDestroy() {
		releaseMedia();
		getApplicationContext().unbindService(serviceConnection);
		super.onDestroy();
	}

	@Override
	public void getDataFromCache(String uid) {
		
	}

	@Override
	public void mDcb(JSONObject user, JSONObject member) {
		
	}

	/**
	 * Fills the header with the member's name and signature, and sets the thumbnail when c_photo1
	 * is non-empty.
	 */
	@Override
	public void moreDetail(JSONObject user, JSONObject member) {
		TextView profilescreenname = (TextView) findViewById(R.id.profilescreenname);
		try {
			String uName = member.getString("c_name");
			String highResImg = member.getString("c_photo"); //$NON-NLS-1$
			String midThumb = member.getString("c_photo1"); //$NON-NLS-1$
			String lowResImg = member.getString("c_photo2"); //$NON-NLS-1$
			profilescreenname.setText(uName);
			TextView userSign = (TextView) findViewById(R.id.user_sign);
			String sign = member.getString("c_desciption");
			// The literal "null" signature is replaced by the no_sign text.
			if (sign.equals("null"))
				sign = getString(R.string.no_sign);
			userSign.setText(sign);
			if (!midThumb.equals("")) { //$NON-NLS-1$
				mThumbnailView.setUrl(midThumb);
			} else {
				mThumbnailView
						.setDefaultImageResource(R.drawable.user_default_photo);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

}
