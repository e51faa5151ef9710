/*
 * Lists users for the current account and shows a search box. The CONTENT_URL2 follow tag sets
 * both the title and the follow_tag query. myloadUrl adds the saved search term and the
 * start,limit paging window. Tapping a row with empty text loads more or removes the progress row;
 * any other row opens UProfileAct with that row's tag. onSearch saves a new term, resets paging
 * and repeats onCreate.
 */
package com.taldeza.hi;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ListView;

import com.taldeza.base._PBaseAct;
import com.taldeza.util.NAction;

import greendroid.widget.item.TextItem;

import org.json.JSONObject;

public class MCFriendsAct extends _PBaseAct {

	private static final String TAG = "MCFriendsAct";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.findViewById(R.id.search_box).setVisibility(View.VISIBLE);
		String followTag = this.getIntent().getStringExtra("com.taldeza.hi.extra.CONTENT_URL2");
		String title = this.getString(R.string.my_friends);
		// With no follow tag the title is never set; any tag other than "1" or "2" keeps the
		// friends title plus the user name.
		if (followTag != null) {
			if (followTag.equals("1")) {
				title = this.getString(R.string.my_focus);
			} else if (followTag.equals("2")) {
				title = this.getString(R.string.focus_me);
			}
			setTitle(title + "(" + NAction.getUName(getApplicationContext()) + ")");
		}
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		Log.d(TAG, "here");
		TextItem textItem = (TextItem) l.getAdapter().getItem(position);
		// A row with empty text is handled as the load-more row: it fetches the next page while
		// myload holds, otherwise drops the progress row.
		if (textItem.text.equalsIgnoreCase("")) {
			if (myload) {
				myloadContent(latitude, longitude);
			} else {
				adapter.remove(progressItem);
				adapter.notifyDataSetChanged();
			}
		} else {
			// The row's tag carries the user id passed to UProfileAct as CONTENT_URL1.
			String info_id = textItem.getTag().toString();
			Intent intent = new Intent(this, UProfileAct.class);
			intent.putExtra("com.taldeza.hi.extra.CONTENT_URL1", info_id);
			startActivity(intent);
		}

	}

	@Override
	public boolean getMyLoad() {
		return true;
	}

	@Override
	public String myloadUrl(String latitude, String longitude) {
		String start_limit = start + "," + limit;
		// Read from the intent on every call; a missing extra is concatenated as the text "null".
		String followTag = this.getIntent().getStringExtra("com.taldeza.hi.extra.CONTENT_URL2");
		return "appid=user&modeid=m_user_list&follow_tag=" + followTag + "&search_term="
				+ NAction.getSearchTerm(this.getApplicationContext()) + "&limit=" + start_limit + "&datatype=json" + NAction.getUserUrl(getApplicationContext());
	}

	@Override
	public void processContent(JSONObject result) {
		_processPeople(result);
	}

	@Override
	public void getDataFromCache() {
	}

	public void onSearch(View v) {
		Log.d(TAG, "searchFriends");
		EditText message = (EditText) findViewById(R.id.search_input);
		NAction.setSearchTerm(getApplicationContext(), message.getText().toString());
		lostFocus(message);
		// Paging restarts at offset 0 and loading is re-enabled, so results for the new term begin
		// from the first page.
		this.start = 0;
		this.myload = true;
		// TODO 不严谨
		this.onCreate(null);
	}

	public void lostFocus(EditText message) {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(message.getWindowToken(), 0);
		message.clearFocus();
	}

	@Override
	public int createLayout() {
		Log.d(TAG, "createLayout");
		return R.layout.m_list_with_bb;
	}

	public void onReturn(View v) {
		finish();
	}
}
