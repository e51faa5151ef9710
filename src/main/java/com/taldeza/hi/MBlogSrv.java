/*
 * Background service built on _PBaseSrv. It reports 8000 from getThreadTime, and in myNotify it
 * broadcasts the ".MBlogAct" action that MBlogAct's receiver listens for; init and end do nothing.
 */
package com.taldeza.hi;

import android.content.Intent;
import android.util.Log;

import com.taldeza.base._PBaseSrv;

@SuppressWarnings("unused")
public class MBlogSrv extends _PBaseSrv {
	String myUid;
	String myToken;
	String latitude;
	String longitude;

	@Override
	public boolean init() {
		return true;
	}

	@Override
	public int getThreadTime() {
		return 8000;
	}

	@Override
	public String getTag() {
		return "MBlogSrv";
	}

	@Override
	public void myNotify(boolean force) {
		Log.i(getTag(), "myNotify");
		Intent intent = new Intent(".MBlogAct");
		sendBroadcast(intent);
	}

	@Override
	public void end() {

	}

}
