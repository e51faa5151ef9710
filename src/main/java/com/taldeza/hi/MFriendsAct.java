/*
 * Tab host with a single tab that embeds MCFriendsAct in the m_friends layout; the onSearch click
 * handler passes the application context to NAction.searchAct.
 */
package com.taldeza.hi;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.taldeza.util.NAction;

import greendroid.app.GDTabActivity;

public class MFriendsAct extends GDTabActivity {
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		String mText1 = getString(R.string.m_title_1);
		Intent mIntent1 = new Intent(MFriendsAct.this,MCFriendsAct.class);
		// GONE in this extra hides the embedded activity's own action bar inside the tab.
		mIntent1.putExtra("greendroid.app.ActionBarActivity.GD_ACTION_BAR_VISIBILITY", View.GONE);
		addTab(mText1, mText1, mIntent1);
	}
	
	@Override
	public int createLayout() {
		return R.layout.m_friends;
	}
	
	public void onSearch(View v){
		NAction.searchAct(getApplicationContext());
	}
}
