/*
 * Main tab host that shows only a login tab until the user is logged in, and otherwise three
 * fixed-width tabs (passengers, feed, me) under an action bar whose refresh item doubles as a
 * spinner tracking Bluetooth discoverability. On the logged-in path onCreate checks for updates,
 * starts the passenger service, binds MHomeSrv, builds the quick action bar and registers for
 * ".MHomeAct" broadcasts, which that service sends so the spinner is resynced. Off an emulator,
 * setScanFlag must run before openFoundStatIfNeed, onActivityResult or the receiver, since it
 * fetches the Bluetooth adapter they read. The activity registers with ExitApp and calls its exit
 * on destroy.
 */
package com.taldeza.hi;

import android.app.AlertDialog;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.LightingColorFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TabWidget;
import android.widget.TextView;
import android.widget.Toast;

import com.taldeza.base._MBaseAct;
import com.taldeza.util.NAction;
import com.taldeza.util.NUtil;
import com.taldeza.util.VeDate;

import greendroid.graphics.drawable.ActionBarDrawable;
import greendroid.widget.ActionBarItem;
import greendroid.widget.LoaderActionBarItem;
import greendroid.widget.NormalActionBarItem;
import greendroid.widget.QuickAction;
import greendroid.widget.QuickActionBar;
import greendroid.widget.QuickActionGrid;
import greendroid.widget.QuickActionWidget;

public class MHomeAct extends _MBaseAct {
	private static final String TAG = "MHomeAct";
	protected static final int DIALOG_WELCOME = 100;
	private static final int REQUEST_DISCOVERABLE = 100;
	private static final int SEARCH_B = 9;
	private IPassingerSrv passingerSrv;
	private BluetoothAdapter mBluetoothAdapter;
	private boolean isEmulator;
	/**
	 * Tab count used to split the screen width among tab indicators.
	 */
	private static int mainMenuNum = 3;
	private int mainMenuWidth;
	private ActionBarItem actionItem;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		TabWidget tbw = (TabWidget)findViewById(android.R.id.tabs);

		if(!checkIfLogin(getApplicationContext())){
			tbw.setVisibility(View.GONE);
			setTitle(R.string.form_lb_login_title);
			String mText4 = getString(R.string.m_title_4);
			Intent mIntent4 = new Intent(this,ULoginAct.class);
			mIntent4.putExtra("greendroid.app.ActionBarActivity.GD_ACTION_BAR_VISIBILITY", View.GONE);
			addTab(mText4, mText4, mIntent4);
		}
		else{
			tbw.setVisibility(View.VISIBLE);
			setTitle(NAction.getUName(getApplicationContext()));
			
			// Division happens before the +1: a 480-pixel screen gives 480 / 3 + 1 = 161 pixels
			// per tab; on the login path this stays 0, but the tab bar is hidden there.
			this.mainMenuWidth = NUtil.getSCWidth(getApplicationContext()) / mainMenuNum + 1;
			
			String mText2 = getString(R.string.m_title_5);
			Intent mIntent2 = new Intent(this, MPassingersAct.class);
			mIntent2.putExtra("greendroid.app.ActionBarActivity.GD_ACTION_BAR_VISIBILITY", View.GONE);
			addTab(mText2, mText2, mIntent2);
			
			String mText1 = getString(R.string.m_title_1);
			Intent mIntent1 = new Intent(this,MFeedAct.class);
			mIntent1.putExtra("greendroid.app.ActionBarActivity.GD_ACTION_BAR_VISIBILITY", View.GONE);
			addTab(mText1, mText1, mIntent1);
			
			String mText3 = getString(R.string.m_title_3);
			Intent mIntent3 = new Intent(this, MMeAct.class);
			mIntent3.putExtra("greendroid.app.ActionBarActivity.GD_ACTION_BAR_VISIBILITY", View.GONE);
			addTab(mText3, mText3, mIntent3);
			
			// The refresh item is kept as a LoaderActionBarItem so its spinner can show
			// discoverability; on the login path it stays null, which setScanFlag checks.
			actionItem = addActionBarItem(ActionBarItem.Type.Refresh, R.id.action_bar_refresh);
			loaderItem = (LoaderActionBarItem)actionItem;
			
			addActionBarItem(getActionBar_2().newActionBarItem(NormalActionBarItem.class)
				.setDrawable(new ActionBarDrawable(this, R.drawable.ic_action_bar_info)),
				R.id.action_bar_view_info);
					
			// The update check runs when the current value from VeDate.getStringDateHourAsInt
			// exceeds the stored check time by more than 6, e.g. 15 against 8.
			int now = VeDate.getStringDateHourAsInt();
			int lastCheck = NAction.getUpdateCheckTime(this);
			if(now-lastCheck>6){
				checkVersion(getApplicationContext(),true);
			}
			
			// The binding and receiver made here are undone in onDestroy only on the logged-in
			// path, matching where they are created.
			startPassingerSrv(getApplicationContext());
			getApplicationContext().bindService(new Intent(".MHomeSrv").setPackage(getPackageName()), srvConnection, Context.BIND_AUTO_CREATE);
			prepareQuickActionBar();
			IntentFilter filter = new IntentFilter(".MHomeAct");
			registerReceiver(mReceiver, filter);
			
			// isEmulator must be known before setScanFlag, which skips the Bluetooth adapter on an
			// emulator.
			isEmulator = NUtil.isEmulator(getApplicationContext());
			setScanFlag();
		}
		
