/*
 * Base screen for paged lists: it loads JSON pages from a server into a GreenDroid item list that
 * ends with a loading row, and fetches another page when the user scrolls to the bottom. onCreate
 * reads location and account values from NAction, sets up the adapter with the progress row and
 * starts the first load. myloadContent shows cached data through the subclass, requests the
 * subclass URL and passes the JSON to processContent, which subclasses implement and which can use
 * the _process helpers. Those helpers turn people, message or feed entries into rows and either
 * advance start or clear myload. Feed rows are also written to the Cache database.
 */
package com.taldeza.base;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.res.ColorStateList;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ClickableSpan;
import android.text.style.TextAppearanceSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import com.android.R;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.taldeza.db.Cache;
import com.taldeza.item.FeedItem;
import com.taldeza.item.PeopleItem;
import com.taldeza.util.DateTimeHelper;
import com.taldeza.util.NAction;
import com.taldeza.util.NRequest;
import com.taldeza.util.NUtil;
import com.taldeza.util.VeDate;

import greendroid.app.GDListActivity;
import greendroid.widget.ItemAdapter;
import greendroid.widget.item.Item;
import greendroid.widget.item.ProgressItem;
import greendroid.widget.item.SeparatorItem;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class _PBaseAct extends GDListActivity {
	private static final String TAG = "_PBaseAct";

	protected int limit = 10; // 每次下载的条数
	protected int start = 0; // 下载的第一条
	protected int total = 0; // 总条数

	/**
	 * True while more pages may follow. It is seeded from getMyLoad() in onCreate and cleared by
	 * the _process helpers when the last page arrives; after that the scroll listener removes the
	 * progress row instead of requesting more.
	 */
	protected boolean myload = true;

	protected String latitude;
	protected String longitude;
	/**
	 * Read once in onCreate from NAction; getFeedItem compares feed ids against myUid to tell the
	 * user's own feeds from others.
	 */
	protected String myUid;

	protected String myToken;
	/**
	 * Created in onCreate before the first load; getFeedItem writes each feed it parses into it.
	 */
	protected Cache CacheDB;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		List<Item> items = new ArrayList<Item>();
		// The header box is added only when the layout has no search_box view, so a screen with
		// its own search bar gets no extra header.
		if(findViewById(R.id.search_box)==null){
			ListView listView = getListView();
			listView.addHeaderView(LayoutInflater.from(this).inflate(R.layout.v_header_box, null));
		}

		// getMyLoad must already be answerable here, before the first request, since it decides
		// whether scrolling can ever fetch a second page.
		myload = getMyLoad();
		adapter = new ItemAdapter(_PBaseAct.this, items);
		setListAdapter(adapter);

		// The progress row starts as the only item; while paging continues, new rows are inserted
		// in front of it so it stays last.
		adapter.add(progressItem);

		latitude = NAction.getLatitude(getApplicationContext());
		longitude = NAction.getLongitude(getApplicationContext());
		myUid = NAction.getUID(getApplicationContext());
		myToken = NAction.getToken(getApplicationContext());

		ListView mainList = getListView();
		mainList.setDivider(new ColorDrawable(getResources().getColor(R.color.Divider)));
		mainList.setDividerHeight(1);

		// Must exist before myloadContent below, which calls getDataFromCache and whose response
		// handlers can reach getFeedItem.
		CacheDB = new Cache(this);

		// First page; later pages come from the scroll listener, using the same coordinates read
		// above.
		myloadContent(latitude,longitude);
		ListView mainView = getListView();
		mainView.setOnScrollListener(new AbsListView.OnScrollListener() {
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// getCount() includes the header, so this fires once the
				// very last row is on screen.
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
						&& view.getLastVisiblePosition() == view.getCount() - 1) {
					// With myload false no request is sent; reaching the bottom removes the
					// progress row instead, which also covers screens whose getMyLoad returned
					// false.
					if (myload) {
						myloadContent(latitude,longitude);
					} else {
						adapter.remove(progressItem);
						adapter.notifyDataSetChanged();
					}
				}
			}

			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
			}
		});

	}

	@Override
	protected void onResume() {
		super.onResume();
		Log.d(TAG, "onResume");
	}

	/**
	 * Receives the JSON of each successful response; implementations can hand it to one of the
	 * _process helpers, which add rows and update the paging fields.
	 */
	public abstract void processContent(JSONObject result);

	// A page that failed to load; subclasses release what they set for it.
	public void processFailure() {
	}

	/**
	 * Blocks overlapping requests: it is cleared when a request starts and set again only in the
	 * success or failure callbacks, so scroll events during a request are ignored.
	 */
	private boolean myloadContentFlag = true;

	public abstract String myloadUrl(String latitude, String longitude);

	public abstract void getDataFromCache();

	/**
	 * Each call first lets the subclass show cached rows, then fetches the URL the subclass builds
	 * for the given coordinates.
	 */
	public void myloadContent(String latitude, String longitude) {
		if (myloadContentFlag) {

			myloadContentFlag = false;
			getDataFromCache();
			NRequest.get(myloadUrl(latitude, longitude), null,
					new JsonHttpResponseHandler() {

						@Override
						public void onSuccess(JSONObject result) {
							// The flag is set only after processContent returns, so a load
							// triggered during processing is still ignored.
							processContent(result);
							myloadContentFlag = true;
						}

						@Override
						public void onFailure(Throwable error) {
							// The flag is reset before processFailure so a later scroll can retry;
							// start is not advanced on failure, so the retry asks for the same
							// page.
							myloadContentFlag = true;
							processFailure();
						}

						@Override
						public void onFailure(Throwable error, JSONObject errorResponse) {
							// Failures that carry a JSON error body are handled the same way as
							// those without one.
							onFailure(error);
						}
					});

		}
	}

	// 返回是否可以获取多页数据
	public abstract boolean getMyLoad();

	// Method to handle the button on the Title.
	public void onShowBar(View v) {
	}

	// Method to handle the button on the Title.
	public void onShowGrid(View v) {
	}

	/**
	 * Span that forwards clicks on its text range to the wrapped listener; getFeedItem uses it to
	 * mark the name parts of a feed line.
	 */
	class Clickable extends ClickableSpan implements View.OnClickListener {
		private final View.OnClickListener mListener;

		public Clickable(View.OnClickListener l) {
			mListener = l;
		}

		public void onClick(View v) {
			mListener.onClick(v);
		}
	}

	/**
	 * Shared loading row: added in onCreate, kept last while myload is true, and removed by the
	 * helpers or the scroll listener once paging ends.
	 */
	protected final ProgressItem progressItem = new ProgressItem("", true);
	protected ItemAdapter adapter;
	public final static int DIALOG_EXIT = 1;

	/**
	 * Every dialog id, including DIALOG_EXIT, yields the same exit confirmation; OK finishes the
	 * activity and Cancel only closes the dialog.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		return new AlertDialog.Builder(_PBaseAct.this)
				.setIcon(R.drawable.alert_dialog_icon)
				.setTitle(R.string.confirm_exit)
				.setPositiveButton(R.string.alert_dialog_ok,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								_PBaseAct.this.finish();
							}
						})
				.setNegativeButton(R.string.alert_dialog_cancel,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
							}
						}).create();
	}

	@Override
	protected void onDestroy() {

		super.onDestroy();

	}

	protected abstract void onListItemClick(ListView l, View v, int pos, long id);

	/**
	 * Reads HTAppUserData.user.uc_members. Entries with a positive uid become PeopleItem rows
	 * tagged with that uid; an entry with uid 0 or less carries the server's total count in its
	 * username field.
	 */
	public void _processPeople(JSONObject result) {
		JSONObject htappData;
		try {
			htappData = result.getJSONObject("HTAppUserData").getJSONObject(
					"user");
			JSONArray users = htappData.getJSONArray("uc_members");
			for (int i = 0; i < users.length(); i++) {
				JSONObject user = users.getJSONObject(i);
				int uid = user.getInt("uid");
				if (uid > 0) {

					JSONObject member = user.getJSONObject("up_member");
					String username = user.getString("username");
					String cName = member.getString("c_name");
					String cThumber = member.getString("c_photo");
					String cDesciption = member.getString("c_desciption");
					int myFollow = member.getInt("my_follow");
					int followMy = member.getInt("follow_my");

					int encounter = member.getInt("encounter");
					int commonFriends = member.getInt("common_friends");
					String enCs;
					String rCs;
					String schoolCs = "";
					// The encounter and common-friend lines appear only for nonzero counts;
					// MessageFormat fills the count into the resource pattern.
					if (encounter == 0) {
						enCs = "";
					} else {
						enCs = MessageFormat.format(
								getString(R.string.encouter_yes), encounter);
					}
					if (commonFriends > 0) {
						rCs = MessageFormat.format(
								getString(R.string.following_text_1),
								commonFriends);
					} else {
						rCs = "";
					}

					JSONArray schools = user
							.getJSONArray("rr_member_universityinfo");
					// Each school adds "name(department) ", so two schools give "A(x) B(y) ".
					for (int j = 0; j < schools.length(); j++) {
						JSONObject school = schools.getJSONObject(j);
						String name = school.getString("name");
						schoolCs += name + "("
								+ school.getString("department") + ")" + " ";
					};

					String subtitle = NUtil.implode(
							new String[] { enCs, schoolCs }, "\n").trim();
					PeopleItem peopleItem = new PeopleItem(cName, subtitle,
							rCs, R.drawable.user_default_photo, cThumber,
							R.drawable.user_level_4, "");
					peopleItem.setTag(uid);
					// While loading more, index count - 1 is where the progress row sits, so the
					// new row lands just above it; the clamp keeps the index at 0 for an empty
					// adapter.
					int count = adapter.getCount();
					if (count <= 0) {
						count = 0;
					} else {
						count = count - 1;
					}
					if (myload) {
						adapter.insert(peopleItem, count);
					} else {
						adapter.add(peopleItem);
					}
				} else {
					total = user.getInt("username");
				}

			}
		} catch (JSONException e) {
			Log.d(TAG, "error:" + e.getMessage());
			e.printStackTrace();
		}

		// Example with limit 10 and total 25: start goes from 0 to 10 to 20, then 20 + 10 is not
		// below 25, so the third page ends paging and removes the progress row. If no entry
		// supplied a total and it is still 0, the first page ends paging.
		if (start + limit < total && myload) {
			start += limit;
		} else {
			myload = false;
			adapter.remove(progressItem);
		}
		adapter.notifyDataSetChanged();
	};

	/**
	 * Feeds carry no total, so a page shorter than limit counts as the last one: with limit 10, a
	 * page of 10 feeds advances start by 10, while a page of 7 clears myload.
	 */
	public void _processFeeds(JSONObject result) {
		JSONArray feeds;
		try {
			feeds = result.getJSONObject("HTAppUserData")
					.getJSONObject("user").getJSONArray("feeds");

			// The decision is made before rows are added, so the rows of a last page are appended
			// after the progress row, which is then removed below.
			if (limit > feeds.length()) {
				myload = false;
			} else {
				start = start + limit;
			}

			for (int i = 0; i < feeds.length(); i++) {
				JSONObject feed = feeds.getJSONObject(i);
				// Feeds missing a required field yield null and are skipped without changing the
				// paging already decided.
				FeedItem feedItem = getFeedItem(feed);
				if (feedItem == null)
					continue;

				int count = adapter.getCount();
				if (!myload) {
					adapter.add(feedItem);
				} else {
					adapter.insert(feedItem, count - 1);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		if (!myload)
			adapter.remove(progressItem);
		adapter.notifyDataSetChanged();
	}

	/**
	 * Same shape as _processPeople, but each positive-uid entry becomes a message row from
	 * getMsgItem; entries it cannot parse are skipped.
	 */
	public void _processMessages(JSONObject result) {
		JSONArray users;
		try {
			users = result.getJSONObject("HTAppUserData")
					.getJSONObject("user").getJSONArray("uc_members");
			for (int i = 0; i < users.length(); i++) {
				JSONObject user = users.getJSONObject(i);
				int uid = user.getInt("uid");
				if (uid > 0) {
					FeedItem feedItem = this.getMsgItem(uid, user);
					if (feedItem == null)
						continue;
					int count = adapter.getCount();
					if (count <= 0) {
						count = 0;
					} else {
						count = count - 1;
					}
					if (myload) {
						// Inserting at count - 1 keeps the progress row last.
						adapter.insert(feedItem, count);
					} else {
						adapter.add(feedItem);
					}
				} else {
					total = user.getInt("username");
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// Same paging rule as _processPeople, using the total read from the response.
		if ((start + limit) >= total) {
			myload = false;
			adapter.remove(progressItem);
		} else {
			start = start + limit;
		}

		adapter.notifyDataSetChanged();
	}

	/**
	 * Single-page screen: all message rows, then a separator, then all feed rows, appended in
	 * response order; paging then ends whatever the response held.
	 */
	public void _processMessagesAndFeeds(JSONObject result) {
		JSONObject htappData;
		try {
			htappData = result.getJSONObject("HTAppUserData").getJSONObject(
					"user");
			JSONArray users = htappData.getJSONArray("uc_members");
			// This local total shadows the paging field, which this method leaves unchanged.
			int total = users.length();
			for (int i = 0; i < total; i++) {
				JSONObject user = users.getJSONObject(i);
				int uid = user.getInt("uid");
				if (uid > 0) {
					FeedItem feedItem = this.getMsgItem(uid, user);
					if (feedItem != null)
						adapter.add(feedItem);

				}
			}
			// A JSONException in the message loop skips both the separator and the feeds.
			adapter.add(new SeparatorItem(getString(R.string.encounter_notify)));
			JSONArray feeds = htappData.getJSONArray("feeds");
			Log.d(TAG, "here:" + feeds.length());
			if (feeds != null) {
				for (int i = 0; i < feeds.length(); i++) {
					JSONObject feed = feeds.getJSONObject(i);
					FeedItem feedItem = getFeedItem(feed);
					int count = adapter.getCount();
					if (feedItem != null)
						adapter.add(feedItem);
				}
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
		// The rows were appended after the progress row, so removing it leaves the separator and
		// feeds at the end.
		if (myload) {
			myload = false;
			adapter.remove(progressItem);
		}
		adapter.notifyDataSetChanged();
	}

	/**
	 * Builds a message row from a uc_members entry. The text is the feed_msgme string followed by
	 * up_member.m_message, the date becomes a difference from the current time, and the tag is
	 * "msg-" plus the uid, e.g. "msg-42". Returns null when any of the keys read is missing.
	 */
	public FeedItem getMsgItem(int uid, JSONObject user) {
		try {
			JSONObject member = user.getJSONObject("up_member");
			String username = user.getString("username");
			String cName = member.getString("c_name");
			String cThumber = member.getString("c_photo");
			String cDesciption = member.getString("c_desciption");

			String MessageMe = getString(R.string.feed_msgme);
			String msg = member.getString("m_message");
			String date = member.getString("m_message_date");
			MessageMe += msg;
			date = DateTimeHelper.getDiff(date, VeDate.getStringDate());

			Log.d(TAG, "cThumber here:" + cThumber);
			FeedItem feedItem = new FeedItem(cName, MessageMe, date,
					R.drawable.user_default_photo, cThumber, R.drawable.chat,
					"", null);
			feedItem.setTag("msg-" + uid);
			return feedItem;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Turns one feed object into a row and stores it in CacheDB. Own feeds (uid equal to myUid)
	 * show the me string as the name; other users' feeds show their nick, with the me string
	 * replacing tnick when the target is the current user. Returns null, before caching, if a
	 * required key is missing.
	 */
	public FeedItem getFeedItem(JSONObject feed) {
		ColorStateList cCs = ColorStateList.valueOf(getResources().getColor(R.color.grey));
		ColorStateList emColors = ColorStateList.valueOf(getResources().getColor(R.color.grey));
		String feedid;
		String uid;
		String tid;
		String nick;
		String tnick;
		String message;
		String _date;
		String date;
		String icon;
		String cThumber;
		String univercityDesc;

		try {
			feedid = feed.getString("feedid");
			uid = feed.getString("uid");
			tid = feed.getString("tid");
			tnick = feed.getString("tnick");
			message = feed.getString("content");
			_date = feed.getString("date");
			icon = feed.getString("icon");
			cThumber = feed.getString("c_photo");
			univercityDesc = feed.getString("univercity");

		} catch (JSONException e) {
			e.printStackTrace();
			Log.d(TAG, "getFeedItem err" + e.getMessage());
			return null;
		}
		if (icon.equals("encounter")) {
		}
		date = DateTimeHelper.getDiff(_date, VeDate.getStringDate());
		FeedItem feedItem = null;

		int action = 0;
		if (uid.equals(myUid)) {
			nick = getString(R.string.me);
			SpannableString spanableInfo = null;
			// A tid of "" or "0" means there is no target user: the text gets no spans, and the
			// tag falls back to the feed id below.
			if (tid.equals("") || tid.equals("0")) {
				tid = "";
			} else {
				if (!univercityDesc.equals(""))
					univercityDesc = MessageFormat.format(
							getString(R.string.univercity_desc), univercityDesc);

				spanableInfo = new SpannableString(nick + message + tnick
						+ univercityDesc);
				// The Clickable covers only tnick. Example: nick "Me", message "met ", tnick "Ann"
				// gives hstart 6 and hend 9, the "Ann" in "Me met Ann".
				int hstart = (nick + message).length();
				int hend = (nick + message + tnick).length();
				spanableInfo.setSpan(new Clickable(null), hstart, hend,
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				if (!univercityDesc.equals("")) {
					// The +1 and -1 leave the first and last characters of the formatted
					// university text outside the grey span.
					hstart = (nick + message + tnick).length() + 1;
					hend = (nick + message + tnick + univercityDesc).length() - 1;
					spanableInfo.setSpan(new TextAppearanceSpan(null, Typeface.NORMAL, 0,
							emColors, null), hstart, hend,
							Spannable.SPAN_INTERMEDIATE);
				}
			}

			if (icon.equals("encounter"))
				action = R.drawable.mini_right_tag;
			// The plain text leaves out univercityDesc, which appears only in the span text; the
			// span is null when there is no target.
			feedItem = new FeedItem(nick, nick + message + tnick, date,
					R.drawable.user_default_photo, cThumber, action, "",
					spanableInfo);
			// The tag names the target user when there is one, otherwise the feed id, with the
			// "feed-" prefix used only for encounter feeds.
			if (!tid.equals("")) {
				feedItem.setTag("user-" + tid);
			} else {
				if (icon.equals("encounter")) {
					feedItem.setTag("feed-" + feedid);
				} else {
					feedItem.setTag("unkown-" + feedid);
				}
			}
		} else {
			action = R.drawable.mini_right_tag;
			if (tid.equals(myUid)) {
				tnick = getString(R.string.me);
			}
			try {
				// A missing nick drops the feed before caching, like the missing-key case above.
				nick = feed.getString("nick");
			} catch (JSONException e) {
				e.printStackTrace();
				return null;
			}
			if (!univercityDesc.equals(""))
				univercityDesc = MessageFormat.format(
						getString(R.string.univercity_desc), univercityDesc);

			// Here the university text follows the nick directly, so the Clickable runs from 0 to
			// the nick's length (0 to 2 for "Bo") and the grey span starts one past it.
			SpannableString spanableInfo = new SpannableString(nick
					+ univercityDesc + message + tnick);
			int hstart = 0;
			int hend = nick.length();
			spanableInfo.setSpan(new Clickable(null), hstart, hend,
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			if (!univercityDesc.equals("")) {
				hstart = nick.length() + 1;
				hend = (nick + univercityDesc).length() - 1;
				spanableInfo.setSpan(new TextAppearanceSpan(null, Typeface.NORMAL, 0,
						emColors, null), hstart, hend, Spannable.SPAN_INTERMEDIATE);
			}

			feedItem = new FeedItem(nick, nick + message + tnick, date,
					R.drawable.user_default_photo, cThumber, action, "",
					spanableInfo);
			feedItem.setTag("user-" + uid);
		}
		// Seconds are appended only to the cached value; the row already holds the relative date
		// computed from the original one.
		_date += ":00";
		// The cached nick, tnick and university text can be the substituted or formatted display
		// values set above.
		CacheDB.insertFeed(feedid, uid, tid, nick, tnick, message, _date, icon, cThumber,univercityDesc, "1");
		return feedItem;
	};

}
