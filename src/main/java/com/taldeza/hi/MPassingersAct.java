/*
 * Tab host whose only tab embeds MCPassingersAct under the m_title_5 label.
 */
package com.taldeza.hi;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import greendroid.app.GDTabActivity;

/**
 * Tab host with a single tab holding MCPassingersAct, as MFriendsAct holds MCFriendsAct.
 */
public class MPassingersAct extends GDTabActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		String mText1 = getString(R.string.m_title_5);
		Intent mIntent1 = new Intent(MPassingersAct.this, MCPassingersAct.class);
		// Hides the embedded screen's own action bar, so only the host's bar is shown.
		mIntent1.putExtra("greendroid.app.ActionBarActivity.GD_ACTION_BAR_VISIBILITY", View.GONE);
		addTab(mText1, mText1, mIntent1);
	}

	@Override
	public int createLayout() {
		return R.layout.m_passingers;
	}
}
