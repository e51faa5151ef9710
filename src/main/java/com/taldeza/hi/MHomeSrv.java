/*
 * Background service that, on each notify, logs whether the stored hisrv start status equals 1,
 * the value MHomeAct sets once Bluetooth is discoverable. It then broadcasts both ".MHomeAct" and
 * ".MFeedAct", so the home spinner and the feed header refresh together.
 */
package com.taldeza.hi;

import android.content.Intent;
import android.util.Log;

import com.taldeza.base._PBaseSrv;
import com.taldeza.util.NAction;

public class MHomeSrv extends _PBaseSrv {
	String myToken;
	String myUid;
	
	public String getTag(){
		return "MHomeSrv" ;
	}
	
	@Override
	public void onDestroy() {
		Log.d(getTag(),"onDestroy");
		super.onDestroy();
	}
	
	public void myNotify(boolean force){
		int appStat = NAction.getHiSrvStartStat(getApplicationContext());
		if(appStat==1){
			Log.d(getTag(), "start a new hisrv service");
		}
		else{
			Log.d(getTag(), "already a hisrv running");
		}
		Intent intent1 = new Intent(".MHomeAct");
		sendBroadcast(intent1);
		
		Intent intent = new Intent(".MFeedAct");
		sendBroadcast(intent);
	}
	
	public int getThreadTime(){
		return 6000;
	}
	
	public boolean init(){
		return true;
	}
	
	public void end(){
		
	}
}
