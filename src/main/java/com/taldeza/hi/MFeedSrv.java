/*
 * Background service on the _PBaseSrv base whose notify step broadcasts ".MFeedAct", which
 * MFeedAct's receiver turns into a header refresh; init always succeeds and end does nothing.
 */
package com.taldeza.hi;

import android.content.Intent;
import android.util.Log;

import com.taldeza.base._PBaseSrv;

public class MFeedSrv extends _PBaseSrv {
	String myToken;
	String myUid;
	String latitude;
	String longitude;
	
	public String getTag(){
		return "MFeedSrv";
	}
	
	public void myNotify(boolean force){
		Log.i(getTag(),"myNotify");
		Intent intent = new Intent(".MFeedAct");
		sendBroadcast(intent);
	}
	
	public int getThreadTime(){
		return 8000;
	}
	
	public boolean init(){
		return true;
	}
	
	public void end(){
	}
}
