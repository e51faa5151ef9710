/*
 * Chat background service whose myNotify broadcasts the ".MChatAct" action that MChatAct registers
 * for. It reports a thread time of 6000, and init always returns true.
 */
package com.taldeza.hi;

import android.content.Intent;
import android.util.Log;

import com.taldeza.base._PBaseSrv;

public class MChatSrv extends _PBaseSrv {
	String myUid;
	String myToken;
	
	@Override
	public void onDestroy() {
		Log.d(getTag(),"onDestroy");
		super.onDestroy();
	}

	@Override
	public String getTag() {
		return "MChatSrv";
	}

	@Override
	public void myNotify(boolean force) {
		Log.i(getTag(), "myNotify");
		Intent intent = new Intent(".MChatAct");
		sendBroadcast(intent);
	}

	@Override
	public void end() {
	}

	@Override
	public int getThreadTime() {
		return 6000;
	}

	@Override
	public boolean init() {
		return true;
	}
}
