/*
 * Scans for nearby Bluetooth devices, stores each sighting in a local database, and posts the
 * stored rows with the user's options to a server, then refreshes the notification, widget and
 * alert from the reply. init must run first, because it creates the database handle, loads sounds
 * and registers the scan-mode receiver that end later removes. myNotify is guarded by a
 * process-status flag, starts a scan and uploads right away. The discovery receiver uploads again
 * when the scan finishes. _discoveryFinished is shared by btDiscovery, the discovery receiver and
 * end, so the discovery receiver is registered and unregistered exactly once per scan.
 */
package com.taldeza.hi;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.taldeza.base._PBaseSrv;
import com.taldeza.db.DB;
import com.taldeza.util.DateTimeHelper;
import com.taldeza.util.NAction;
import com.taldeza.util.NMedia;
import com.taldeza.util.NRequest;
import com.taldeza.util.NStorage;
import com.taldeza.util.NUtil;
import com.taldeza.util.VeDate;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

//  功能：获得本地数据，蓝牙相关，定时起动
public class PassingerSrv extends _PBaseSrv {  

	private static final String TAG = "PassingerSrv";

	/**
	 * Created in init, then used by both receivers and by uploadData's reply handler.
	 */
	DB mdb;

	// 是否发现结束 (false while the discovery receiver is registered)
	private volatile boolean _discoveryFinished = true;

	// 蓝牙
	private BluetoothAdapter mBluetoothAdapter;

	/**
	 * Registered by btDiscovery for both found and finished broadcasts, and on the service's own
	 * context, unlike the scan-mode receiver.
	 */
	protected BroadcastReceiver _btDiscoveryReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			Log.d(TAG, "btDiscoveryReceiver");
			String action = intent.getAction();

			if (BluetoothDevice.ACTION_FOUND.equals(action)) {
				// Get the BluetoothDevice object from the Intent
				BluetoothDevice device = intent
						.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);

				// getName can be null when the remote name is not yet known, and it is passed on
				// unchanged.
				String btName = device.getName();
				String btAddr = device.getAddress();
				String btBond = String.valueOf(device.getBondState());

				Log.i(TAG, "found:" + btName + "-" + btAddr + "-" + btBond);