		// Runs on both paths; a failed check only shows a toast.
		if(!NUtil.netCheckin(getApplicationContext())){
			Toast.makeText(this, getString(R.string.network_problem), Toast.LENGTH_SHORT).show();
			Log.d(TAG,"network problem");
		}

		ExitApp.getInstance().addActivity(this);
	}

	/**
	 * Turns the spinner on exactly when the adapter is connectable and discoverable and off
	 * otherwise, always off on an emulator; it also stores the default adapter that the other
	 * Bluetooth methods use.
	 */
	public void setScanFlag(){
		if(loaderItem!=null){
			if(!isEmulator){
				mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
				boolean loadingFlag = false;
				if (mBluetoothAdapter.getScanMode() != BluetoothAdapter.SCAN_MODE_CONNECTABLE_DISCOVERABLE) {
					loaderItem.setLoading(loadingFlag);
				}
				else{
					loadingFlag = true;
					loaderItem.setLoading(loadingFlag);
				}
			}
			else{
				loaderItem.setLoading(false);
			}
		}
	}
	
	/**
	 * The spinner is cleared up front and only turned back on once discoverability is confirmed in
	 * onActivityResult; force, used by both action bar items, sends the 180-second request even
	 * when already discoverable.
	 */
	public void openFoundStatIfNeed(boolean force){
		loaderItem.setLoading(false);
    	if(!isEmulator){
    		if (mBluetoothAdapter.getScanMode() !=
        			BluetoothAdapter.SCAN_MODE_CONNECTABLE_DISCOVERABLE||force) {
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
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		Log.d(TAG,"onActivityResult");
		super.onActivityResult(requestCode, resultCode, data);
		// After the discoverability prompt returns, discoverable mode turns the spinner on and
		// stores hisrv start status "1", which MHomeSrv.myNotify reads; connectable-only mode
		// leaves the spinner as it is, and any other mode turns it off.
		if(!isEmulator){
			if (mBluetoothAdapter.getScanMode() == BluetoothAdapter.SCAN_MODE_CONNECTABLE_DISCOVERABLE) {
				Log.d(TAG,"SCAN_MODE_CONNECTABLE_DISCOVERABLE and will start a service");
				loaderItem.setLoading(true);
				NAction.setHiSrvStartStat(getApplicationContext(), "1");
            } 
			else if(mBluetoothAdapter.getScanMode() != BluetoothAdapter.SCAN_MODE_CONNECTABLE){
				loaderItem.setLoading(false);
				Log.d(TAG,"NOT SCAN_MODE_CONNECTABLE_DISCOVERABLE");
			}
		}
	}
	
	@Override
    public boolean onHandleActionBarItemClick(ActionBarItem item, int position) {
        // Refresh and locate share one action, and info anchors the quick action bar at the item's
        // view; unlisted ids go to the base class, while handled ones return true.
        switch (item.getItemId()) {
			case R.id.action_bar_refresh:
			case R.id.action_bar_locate:
				openFoundStatIfNeed(true);
				break;
			case R.id.action_bar_view_info:
				onShowBar(item.getItemView());
				break;
			default:
				return super.onHandleActionBarItemClick(item, position);
        }
        return true;
    } 
        
	@Override
	public int createLayout() {
		return R.layout.m_main;
	}
	
	@Override
	protected View createTabIndicator(String tag, CharSequence label, ViewGroup parent) {
		// Inflated with the tab widget as parent but not attached, so the XML height is kept; the
		// width is then replaced by mainMenuWidth.
		View Indicator = getLayoutInflater().inflate(R.layout.v_tab_item, getTabWidget(), false);
		
		TextView textIndicator = (TextView) Indicator.findViewById(R.id.tab_item);
		textIndicator.setText(label);
		
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				this.mainMenuWidth, Indicator.getLayoutParams().height);
		Indicator.setLayoutParams(params);
		
		return Indicator;
	} 
	
	/**
	 * Quick action whose icon is tinted with BLACK_CF: the lighting filter multiplies each RGB
	 * channel by 0 and adds 0, so every visible pixel becomes black while alpha is kept.
	 */
	private static class MyQuickAction extends QuickAction {

        private static final ColorFilter BLACK_CF = new LightingColorFilter(Color.BLACK, Color.BLACK);
        private static final ColorFilter WHITE_CF = new LightingColorFilter(Color.WHITE, Color.WHITE);

        public MyQuickAction(Context ctx, int drawableId, int titleId) {
            super(ctx, buildDrawable(ctx, drawableId), titleId);
        }

        private static Drawable buildDrawable(Context ctx, int drawableId) {
            Drawable d = ctx.getResources().getDrawable(drawableId);
            d.setColorFilter(BLACK_CF);
            return d;
        }
    }
	
	private QuickActionWidget mBar;
    private QuickActionWidget mGrid;
    
    private void prepareQuickActionBar() {
        mBar = new QuickActionBar(this);
        // Entry order fixes the positions handed to mActionListener: 0 update check, 1 about, 2
        // feedback.
        mBar.addQuickAction(new MyQuickAction(this, R.drawable.gd_action_bar_search, R.string.omenu_update));
        mBar.addQuickAction(new MyQuickAction(this, R.drawable.ic_action_bar_info, R.string.info_aboutus));
        mBar.addQuickAction(new MyQuickAction(this, R.drawable.gd_action_bar_compose, R.string.info_feedback));
        mBar.setOnQuickActionClickListener(mActionListener);
    }

    private void prepareQuickActionGrid() {
        mGrid = new QuickActionGrid(this);
        mGrid.addQuickAction(new MyQuickAction(this, R.drawable.gd_action_bar_compose, R.string.gd_compose));
        mGrid.addQuickAction(new MyQuickAction(this, R.drawable.gd_action_bar_export, R.string.gd_export));
        mGrid.addQuickAction(new MyQuickAction(this, R.drawable.gd_action_bar_share, R.string.gd_share));
        mGrid.setOnQuickActionClickListener(mActionListener);
    }
    
    public void onShowGrid(View v) {
        mGrid.show(v);
    }

    public void onShowBar(View v) {
        mBar.show(v);
    }
    
    private QuickActionWidget.OnQuickActionClickListener mActionListener = new QuickActionWidget.OnQuickActionClickListener() {
        public void onQuickActionClicked(QuickActionWidget widget, int position) {
            // Positions are indices within the widget that fired; 3 shares the using_passingers
            // text through a chooser, and any other unlisted position shows a toast with its
            // index.
            switch (position) {
                case 0:
                	checkVersion(getApplicationContext(),false);
                	break;
                case 1:
                	Intent intent1 = 
                		new Intent(MHomeAct.this, OAboutAct.class);
                	startActivity(intent1);
                	break;
                case 2:
                	Intent intent0 = 
                		new Intent(MHomeAct.this, OFeedBackAct.class);
                	startActivity(intent0);
                	break;
                case 3:
                	Intent intent2 = new Intent(Intent.ACTION_SEND); 
            		intent2.setType("text/plain"); 
            		intent2.putExtra(Intent.EXTRA_TEXT, getString(R.string.using_passingers)); 
            		startActivity(Intent.createChooser(intent2, "Share"));
                	break;
                default:
                    Toast.makeText(MHomeAct.this, "Item " + position + " clicked", Toast.LENGTH_SHORT).show();
            }
        }
    };
	
	@Override
    protected void onResume() {
        super.onResume();
        // Resyncs the spinner on every return, since discoverable mode may have ended or been
        // granted while away.
        setScanFlag();
        Log.d(TAG,"onResume");
    }
	
    @Override
    protected void onDestroy() {
    	Log.d(TAG,"onDestroy");
        super.onDestroy();
        // Only the logged-in path registered the receiver and bound the service; the try keeps a
        // failure, e.g. the user logging in after this activity was created so nothing was
        // registered, from skipping the ExitApp exit below.
        if(checkIfLogin(getApplicationContext())){
        	try{
        		unregisterReceiver(mReceiver);
        		getApplicationContext().unbindService(srvConnection);
        	}
        	catch(Exception ee) {
    			Log.d(TAG,"error when unregisterReceiver:"+ee.getMessage());
    		}
        }
        ExitApp.getInstance().exit();
    }
    
    // MHomeSrv's ".MHomeAct" broadcasts resync the spinner while this is bound.
    private final ServiceConnection srvConnection = new ServiceConnection() {
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The binder is cast straight to IPassingerSrv and started on every connect; the
            // reference is dropped on disconnect.
            passingerSrv = (IPassingerSrv) service;
            passingerSrv.start();
        }

        public void onServiceDisconnected(ComponentName name) {
            passingerSrv = null;
        }
    };

    protected final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
        	String action = intent.getAction();
        	// Mirrors the current scan mode into the spinner on each broadcast; on an emulator the
        	// broadcast is ignored.
        	if(!isEmulator){
        		Log.d(TAG,"mReceiver"+mBluetoothAdapter.getScanMode());
        		if (mBluetoothAdapter.getScanMode() !=
            			BluetoothAdapter.SCAN_MODE_CONNECTABLE_DISCOVERABLE) {
        			loaderItem.setLoading(false);
        		}
        		else{
        			loaderItem.setLoading(true);
        		}
        	}
        }
    };
        
    @Override   
    protected Dialog onCreateDialog(int id) {   
    	LayoutInflater factory = LayoutInflater.from(this);
    	Dialog ad = new AlertDialog.Builder(this)
        .setIcon(R.drawable.alert_dialog_icon)
        .setTitle(R.string.welcome)
        .setPositiveButton(R.string.alert_dialog_ok, new DialogInterface.OnClickListener() {
             public void onClick(DialogInterface dialog, int whichButton) {
             }
        })
        .setNegativeButton(R.string.alert_dialog_cancel, new DialogInterface.OnClickListener() {
             public void onClick(DialogInterface dialog, int whichButton) {
             }
        })
        .create();
        return ad;
    }   
    
    /**
     * Null until the logged-in path of onCreate assigns it.
     */
    private LoaderActionBarItem loaderItem = null;
    
    private final Handler mHandler = new Handler();
}
