/*
 * Application object for the GreenDroid framework. It names MHomeAct as the home screen, calling
 * NAction's token and user id lookups with this context first. It supplies a VIEW intent for the
 * app_url string as the main application intent, and overrides onTerminate with an empty body.
 */
package com.taldeza.hi;

import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.taldeza.util.NAction;

import greendroid.app.GDApplication;

public class PassingerApp extends GDApplication {
    public static final String TAG = "PassingerApp";
    public static boolean DEBUG = false;
    private static boolean LOGIN = false;
    
    @Override
    public void onCreate() {
    	Log.i(TAG,"onCreate");
    	super.onCreate();
    }
    
    @Override
    public void onTerminate() {
    	//should never be call
    }
    @Override
    public Class<?> getHomeActivityClass() {
    	Log.i(TAG,"getHomeActivityClass");
    	
    	NAction.getToken(this);
    	NAction.getUID(this);
    	
    	return MHomeAct.class;
    }
    
    @Override
    public Intent getMainApplicationIntent() {
    	Uri marketUri = Uri.parse(getString(R.string.app_url));
    	return new Intent(Intent.ACTION_VIEW, marketUri);
    }
}
