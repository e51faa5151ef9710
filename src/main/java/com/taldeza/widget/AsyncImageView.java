/*
 * Shows a remote image. setUrl first resets the view to the default image, then a new thread
 * downloads and decodes the bitmap and posts it to the main thread. The posted bitmap is applied
 * only if mUrl still names its URL, so a reused list row never shows an older row's picture.
 * setUrl must run on the main thread, where the posted callback also writes mUrl and mLoaded.
 */
package com.taldeza.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * An ImageView that loads its picture from a URL on a worker thread and shows the default image
 * until the picture arrives (or when it cannot be loaded).
 */
public class AsyncImageView extends ImageView {
	private static final String TAG = "AsyncImageView";
	/**
	 * Bound to the main looper, so runnables posted to it may touch the view.
	 */
	private static final Handler sMainHandler = new Handler(Looper.getMainLooper());

	private int mDefaultResId = 0;
	private String mUrl;
	private boolean mLoaded = false;

	public AsyncImageView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public AsyncImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * The image shown while nothing is loaded.
	 */
	public void setDefaultImageResource(int resId) {
		mDefaultResId = resId;
		// An image that is already loaded stays in place; only the placeholder changes.
		if (!mLoaded) {
			showDefault();
		}
	}

	public String getUrl() {
		return mUrl;
	}

	/**
	 * Loads url and shows it when done; null or "" shows the default image.
	 */
	public void setUrl(String url) {
		// Skips only when the same URL is already showing. The same URL that is still downloading
		// starts a second download.
		if (url != null && url.equals(mUrl) && mLoaded) {
			return;
		}
		mUrl = url;
		// Cleared before the download starts, so setDefaultImageResource keeps showing the
		// placeholder in the meantime.
		mLoaded = false;
		showDefault();
		if (url == null || url.trim().length() == 0) {
			return;
		}
		final String target = url;
		new Thread() {
			@Override
			public void run() {
				final Bitmap bitmap = download(target);
				if (bitmap == null) {
					return;
				}
				sMainHandler.post(new Runnable() {
					public void run() {
						// a later setUrl wins
						if (target.equals(mUrl)) {
							mLoaded = true;
							setImageBitmap(bitmap);
						}
					}
				});
			}
		}.start();
	}

	private void showDefault() {
		if (mDefaultResId != 0) {
			setImageResource(mDefaultResId);
		} else {
			setImageDrawable(null);
		}
	}

	private static Bitmap download(String url) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(15000);
			conn.setDoInput(true);
			// Any status other than 200 gives null.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			InputStream in = conn.getInputStream();
			try {
				// decodeStream returns null for data it cannot decode.
				return BitmapFactory.decodeStream(in);
			} finally {
				in.close();
			}
		} catch (Exception e) {
			// Any exception, including a bad URL or a 15 s timeout, is logged and gives null.
			Log.d(TAG, "load " + url + " failed: " + e.getMessage());
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
