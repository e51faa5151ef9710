/*
 * Abstract base for a chat screen: it sets the layout that returnView gives, reads the stored uid,
 * token and position, then calls initChat before wiring the voice button. A long press on the
 * voice button starts recording the microphone into a temporary 3GP file. Lifting the finger stops
 * that recording and puts a placeholder text into the chat input. A service connection gives
 * infoId to the bound service and starts it. A broadcast receiver reloads content through the
 * subclass's myloadContent. Button handlers delegate to NAction or open the profile activity.
 */
package com.taldeza.base;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.android.R;
import com.taldeza.hi.IPassingerSrv;
import com.taldeza.hi.UProfileAct;
import com.taldeza.util.DateTimeHelper;
import com.taldeza.util.FileHelper;
import com.taldeza.util.NAction;
import com.taldeza.util.NStorage;

import greendroid.widget.ItemAdapter;
import greendroid.widget.item.ProgressItem;

import java.io.File;

import org.json.JSONObject;

public abstract class _CBaseAct extends _UBaseAct {
	private static final String TAG = "_CBaseAct";
	protected ItemAdapter adapter;
	protected ListView chatQueue;
	protected ProgressItem progressItem;
	/**
	 * 按钮处理逻辑接口
	 */
	public abstract void onSendMessage(View tarview); // 发送消息按钮

	/**
	 * Non-null only while a recording is running; the touch listener relies on this to decide
	 * whether to stop.
	 */
	protected MediaRecorder mMediaRecorder01 = null;
	public abstract void initChat(); // 界面初始化
	public abstract int returnView(); // 初始化界面，普通或者列表方式
	/**
	 * Absolute path of the most recent recording; it is set before prepare, so it can name a file
	 * whose recording failed to start.
	 */
	public String currentVoiceFile = null; // 当前语音文件
	protected String myUid;
	protected String myToken;

	protected String infoId;
	protected String latitude;
	protected String longitude;
	protected int limit = 10;
	protected int start = 0;
	protected int total = 0;
	protected boolean myload = true;
	private IPassingerSrv passingerSrv;

	protected abstract void myloadContent(boolean showProgress, boolean clear,
			String type);
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before initChat and findViewById run, or the view lookups return
		// null.
		setActionBarContentView(returnView());

		myUid = NAction.getUID(this.getApplicationContext());
		myToken = NAction.getToken(this.getApplicationContext());
		latitude = NStorage.getSP(this.getApplicationContext(), "position.latitude");
		longitude = NStorage.getSP(this.getApplicationContext(), "position.longitude");

		initChat();

		ImageView imBtn = (ImageView) findViewById(R.id.voiceim_button);

		imBtn.setOnLongClickListener(new View.OnLongClickListener() {
			public boolean onLongClick(View v) {

				// Returning true consumes the long press.
				Toast.makeText(getApplicationContext(), getString(R.string.im_record_start), Toast.LENGTH_SHORT).show();									
				onRecordAudio();
				return true;

			}
		});

		imBtn.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View view, MotionEvent event) {

				// Only ACTION_UP is handled; presses and moves fall through untouched.
				switch (event.getAction()) {
				case MotionEvent.ACTION_UP: {
					if (mMediaRecorder01 != null) {
						mMediaRecorder01.stop();
						mMediaRecorder01.release();
						mMediaRecorder01 = null;

						EditText et = ((EditText) findViewById(R.id.chat_input));
						et.setText(R.string.record_sound);

						Toast.makeText(getApplicationContext(), R.string.im_record_stop, Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(getApplicationContext(),
								R.string.im_record_act_intro, Toast.LENGTH_SHORT).show();
					}
					break;
				}
				}

				// Returning false leaves the event unconsumed, so the view's own handling still
				// runs and can detect the long press that starts recording.
				return false;

			}
		});

	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// mReceiver must have been registered by this point, since unregisterReceiver throws
		// IllegalArgumentException for an unregistered receiver.
		unregisterReceiver(mReceiver);
	}

	public void onFocus(View v) {
		NAction.focusAct(this.getApplicationContext());
	}

	public void onBlock(View v) {
		NAction.blockAct(this.getApplicationContext());
	}

	public void onProfile(View v) {
		Intent intent = new Intent(_CBaseAct.this,
				UProfileAct.class);
		this.startActivity(intent);
	}

	public void onViewProfile(View v) {
		String corf = this.getIntent().getStringExtra(
				"com.taldeza.hi.extra.CONTENT_URL2");
		// Only the extra value "1" opens the profile for infoId; any other value or a missing
		// extra closes this screen instead.
		if (corf != null) {
			if (corf.equals("1")) {
				Intent intent = new Intent(_CBaseAct.this,
						UProfileAct.class);
				intent.putExtra("com.taldeza.hi.extra.CONTENT_URL1", infoId);
				this.startActivity(intent);
			} else {
				// chat
				finish();
			}
		} else {
			finish();
		}
	}

	public void onChat(View v) {

		NAction.chatAct(this.getApplicationContext());

	}

	@Override
	public void moreDetail(JSONObject user, JSONObject others) {

	}

	@Override
	public void showProfileimageMan(View v) {
		this.onViewProfile(v);
	}

	protected void onRecordAudio() {
		try {
			// create a File object for the parent
			long idx = System.currentTimeMillis();
			File myRecAudioDir = FileHelper.getBasePath("voicemsg");

			// A failure here, such as a prefix shorter than three characters or a missing
			// directory, is caught below before any recorder exists.
			File myRecAudioFile = File.createTempFile(
					DateTimeHelper.getDateAsF(), ".3gp",
					myRecAudioDir);

			mMediaRecorder01 = new MediaRecorder();
			// MediaRecorder requires this order: source, format, encoder, output file, prepare,
			// then start. Calling them out of order throws IllegalStateException.
			mMediaRecorder01.setAudioSource(MediaRecorder.AudioSource.MIC);
			mMediaRecorder01
					.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
			mMediaRecorder01.setAudioEncoder(MediaRecorder.AudioEncoder.DEFAULT);
			mMediaRecorder01.setOutputFile(myRecAudioFile.getAbsolutePath());
			currentVoiceFile = myRecAudioFile.getAbsolutePath();
			mMediaRecorder01.prepare();
			mMediaRecorder01.start();
			
			Log.i("IMChat", "onRecordAudio");
		} catch (Exception e) {
			e.printStackTrace();
			// A recorder that failed to start is released, so the finger lift does not stop it.
			if (mMediaRecorder01 != null) {
				mMediaRecorder01.release();
				mMediaRecorder01 = null;
			}
		}
	}

	protected ServiceConnection serviceConnection = new ServiceConnection() {

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			
			Log.i(TAG, "onServiceConnected");

			passingerSrv = (IPassingerSrv) service;
			passingerSrv.setInfoId(infoId);
			
			// Checking isStarted keeps a rebind from starting the service's work a second time.
			if( !passingerSrv.isStarted() ){
				passingerSrv.start();
			}

		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			passingerSrv = null;
		}
	};
	
	protected final BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			final String action = intent.getAction();

			Log.i(TAG, "mReceiver-onReceive:"+action);

			// Every received broadcast triggers a reload whatever its action, with no progress
			// shown, existing content cleared and a null type.
			myloadContent(false, true, null);
		}
	};


	public void PlayMusic(File file) {

		Intent intent = new Intent();
		// FLAG_ACTIVITY_NEW_TASK lets whichever app handles ACTION_VIEW open in its own task.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setAction(android.content.Intent.ACTION_VIEW);

		intent.setDataAndType(Uri.fromFile(file), "audio");
		startActivity(intent);

	}

}