				// 记录蓝牙连接表
				recordBtInfo(btAddr, btName);

			} else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED
					.equals(action)) {
				// btDiscovery resets this flag when it registers the receiver, so the receiver is
				// unregistered at most once per scan. Later finish broadcasts only log.
				if (!_discoveryFinished) {
					Log.d(getTag(), "unregisterReceiver(_btDiscoveryReceiver)");
					unregisterReceiver(_btDiscoveryReceiver);
					// Only a non-empty result is uploaded here, so a scan that adds nothing new
					// still refreshes nothing.
					String feeds = mdb.getAllInfos();
					if (feeds.equals("") == false) {
						notifyWidget();
						uploadData(feeds);
					}
				}else {
					Log.d(getTag(), "unregisterReceiver::_discoveryFinished");					
				}				
				_discoveryFinished = true;
			}
		}
	};

	public String getTag() {
		return "PassingerSrv";
	}

	/**
	 * Produces the "btaddr" value for uploads: a fixed string on the emulator, otherwise the
	 * adapter's address only while it is enabled, else the empty string.
	 */
	private String getMyBtAddr() {
		String btAddr;
		if (isEmulator) {
			btAddr = "D0:17:6A:8D:59:9O";
		} else {
			if (mBluetoothAdapter != null && mBluetoothAdapter.isEnabled()) {
				btAddr = mBluetoothAdapter.getAddress();
			} else {
				btAddr = "";
			}
		}
		return btAddr;
	}

	// 开启本地蓝牙
	protected void btServiceStart() {
		Log.d(TAG, "btServiceStart");
		// getDefaultAdapter returns null on hardware without Bluetooth, which btDiscovery checks
		// right after this call.
		mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

		if (mBluetoothAdapter != null) {
			// If BT is not on, enable it.
			if (!mBluetoothAdapter.isEnabled()) {
				// enable() returns before the radio is on, which is why startDiscovery below can
				// fail.
				mBluetoothAdapter.enable();
			}
		}
	}

	private void btDiscovery() {
		Log.d(TAG, "btDiscovery...");
		// 蓝牙服务
		btServiceStart();
		// 设备没有蓝牙
		if (mBluetoothAdapter == null) {
			return;
		}
		// 蓝牙扫描
		if (mBluetoothAdapter.isDiscovering()) {
			// The running scan keeps its receiver and ends with its own finish broadcast.
			Log.d(TAG, "btDiscovery::isDiscovering");
			return;
		} else {
			// 清空
			_discoveryFinished = false;
			// Register for broadcasts when discovery has finished
			IntentFilter filter = new IntentFilter(
					BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
			// The same receiver is registered twice, once per filter, and a single
			// unregisterReceiver call removes both registrations.
			registerReceiver(_btDiscoveryReceiver, filter);

			// Register for broadcasts when a device is discovered
			filter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
			registerReceiver(_btDiscoveryReceiver, filter);

			Log.d(TAG, "btDiscovery::registerReceiver");
		}
		// Request discover from BluetoothAdapter
		if (!mBluetoothAdapter.startDiscovery()) {
			// Bluetooth is still switching on: no scan and no finish broadcast, so the receiver goes now.
			unregisterReceiver(_btDiscoveryReceiver);
			_discoveryFinished = true;
		}
	}

	// 保存蓝牙连接信息
	public void recordBtInfo(String btAddr, String btName) {
		// Returns the last stored row for this address as {id, last bye time}, or null if the
		// address was never seen.
		String[] btInfo = mdb.getLastBtInfoByAddr(btAddr);
		if (btInfo != null) {
			// 连接过
			String btid = btInfo[0];
			String lastByeTime = btInfo[1];
			String now = VeDate.getStringDate();
			long minutes = DateTimeHelper.getDiffMin(lastByeTime, now);
			Log.d(TAG, btAddr + "-" + lastByeTime + "-" + now + "-" + minutes);
			// With a last bye time of 10:00, a sighting at 10:20 gives 20 minutes and inserts a
			// new row. One at 10:10 gives 10 and only moves the old row's bye time. Exactly 15
			// also counts as the same encounter.
			if (minutes > 15) {
				// 仅记录15分钟以上的的
				Log.d(TAG, "save " + btAddr);
				mdb.insertInfo(btAddr, btName, "bt", "", "", "", "");
			} else {
				// 修改拜拜时间
				Log.d(TAG, "skip " + btAddr);
				mdb.updateBtByeTime(Long.parseLong(btid));
			}
		} else {
			// 没有连接过
			Log.d(TAG, "save " + btAddr);
			mdb.insertInfo(btAddr, btName, "bt", "", "", "", "");
		}
	}

	/**
	 * A second call while the flag reads 1 clears the flag and returns, so the call after it runs
	 * again. test=true skips both this guard and the hisrvAt check.
	 */
	public void myNotify(boolean test) {
		// 正在运行
		if (NAction.getHiSrvProStat(getApplicationContext()) == 1
				&& test == false) {
			Log.d(TAG, "myNotify \uff0d process runing already");
			NAction.setHiSrvProStat(getApplicationContext(), "");
			return;
		}
		NAction.setHiSrvProStat(getApplicationContext(), "1");

		Log.d(TAG, "myNotify \uff0d process to run");

		// 蓝牙
		int hisrvAt = NAction.getHiSrvStat(getApplicationContext());
		// On the emulator no scan starts, and the branch only logs.
		if (isEmulator == false) {
			if (hisrvAt == 0 || test == true) {
				Log.d(TAG, "hisrvAt: start");
				//start BT
				btDiscovery();
			}
		} else {
			if (hisrvAt == 0 || test == true) {
				Log.d(TAG, "hisrvAt: emulator - start ");
			}
		}

		// 读取本地数据
		String feeds = mdb.getAllInfos();
		// 更新数据
		uploadData(feeds);

		// Widget的数量更新
		Log.d(TAG, "sendBroadcast to MyWidgetProvider");
		Intent intent = new Intent("com.taldeza.widget.MyWidgetProvider");
		sendBroadcast(intent);

		// Cleared once the request is queued, not when the server replies.
		NAction.setHiSrvProStat(getApplicationContext(), "");
	}

	// 蓝牙信息改变
	protected BroadcastReceiver _btChangedReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			Log.d(getTag(), "_btChangedReceiver::onReceive");
			intent.getAction();
			// A missing extra reads as SCAN_MODE_NONE, so an intent without extras counts as
			// unchanged.
			int btMode = intent.getIntExtra(BluetoothAdapter.EXTRA_SCAN_MODE,
					BluetoothAdapter.SCAN_MODE_NONE);
			int btPreMode = intent.getIntExtra(
					BluetoothAdapter.EXTRA_PREVIOUS_SCAN_MODE,
					BluetoothAdapter.SCAN_MODE_NONE);

			// update feed
			Intent intent1 = new Intent(".MHomeAct");
			// The home screen is told on every scan-mode broadcast, but the widget only when the
			// mode actually changed.
			sendBroadcast(intent1);
			if (btMode != btPreMode) {
				// 更新widget
				notifyWidget();
			}
			// Becoming connectable and discoverable starts a scan. btDiscovery itself ignores the
			// request if a scan is already running.
			if (btMode == BluetoothAdapter.SCAN_MODE_CONNECTABLE_DISCOVERABLE) {
				// 连接状态不同
				if (btMode != btPreMode) {
					//不管是手动还是什么，要是改变了scan mode，立即按照scan处理
					btDiscovery();
				}
			} else if (btMode == BluetoothAdapter.SCAN_MODE_NONE) {
				// 连接状态不同
				if (btMode != btPreMode && !_discoveryFinished) {
					// 发现未结束时蓝牙被关闭
					Log.d(TAG, "btChangedReceiver: bt was hold manually");
				}
			}
			Log.d(TAG, "btChangedReceiver:" + btMode + "-" + btPreMode);
		}
	};

	/**
	 * Sends two broadcasts: one for the feed text and one for the widget count.
	 */
	protected void notifyWidget() {
		Log.d(TAG, "notifyWidget");
		// 文字更新
		Intent intent0 = new Intent(".MFeedAct");
		sendBroadcast(intent0);
		// Widget的数量更新
		Intent intent = new Intent("com.taldeza.widget.MyWidgetProvider");
		sendBroadcast(intent);
	}

	protected void uploadData(String feeds) {
		// Without a network nothing is sent, and the rows are left in the database.
		if (NUtil.netCheckin(getApplicationContext())) {
			Log.d(TAG, "uploadData:ok(" + feeds + ")");
			String url = "appid=user&modeid=m_notify&datatype=json"
					+ NAction.getUserUrl(getApplicationContext());
			// 上传本地数据
			RequestParams param = new RequestParams();
			param.put("uid", NAction.getUID(getApplicationContext()));
			param.put("token", NAction.getToken(getApplicationContext()));
			param.put("model", "up_encounter_h");
			param.put("optype", "noop");
			param.put("btaddr", this.getMyBtAddr());
			param.put("feeds", feeds);
			
			param.put("hi_opt_hiprivacy",
					String.valueOf(NAction.getHiSrvPrivacy(getApplicationContext())));
			
			// Send User's some data to the server
			param.put("hi_opt_univercity",
					NStorage.getSP(getApplicationContext(), "hi_opt.univercity"));
			param.put("hi_opt_sex",
					NStorage.getSP(getApplicationContext(), "hi_opt.sex"));
			param.put("hi_opt_age",
					NStorage.getSP(getApplicationContext(), "hi_opt.age"));
			param.put("hi_opt_cfriends",
					NStorage.getSP(getApplicationContext(), "hi_opt.cfriends"));
			param.put("hi_opt_hi", NStorage.getSP(getApplicationContext(), "hi_opt.hi"));			
			param.put("hi_opt_hiact2",
					String.valueOf(NAction.getHiact2(getApplicationContext())));
			
			// post
			NRequest.post(url, param, new JsonHttpResponseHandler() {
				// The reply must hold HTAppUserDataPreload.user (act_stat, ids, total_encounters)
				// and HTAppData with arrays up_pm_h and uc_feeds. A missing key throws, and the
				// steps after that point are skipped, though any updates already made stay.
				@Override
				public void onSuccess(JSONObject response) {
					Log.d(TAG, "here-1");
					try {
						// update feeds db
						JSONObject htappPreData = response
								.getJSONObject("HTAppUserDataPreload")
								.getJSONObject("user");
						// ids
						String actStat = htappPreData
								.getString("act_stat");
						if (actStat.equals("ok") == true) {
							String ids = htappPreData
									.getString("ids");
							if (ids.equals("") == false) {
								// update feeds table
								String[] idx = ids.split(",");
								mdb.open();
								for (int i = 0; i < idx.length; i++) {
									mdb.updateInfoStat(Long.parseLong(idx[i]),
											"1");
								}
								mdb.close();
								
								if (idx.length > 0) {
									// 文字更新
									notifyWidget();
								}
							}

						}

						// (数据)message 提示
						Log.d(TAG, "here-2");
						JSONObject htappData = response
								.getJSONObject("HTAppData");
						JSONArray upPms = htappData
								.getJSONArray("up_pm_h");
						JSONArray upFeed = htappData
								.getJSONArray("uc_feeds");
						int count = upPms.getJSONObject(0).getInt(
								"count");
						int hicount = upFeed.getJSONObject(0).getInt(
								"count");
						// 总数
						if (count > 0 || hicount > 0) {

							// With hicount 2 and count 3 the text becomes "2" plus the hi-message
							// string, a comma, then "3" plus the message string.
							String notify = "";
							if (hicount > 0) {
								notify += hicount
										+ getString(R.string.srv_hi_message);
							}
							if (count > 0) {
								if (!notify.equals("")) {
									notify += ",";
								}
								notify += count
										+ getString(R.string.srv_message);
							}

							// Notify
							updateNotification.icon = R.drawable.my_icon;
							updateNotification
									.tickerText = getString(R.string.srv_status);

							updateNotification
									.setLatestEventInfo(
											getApplicationContext(),
											getString(R.string.srv_status),
											notify,
											updatePendingIntent);
							// Notification id 0 is reused for each reply, and the cancel below
							// clears it when both counts are zero.
							updateNotificationManager.notify(0,
									updateNotification);

							// action
							int hiAct=NAction.getHiact(getApplicationContext());
							// hiAct 0 plays a sound, 1 vibrates, and any other value gives no
							// alert.
							if (hiAct == 0) {
								// 播放音乐，提醒 信息来了~
								playSound(1, 0);
							} else if (hiAct == 1) {
								// 振动，提醒 信息来了~
								NMedia.doVibrator(getApplicationContext());

							}

						} else {
							updateNotificationManager.cancel(0);
						}

						// 总邂逅数量
						int total = htappPreData.getInt("total_encounters");
						NAction.setTotalEncounters(getApplicationContext(),
								String.valueOf(total));

						Log.d(TAG, "MESSAGE:" + count + "-HIMESSAGE:"
								+ hicount + "-TOTAL:" + total);

					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

				@Override
				public void onFailure(Throwable error) {
					// 网路不加提示
				}
			});
		} else {
			Log.d(TAG, "uploadData: network err");
		}
	}

	/**
	 * 60000 ms × 5 = 300000 ms, five minutes.
	 */
	public int getThreadTime() {
		// 5min
		return 60000 * 5;
	}

	public boolean init() {
		Log.d(getTag(), "init");
		// 蓝牙状态
		IntentFilter filter = new IntentFilter(
				BluetoothAdapter.ACTION_SCAN_MODE_CHANGED);
		// Register for broadcasts on BluetoothAdapter scan mode change
		getApplicationContext().registerReceiver(_btChangedReceiver, filter);

		// Must precede any myNotify call, since myNotify and the receivers use mdb without a null
		// check.
		mdb = new DB(this);
		// 音乐initial
		initSounds();

		// 蓝牙适配器
		mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

		return true;
	}

	public void end() {
		Log.d(getTag(), "end");
		// Unregistered on the application context, matching the registration in init.
		getApplicationContext().unregisterReceiver(_btChangedReceiver);
		// A scan still running is stopped, and its receiver goes with it.
		if (!_discoveryFinished) {
			unregisterReceiver(_btDiscoveryReceiver);
			// The adapter is non-null here, because _discoveryFinished only becomes false after
			// btDiscovery's null check.
			mBluetoothAdapter.cancelDiscovery();
		}
	}

}
