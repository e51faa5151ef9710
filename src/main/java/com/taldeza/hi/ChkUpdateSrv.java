/*
 * Downloads an update package in the background and shows its progress in one status-bar
 * notification. onStartCommand reads a string resource id and the download URL from the intent,
 * picks a target file under the tmp base path, posts a 0% notification and starts an
 * updateRunnable thread. That thread streams the URL into the file and refreshes the same
 * notification (id 0) as the percentage grows, then sends one message to updateHandler. The
 * handler runs on the thread that created the service. It turns the notification into an install
 * prompt on success or a failure notice, and stops the service in both cases.
 */
package com.taldeza.hi;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;

import com.taldeza.util.FileHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class ChkUpdateSrv extends Service {

	/**
	 * Download URL taken from the starting intent; written in onStartCommand before the worker
	 * thread starts, then only read by that thread.
	 */
	private String UPDATELINK;

	private static final String TAG = "ChkUpdateSrv";
	/**
	 * String resource id whose text becomes the saved file name; 0 when the intent carries no such
	 * extra.
	 */
	private int titleId = 0;

	/**
	 * Target .apk file; stays null when external storage is not mounted or the name or base path
	 * cannot be resolved.
	 */
	private File updateFile = null;

	/**
	 * 这个是下载的状态
	 */
	private NotificationManager updateNotificationManager = null;// 创建通知
	private Notification updateNotification = null;// 更新和取消事件自然对应着通知
	private Intent updateIntent = null;// 更新时用到的对象
	private PendingIntent updatePendingIntent = null;// 按下后的继续通知

	/**
	 * Handler
	 * 该段程序实现了异步消息处理更新UI，这时当消息来时通知栏图标变化逻辑的具体实现
	 */
	private Handler updateHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case DOWNLOAD_COMPLETE:
				// On success the tap target becomes an ACTION_VIEW of the saved file with the
				// package-archive type, so tapping the notification opens the system installer.
				Uri uri = Uri.fromFile(updateFile);
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setDataAndType(uri, "application/vnd.android.package-archive");
				updatePendingIntent = PendingIntent.getActivity(ChkUpdateSrv.this, 0, intent, 0);
				updateNotification.setLatestEventInfo(ChkUpdateSrv.this, getString(R.string.app_name), getString(R.string.up_soft_done),
						updatePendingIntent);
				updateNotificationManager.notify(0, updateNotification);
				stopSelf();
				break;
			case DOWNLOAD_FAIL:
				updateNotification.setLatestEventInfo(ChkUpdateSrv.this, getString(R.string.app_name), getString(R.string.up_soft_failed),
						updatePendingIntent);
				updateNotificationManager.notify(0, updateNotification);
			// There is no break after the failure notice, so control falls into default and the
			// service stops here too.
			default:
				stopSelf();
				break;
			}
		}
	};

	/**
	 * 该段程序在DOWNLOAD_COMPLETE时创建安装文件的intent，并执行 stopSelf()
	 * 
	 * 下载完成 更新完成 通知被点，点击后进入Android安装界面
	 */
	private static final int DOWNLOAD_COMPLETE = 0;
	private static final int DOWNLOAD_FAIL = 1;

	/**
	 * 考虑下载的各种意外情况
	 * 包括SD卡的情况、网络连接的情况、网络断开等
	 * 
	 * downloadUpdateFile 在下载进度增加时通过
	 * updateNotificationManager.notify(0, updateNotification);
	 * 对通知栏进行更新
	 */
	class updateRunnable implements Runnable {
		/**
		 * Obtained once per runnable and sent exactly once; run sets its what before sending.
		 */
		Message message = updateHandler.obtainMessage();

		public void run() {
			message.what = DOWNLOAD_COMPLETE;
			try {
				// When updateFile is null this call throws, and the catch below reports
				// DOWNLOAD_FAIL.
				if (!updateFile.exists()) {
					updateFile.createNewFile();
				}
				Log.d(TAG, "UPDATELINK:" + UPDATELINK);
				long downloadSize = downloadUpdateFile(UPDATELINK, updateFile);
				// Zero bytes read counts as a failure even when no exception was raised.
				if (downloadSize > 0) {
					// 下载成功
					updateHandler.sendMessage(message);
				} else {
					message.what = DOWNLOAD_FAIL;
					updateHandler.sendMessage(message);
				}
			} catch (Exception ex) {
				ex.printStackTrace();
				message.what = DOWNLOAD_FAIL;
				updateHandler.sendMessage(message);
			}
		}

		public long downloadUpdateFile(String downloadUrl, File saveFile) throws Exception {
			int downloadCount = 0;
			int currentSize = 0;
			long totalSize = 0;
			int updateTotalSize = 0;

			HttpURLConnection httpConnection = null;
			InputStream is = null;
			FileOutputStream fos = null;

			try {
				URL url = new URL(downloadUrl);
				httpConnection = (HttpURLConnection) url.openConnection();
				httpConnection.setRequestProperty("User-Agent", "PacificHttpClient");
				if (currentSize > 0) {
					httpConnection.setRequestProperty("RANGE", "bytes=" + currentSize + "-");
				}
				httpConnection.setConnectTimeout(10000);

				httpConnection.setReadTimeout(20000);
				// getContentLength gives -1 when the server sends no length; the updateTotalSize >
				// 0 test then suppresses all percentage updates.
				updateTotalSize = httpConnection.getContentLength();
				if (httpConnection.getResponseCode() == HttpURLConnection.HTTP_NOT_FOUND) {
					throw new Exception("fail!");
				}
				is = httpConnection.getInputStream();
				// Opened without append, so any earlier file with this name is overwritten.
				fos = new FileOutputStream(saveFile, false);
				byte buffer[] = new byte[4096];
				int readsize = 0;
				while ((readsize = is.read(buffer)) > 0) {
					fos.write(buffer, 0, readsize);
					totalSize += readsize;
					// 为了防止频繁的通知导致应用吃紧，百分比增加10才通知一次
					if (updateTotalSize > 0 && ((downloadCount == 0) || (int) (totalSize * 100 / updateTotalSize) - 10 > downloadCount)) {
						downloadCount += 10;
						updateNotification.setLatestEventInfo(ChkUpdateSrv.this, getString(R.string.up_soft_downloading),
								(int) (totalSize * 100 / updateTotalSize) + "%", updatePendingIntent);
						/**
						 * 在这个地方加进度
						 */
						updateNotificationManager.notify(0, updateNotification);
					}
				}
			} finally {
				// Runs even when reading throws; the original exception still propagates to run.
				if (httpConnection != null) {
					httpConnection.disconnect();
				}
				if (is != null) {
					is.close();
				}
				if (fos != null) {
					fos.close();
				}
			}

			// Number of bytes written; run treats any value above zero as success.
			return totalSize;
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		titleId = intent.getIntExtra("com.taldeza.hi.extra.CONTENT_URL1", 0);
		UPDATELINK = intent.getStringExtra("com.taldeza.hi.extra.CONTENT_URL2");
		if (android.os.Environment.MEDIA_MOUNTED.equals(android.os.Environment.getExternalStorageState())) {
			try {
				// getString(0) throws Resources.NotFoundException, which is caught here and leaves
				// updateFile null.
				updateFile = new File(FileHelper.getBasePath("tmp"), getResources().getString(titleId) + ".apk");
			} catch (Resources.NotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		updateNotificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
		// This one Notification object is shared with the worker thread and the handler, which
		// keep rewriting its text before each notify.
		updateNotification = new Notification();
		// 这样的下载内容时，这里就放个图标吧，你也可以格式化一个Notification，传入更多参数
		updateIntent = new Intent(this, MHomeAct.class);
		// Until the download finishes, tapping the notification opens MHomeAct; the failure notice
		// reuses this target.
		updatePendingIntent = PendingIntent.getActivity(this, 0, updateIntent, 0);
		// 这个参数是通知提示闪出来的值.
		updateNotification.icon = R.drawable.my_icon;
		updateNotification.tickerText = getString(R.string.up_soft_download);
		// 这个参数设置的是下载的情况
		updateNotification.setLatestEventInfo(this, getString(R.string.app_name), "0%", updatePendingIntent);
		// 这个参数是通知的id.
		updateNotificationManager.notify(0, updateNotification);
		// 开始下载
		new Thread(new updateRunnable()).start();
		// A restart after the process is killed gets the same intent again, never a null one.
		return START_REDELIVER_INTENT;
	}

	/**
	 * Start-only service: binding is not offered.
	 */
	public IBinder onBind(Intent intent) {
		return null;
	}

}
