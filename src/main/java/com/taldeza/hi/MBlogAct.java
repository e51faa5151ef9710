/*
 * Shows a message feed as a list whose last row is a progress item, newest messages first.
 * initChat builds the adapter, loads the first page, registers for the ".MBlogAct" broadcast that
 * MBlogSrv sends, and binds that service. myloadContent has two modes. Paged loads use start and
 * limit and are inserted above the progress row. Latest loads ask for ids above maxBlogId and go
 * to the top. Sent messages are added to the top at once, without waiting for the server's reply.
 */
package com.taldeza.hi;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.taldeza.base._CBaseAct;
import com.taldeza.item.ChatInItem;
import com.taldeza.item.ChatOutItem;
import com.taldeza.util.DateTimeHelper;
import com.taldeza.util.NAction;
import com.taldeza.util.NRequest;

import greendroid.widget.ItemAdapter;
import greendroid.widget.item.Item;
import greendroid.widget.item.ProgressItem;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MBlogAct extends _CBaseAct {

	private static final String TAG = "MBlog";

	/**
	 * Highest message id seen in list responses or send replies; while it is 0, latest queries are
	 * skipped because there is no baseline.
	 */
	private int maxBlogId = 0;

	@Override
	public void onMyFollow(View v) {
	}

	@Override
	public void onSendMessage(View v) {
		EditText message = (EditText) findViewById(R.id.chat_input);
		String msg = message.getText().toString();
		RequestParams param = new RequestParams();
		param.put("uid", myUid);
		param.put("token", myToken);
		param.put("latitude", latitude);
		param.put("longitude", longitude);
		param.put("message", msg);
		param.put("model", "up_blog_h");
		Log.i(TAG, "PARAM:" + myUid + "-" + infoId + "-" + msg);
		NRequest.post("appid=user&modeid=m_blog_send", param, new JsonHttpResponseHandler() {

			@Override
			public void onSuccess(JSONObject result) {
				// already shown at the top: counted as seen, so the next latest load does not add it again
				maxBlogId = Math.max(maxBlogId, result.optInt("id"));
			}

			@Override
			public void onFailure(Throwable error) {
				Toast toast = Toast.makeText(getApplicationContext(), getString(R.string.form_chat_exception) + error.getMessage(), Toast.LENGTH_SHORT);
				toast.show();
			}

		});

		// Hides the keyboard right after posting; the local item below is built without waiting
		// for the server's reply, using the current local date.
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(message.getWindowToken(), 0);
		Item item = new ChatOutItem(2, message.getText().toString(), NAction.getUName(getApplicationContext()), DateTimeHelper.getDate(),
				R.drawable.user_default_photo, "", R.drawable.user_level_4, "");
		// Index 0 is the top, matching where latest loads insert new messages.
		adapter.insert(item, 0);
		adapter.notifyDataSetChanged();
		message.setText(null);
		message.clearFocus();

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Unbinds through the application context because the bind in initChat used that same
		// context.
		this.getApplicationContext().unbindService(serviceConnection);
	}

	@Override
	public int returnView() {
		return R.layout.im_blog;
	}

	@Override
	public void getDataFromCache(String infoId) {
	}

	@Override
	public void initChat() {
		chatQueue = (ListView) findViewById(R.id.chat_queue);
		chatQueue.setDividerHeight(0);
		synchronized (this) {
			List<Item> items = new ArrayList<Item>();
			// The adapter starts with only the progress item, so that row stays last and paged
			// inserts go above it.
			progressItem = new ProgressItem("", true);
			items.add(progressItem);
			adapter = new ItemAdapter(this, items);
			ensureLayout();
			chatQueue.setAdapter(adapter);

			chatQueue.setOnScrollListener(new AbsListView.OnScrollListener() {

				@Override
				public void onScrollStateChanged(AbsListView view, int scrollState) {
					// 滚动停止且到达列表底部时加载历史记录
					if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && view.getLastVisiblePosition() == view.getCount() - 1 && myload) {
						Log.i(TAG, "LOAD HISTORY");
						myloadContent(true, false, null);
					}
				}

				@Override
				public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				}
			});

			// First page: neither history nor latest, so sort stays "0" and the paged URL is used.
			myloadContent(false, false, null);
		}
		IntentFilter mIntentFilter = new IntentFilter(".MBlogAct");
		registerReceiver(mReceiver, mIntentFilter);
		// setPackage restricts the bind to a service in this app's own package.
		getApplicationContext().bindService(new Intent(".MBlogSrv").setPackage(getPackageName()), serviceConnection, Context.BIND_AUTO_CREATE);
		Log.i(TAG, "bindService");
	}

	@Override
	public void mDcb(JSONObject user, JSONObject data) {
	}

	public int getMaxBlogId() {
		return this.maxBlogId;
	}

	@Override
	protected void myloadContent(final boolean history, final boolean latest, String dateline) {
		if (latest && getMaxBlogId() == 0) {
			return;
		}
		// Paging window as "offset,count"; for example, start 20 and limit 10 give "20,10". Only
		// the non-latest URL uses it.
		String start_limit = start + "," + limit;
		String sort = "0";
		if (history) {
			sort = "1";
		}
		// The latest URL sends mid (the highest id seen) and no limit or sort; the paged URL sends
		// the window and a sort of 1 for history.
		String url = (latest ? "appid=user&modeid=m_blog_list_latest&uid=" + myUid + "&token=" + myToken + "&cid=" + infoId + "&infoId=" + infoId + "&latitude="
				+ latitude + "&longitude=" + longitude + "&mid=" + getMaxBlogId() + "&datatype=json" : "appid=user&modeid=m_blog_list&uid=" + myUid + "&token="
				+ myToken + "&cid=" + infoId + "&limit=" + start_limit + "&latitude=" + latitude + "&longitude=" + longitude + "&datatype=json" + "&sort=" + sort);
		NRequest.get(url, null, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(JSONObject result) {
				try {
					JSONArray messagesList = result.getJSONObject("HTAppUserData").getJSONObject("user").getJSONArray("up_blog_h");
					int mid;
					for (int i = 0; i < messagesList.length(); i++) {
						JSONObject message = messagesList.getJSONObject(i);
						mid = message.getInt("id");
						// Every record, including the id-0 count record, can raise maxBlogId.
						if (mid > maxBlogId) {
							maxBlogId = mid;
						}

						// id 为 0 的记录在 uid 字段中带回总数
						if (mid == 0) {
							total = message.getInt("uid");
							continue;
						}
						String msg = message.getString("message");
						String dateline = message.getString("dateline");
						String uidFrom = message.getString("uid");
						JSONObject user = message.getJSONObject("up_member");
						String userPhoto = user.getString("c_photo");
						String uName = user.getString("c_name");
						if (userPhoto.equals("null")) {
							userPhoto = "";
						}
						Item item;
						// Messages from the current user are shown as outgoing items, all others
						// as incoming.
						if (uidFrom.equals(myUid)) {
							item = new ChatOutItem(2, msg, uName, dateline, R.drawable.user_default_photo, userPhoto, R.drawable.user_level_4, "");
						} else {
							item = new ChatInItem(2, msg, uName, dateline, R.drawable.user_default_photo, userPhoto, R.drawable.user_level_4, "");
						}
						if (latest) {
							adapter.insert(item, 0);
						} else {
							// Inserting at count - 1 keeps the progress row last; for example,
							// with 4 messages plus progress (count 5) the new item goes to index
							// 4, just above it.
							int index = adapter.getCount();
							if (index <= 0) {
								index = 0;
							} else {
								index--;
							}
							adapter.insert(item, index);
						}
					}
					if (!latest) {
						// Paging stops when the window passes the total: with start 0, limit 10
						// and total 8, 10 > 8 turns myload off and removes the progress row;
						// otherwise start moves on by limit.
						if (start + limit > total) {
							myload = false;
							adapter.remove(progressItem);
						} else {
							start += limit;
						}
					}
					adapter.notifyDataSetChanged();
				} catch (JSONException e) {
					// A malformed response is only printed; notifyDataSetChanged is skipped for
					// it.
					e.printStackTrace();
				}
			}

			// Network failures of list loads are ignored without feedback.
			@Override
			public void onFailure(Throwable error) {
			}
		});
	}
}
