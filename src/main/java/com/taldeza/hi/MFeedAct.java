/*
 * Feed list screen that first fills the list from CacheDB, then replaces those rows with server
 * results, and keeps a header showing whether the hisrv background service is on. The base list
 * activity drives paging through start, limit, myload and adapter. It calls myloadUrl for each
 * page and processContent on each reply. getDataFromCache adds cached rows ahead of the progress
 * row, and processContent removes them. A ".MFeedAct" broadcast from MFeedSrv or MHomeSrv, or a
 * plain resume, re-renders the header via refreshStat. An optional CONTENT_URL1 extra picks a feed
 * tag and marks a sub-screen that shows a return bar.
 */
package com.taldeza.hi;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.taldeza.base._PBaseAct;
import com.taldeza.db.DB;
import com.taldeza.item.FeedItem;
import com.taldeza.util.NAction;
import com.taldeza.util.NUtil;

import greendroid.widget.item.SeparatorItem;
import greendroid.widget.item.TextItem;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class MFeedAct extends _PBaseAct {
	private static final String TAG = "MFeedAct";
	private static final int REQUEST_DISCOVERABLE = 100;
	private IPassingerSrv passingerSrv;
	private BluetoothAdapter mBluetoothAdapter;
	private String tag;
	private boolean isEmulator;
	
	/**
	 * Feed rows inserted from the local cache; while non-empty, the list still shows cached rows
	 * that processContent must drop before adding server rows.
	 */
	List<FeedItem> cacheFeedsList = new ArrayList<FeedItem>();
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		Log.d(TAG,"onCreate");
		super.onCreate(savedInstanceState);
		
		// Only real devices fetch the Bluetooth adapter, so mBluetoothAdapter stays null on an
		// emulator and openFoundStatIfNeed shows a toast instead.
		isEmulator = NUtil.isEmulator(getApplicationContext());
		if(!isEmulator){
			mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		}
		
		_main();
		
		// Receiver and binding are set up after the list is built and released in onDestroy; the
		// bind uses the application context, so the unbind there must use it too.
		IntentFilter filter = new IntentFilter(".MFeedAct");
		registerReceiver(mReceiver, filter);
		getApplicationContext().bindService(new Intent(".MFeedSrv").setPackage(getPackageName()), srvConnection, Context.BIND_AUTO_CREATE);
	}
		
	public void _main(){
		findViewById(R.id.setting_box).setVisibility(View.VISIBLE);
		
		SeparatorItem titleItem = new SeparatorItem(getString(R.string.feed_title));
		NAction.getHiSrvStat(getApplicationContext());
		
		//title
		if(getIntent().getStringExtra("com.taldeza.hi.extra.CONTENT_URL1")==null){
			findViewById(R.id.return_bar).setVisibility(View.GONE);
			findViewById(R.id.return_bar_box).setVisibility(View.GONE);
		}
		tag = getIntent().getStringExtra("com.taldeza.hi.extra.CONTENT_URL1");
		String title = getString(R.string.feed_event);
		// Tag "1" gives the hi title, "2" the encounter title, and any other non-null tag keeps
		// the event title; the user name is appended in parentheses only on tagged screens.
		if(tag!=null){
			if(tag.equals("1")){
				title = getString(R.string.feed_hi);
			}
			else if(tag.equals("2")){
				title = getString(R.string.feed_encounter);
			}
			setTitle(title + "("+NAction.getUserName(getApplicationContext())+")");
		}
		
		//top tip
		refreshStat();
	}
	
	/**
	 * Rebuilds the two header lines; runs on create, on each plain resume and on every ".MFeedAct"
	 * broadcast.
	 */
	private void refreshStat(){
		Log.d(TAG,"refreshStat");
		DB mdb = new DB(this);
		mdb.getAllBtForToday();
		mdb.getUnReadBt();
		//hisrv
		String stat;
		int hisrvAt = NAction.getHiSrvStat(this);
		// A status of 0 reads as on; every other value reads as off.
		if(hisrvAt==0){
			stat = getString(R.string.hisrv_on);
		}
		else{
			stat = getString(R.string.hisrv_off);
		}
		
		String widgetContent = getString(R.string.encouter_widget3);
		// MessageFormat substitutes the on/off text for the first argument of the encouter_widget2
		// pattern.
		String widgetContent2 = MessageFormat.format(getString(R.string.encouter_widget2), stat);
		
		TextView tip1 = (TextView) findViewById(R.id.title1);
		TextView tip2 = (TextView) findViewById(R.id.title2);
		tip1.setText(widgetContent);
		tip2.setText(widgetContent2);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		Log.d(TAG,"onResume");
		// When the reload flag is set, paging restarts at offset 0 with loading enabled, and the
		// base onCreate runs again with no saved state so the list is rebuilt before _main
		// restores the header.
		if(NAction.getReloadFeedFlag(getApplicationContext())){
			start = 0;
			myload = true;
			super.onCreate(null);
			_main();
		}
		else{
			refreshStat();
		}
	}
	
	@Override
	public boolean onKeyDown(int keycode, KeyEvent event) {
		// Shadows the field with a fresh read of the same extra.
		String tag = getIntent().getStringExtra("com.taldeza.hi.extra.CONTENT_URL1");
		Log.d(TAG,"onKeyDown:"+tag);
		boolean rtn = false;
		// At the top level, back opens the exit dialog instead of the default back handling.
		if (keycode == KeyEvent.KEYCODE_BACK && tag==null) {
			Log.e(TAG,"exit");
			showDialog(DIALOG_EXIT);
		}
		else{
			rtn = super.onKeyDown(keycode, event);
		}
		return rtn;
	}
	
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		TextItem textItem = (TextItem)l.getAdapter().getItem(position);
		
		if(textItem==null) return;
		
		// Blank text marks the progress row: with more to load it fetches the next page at the
		// stored coordinates, otherwise it removes the row.
		if(textItem.text.equalsIgnoreCase("")){
			//点击进度条
			if(myload){
				myloadContent(latitude,longitude);
			}
			else{
				adapter.remove(progressItem);
				adapter.notifyDataSetChanged();
			}
		}
		else{
			// Tags have the form kind-id and must split into exactly two parts: "msg-42" opens
			// MChatAct, "user-7" UProfileAct and "feed-3" UUProfileAct, each receiving the id
			// part; an id containing another dash, or an unknown kind, opens nothing.
			String infoId = textItem.getTag().toString();
			if(infoId.equals("")) return;
			
			String[] tag = infoId.split("-");
			if(tag.length==2){
				if(tag[0].equals("msg")){
					Intent intent = new Intent(this,MChatAct.class);
					intent.putExtra("com.taldeza.hi.extra.CONTENT_URL1",tag[1]);
					startActivity(intent);
				}
				if(tag[0].equals("user")){
					Intent intent = new Intent(this,UProfileAct.class);
					intent.putExtra("com.taldeza.hi.extra.CONTENT_URL1",tag[1]);
					startActivity(intent);
				}
				if(tag[0].equals("feed")){
					Intent intent = new Intent(this,UUProfileAct.class);
					intent.putExtra("com.taldeza.hi.extra.CONTENT_URL1",tag[1]);
					startActivity(intent);
				}
			}
		}
	}
	
	@Override
	public String myloadUrl(String latitude,String longitude){
		// The limit parameter is offset,count, e.g. start 20 and limit 10 give "20,10".
		String limitStr = "" + start + "," + limit;
		String tag = getIntent().getStringExtra("com.taldeza.hi.extra.CONTENT_URL1");
		// A null tag becomes an empty feed_tag value.
		if(tag==null) tag="";
		if(start==0){
			CacheDB.getLastFeed(NAction.getUID(getApplicationContext()));
		}
		
		// Only the query string is built here, with the user parameters from NAction.getUserUrl
		// appended.
		String url = "appid=user&modeid=m_feed_get&feed_tag="+tag+"&limit="+limitStr+"&datatype=json" + NAction.getUserUrl(getApplicationContext()); 
		
		return url;
	}
	
	@Override
	public void processContent(JSONObject result){
		// If cached rows are still shown, the adapter is reset to just the progress row so server
		// results replace them rather than follow them; the loop only logs.
		if(cacheFeedsList.size()>0){
			for(int i=0;i<cacheFeedsList.size();i++){
				if(cacheFeedsList.get(i)!=null){
					Log.d(TAG,"processContent found cache item:"+i);
				}
			}
			cacheFeedsList.clear();
			adapter.clear();
			adapter.add(progressItem);
			adapter.notifyDataSetChanged();
		}
		
		_processFeeds(result);
	}
	
	public void onSet(View v){
		Intent intent = new Intent(MFeedAct.this, PassingerSrvAct.class);
		startActivity(intent);
	}
	
	@Override
	public int createLayout() {
		Log.d(TAG,"createLayout");
		return R.layout.m_list_with_bb;
	}
	
	public void onReload(View v){
		openFoundStatIfNeed(true);
	}
	
	public void onReturn(View v){
		Log.d(TAG,"onReturn");
		finish();
	}
	
	@Override
    protected void onDestroy() {
		Log.d(TAG,"onDestroy");
        super.onDestroy();
        unregisterReceiver(mReceiver);
        getApplicationContext().unbindService(srvConnection);
    }

	@Override
	public void getDataFromCache(){
		// Runs only for the first page and only while no cached rows are held, so later pages add
		// no cache rows.
		if(start==0&&cacheFeedsList.size()==0){
			String myUid = NAction.getUID(getApplicationContext());
			// The first load runs inside super.onCreate, before _main sets the tag field.
			List<JSONObject> feeds = CacheDB.getFeeds(myUid, getIntent().getStringExtra("com.taldeza.hi.extra.CONTENT_URL1"), limit, 0);
			for(int i=0;i<feeds.size();i++){
				JSONObject feed = feeds.get(i);
				FeedItem feedItem = getFeedItem(feed);
				if (feedItem == null)
					continue;
				cacheFeedsList.add(feedItem);
				
				// Each row goes just before the last adapter row, the progress row, so that row
				// stays at the bottom: with only the progress row present, count is 1 and the row
				// lands at index 0.
				int index = adapter.getCount();
				adapter.insert(feedItem, index - 1);
			}
			adapter.notifyDataSetChanged();
		}
	}
	
	@Override
	public boolean getMyLoad(){
		return true;
	}
	
	// MFeedSrv's ".MFeedAct" broadcasts redraw the header while this is bound.
	private final ServiceConnection srvConnection = new ServiceConnection() {
		public void onServiceConnected(ComponentName name, IBinder service) {
			// The binder is cast directly to IPassingerSrv, so the bound service must return an
			// object implementing it; start is called on every connect.
			passingerSrv = (IPassingerSrv) service;
			passingerSrv.start();
		}

		public void onServiceDisconnected(ComponentName name) {
			passingerSrv = null;
		}
	};

	protected final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
        	Log.d(TAG,"mReceiver");
        	refreshStat();
        }
	};
	
	/**
	 * Requests 180 seconds of discoverability when the adapter is not already
	 * connectable-discoverable, or always when force is set as onReload does; on a real device
	 * with no adapter nothing happens.
	 */
	public void openFoundStatIfNeed(boolean force){
    	if(!isEmulator){
    		if (mBluetoothAdapter != null && (mBluetoothAdapter.getScanMode() !=
        			BluetoothAdapter.SCAN_MODE_CONNECTABLE_DISCOVERABLE||force)) {
        		Intent discoverableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_DISCOVERABLE);
        		discoverableIntent.putExtra(BluetoothAdapter.EXTRA_DISCOVERABLE_DURATION,180);	
        		startActivityForResult(discoverableIntent, REQUEST_DISCOVERABLE);
    		}
    	}
    	else{
    		Toast.makeText(
            		getApplicationContext(),
            		R.string.is_emulator,
            		Toast.LENGTH_SHORT).show();
    	}
    }
}
