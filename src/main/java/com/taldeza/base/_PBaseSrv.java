/*
 * Base for a background service that, once init() succeeds, runs a polling thread that calls
 * myNotify(false) every getThreadTime() milliseconds while a user id is stored, until the service
 * is destroyed. onCreate also prepares a notification and a pending intent that opens MNotifyAct,
 * for subclasses to use in myNotify. Bound clients get a ServiceBinder that sets statStarted and
 * infoId. initSounds must run before playSound, which plays a loaded sound scaled to the music
 * stream volume.
 */
package com.taldeza.base;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;

import com.android.R;
import com.taldeza.hi.IPassingerSrv;
import com.taldeza.hi.MNotifyAct;
import com.taldeza.util.NAction;
import com.taldeza.util.NUtil;

import java.util.HashMap;

public abstract class _PBaseSrv extends Service {

	private static final String TAG = "_PBaseSrv";
	private final Handler mHandler = new Handler();
	private boolean statStarted;
	/**
	 * Volatile so the polling thread sees the flag that onDestroy sets and leaves its loop.
	 */
	private volatile boolean statThreadDisable = false;
	private ServiceBinder serviceBinder = new ServiceBinder();
	protected String infoId;

	@Override
	public IBinder onBind(Intent intent) {
		return serviceBinder;
	}

	public abstract String getTag();

	public abstract int getThreadTime();

	public abstract boolean init();

	public abstract void end();

	protected NotificationManager updateNotificationManager = null;
	protected Notification updateNotification = null;
	protected Intent updateIntent = null;
	protected PendingIntent updatePendingIntent = null;

	protected boolean isEmulator = false;

	public abstract void myNotify(boolean force);

	@Override
	public void onCreate() {
		Log.i(getTag(), "onCreate");
		super.onCreate();
		isEmulator = NUtil.isEmulator(getApplicationContext());
		// When init returns false, no notification objects are created and no thread starts, so
		// those fields stay null.
		if (init()) {
			updateNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
			updateNotification = new Notification();
			updateIntent = new Intent(this, MNotifyAct.class);
			updatePendingIntent = PendingIntent.getActivity(this, 0,
					updateIntent, 0);

			Thread thread = new Thread() {
				@Override
				public void run() {
					Log.d(getTag(), "thread run");
					while (!statThreadDisable) {
						Log.d(getTag(), "thread-while");
						// myNotify is skipped while NAction reports an empty UID, but the thread
						// keeps sleeping and checking again.
						if (!NAction.getUID(getApplicationContext()).equals(""))
							myNotify(false);
						try {
							if (statStarted) {
								Log.d(getTag(), "statStarted");
							}
							// An interrupt only cuts this sleep short; the loop continues until
							// statThreadDisable is set.
							Thread.sleep(getThreadTime());
						} catch (InterruptedException ex) {
						}
					}

				}
			};
			thread.start();
		}

	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Log.i(getTag(), "onStartCommand");
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The thread checks this flag only between iterations, so a myNotify call already running
		// can finish after end().
		statThreadDisable = true;
		end();
		Log.i(getTag(), "onDestroy");

	}

	SoundPool mySoundpool;
	HashMap<Integer, Integer> soundPoolMap;

	protected void initSounds() {
		// Allows up to 4 streams at once on the music stream; only R.raw.msg is loaded, stored
		// under key 1 in soundPoolMap against the pool's sample id.
		mySoundpool = new SoundPool(4, AudioManager.STREAM_MUSIC, 100);

		soundPoolMap = new HashMap<Integer, Integer>();
		soundPoolMap.put(1, mySoundpool.load(this, R.raw.msg, 1));
	}

	protected void playSound(int sound, int loop) {
		Log.d(TAG, "playSound");
		AudioManager mgr = (AudioManager) getSystemService(AUDIO_SERVICE);
		int currentVol = mgr.getStreamVolume(AudioManager.STREAM_MUSIC);
		mgr.setStreamVolume(AudioManager.STREAM_MUSIC, currentVol, 0);
		// 播放音效
		float streamVolumeCurrent = mgr.getStreamVolume(AudioManager.STREAM_MUSIC);
		float streamVolumeMax = mgr.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		// Example: a volume of 5 out of a maximum of 15 plays at about 0.33 on both channels.
		float volume = streamVolumeCurrent / streamVolumeMax;

		// sound must be a key loaded by initSounds; loop is passed through, where 0 plays once and
		// -1 repeats, and a rate of 1f is normal speed.
		mySoundpool.play(soundPoolMap.get(sound), volume, volume, 1, loop, 1f);
	}

	public class ServiceBinder extends Binder implements IPassingerSrv {
		@Override
		public boolean isStarted() {

			return statStarted;
		}

		@Override
		public void start() {
			statStarted = true;
			Log.i(getTag(), "ServiceBinder start");

		}

		@Override
		public void stop() {
			statStarted = false;
			Log.i(getTag(), "ServiceBinder stop");
		}

		@Override
		public void setInfoId(String myinfoId) {
			infoId = myinfoId;
		}

	}

}
