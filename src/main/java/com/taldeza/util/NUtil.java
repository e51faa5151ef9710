/*
 * Stateless device, UI and array helpers. Each method works only from its arguments and Android
 * system services, so none depends on another or on the order of calls.
 */
package com.taldeza.util;

import android.app.ActivityManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ListAdapter;
import android.widget.ListView;

import java.util.List;

/**
 * Device, network and small array helpers.
 */
public class NUtil {

	/**
	 * Screen width in pixels.
	 */
	public static int getSCWidth(Context context) {
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics dm = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(dm);
		// Takes the default display's current metrics, so the width follows the screen's rotation.
		return dm.widthPixels;
	}

	/**
	 * True only on an Android emulator, judged from the build properties.
	 */
	public static boolean isEmulator(Context context) {
		// Reads only Build constants; the context argument is not used.
		return Build.FINGERPRINT.startsWith("generic") || Build.PRODUCT.contains("sdk");
	}

	/**
	 * True when a network connection is up.
	 */
	public static boolean netCheckin(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm == null) {
			return false;
		}
		NetworkInfo info = cm.getActiveNetworkInfo();
		// getActiveNetworkInfo is null when there is no default network, which counts as offline.
		return info != null && info.isConnected();
	}

	/**
	 * An indeterminate progress dialog with the message messageId; the caller shows it.
	 */
	public static ProgressDialog progressWindow(Context context, int messageId) {
		ProgressDialog dialog = new ProgressDialog(context);
		dialog.setMessage(context.getString(messageId));
		dialog.setIndeterminate(true);
		// Being cancelable, it can be dismissed with back, but the caller still dismisses it when
		// its work ends.
		dialog.setCancelable(true);
		return dialog;
	}

	/**
	 * Joins the entries with glue, skipping null entries: {"a", null, "b"} gives "a,b".
	 */
	public static String implode(String[] array, String glue) {
		StringBuilder sb = new StringBuilder();
		boolean first = true;
		// A null array throws at array.length; an empty array or one holding only nulls gives "".
		for (int i = 0; i < array.length; i++) {
			if (array[i] == null) {
				continue;
			}
			// first flips only after a non-null entry is appended, so a leading null adds no
			// leading glue: {null, "a"} gives "a".
			if (!first) {
				sb.append(glue);
			}
			sb.append(array[i]);
			first = false;
		}
		return sb.toString();
	}

	/**
	 * Exact, case-sensitive match with equals. A null array or value gives false, and null entries
	 * never match because value.equals(null) is false.
	 */
	public static boolean in_array(String[] array, String value) {
		if (array == null || value == null) {
			return false;
		}
		for (int i = 0; i < array.length; i++) {
			if (value.equals(array[i])) {
				return true;
			}
		}
		return false;
	}

	/**
	 * The app's versionCode from the package manager, 0 when unknown.
	 */
	public static int getVersinoCode(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			return 0;
		}
	}

	/**
	 * True when the service of class className is running.
	 */
	public static boolean isRunning(Context context, String className) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		// Integer.MAX_VALUE asks for every running service, so no service is cut off by the limit.
		List<ActivityManager.RunningServiceInfo> services = am.getRunningServices(Integer.MAX_VALUE);
		if (services == null) {
			return false;
		}
		for (ActivityManager.RunningServiceInfo info : services) {
			// className is compared with equals against ComponentName.getClassName, so it must be
			// the full class name and must not be null.
			if (info.service != null && className.equals(info.service.getClassName())) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Sets the list's height to the sum of its rows, so that it shows all rows inside a scroll
	 * view.
	 */
	public static void setListViewHeightBasedOnChildren(ListView listView) {
		ListAdapter adapter = listView.getAdapter();
		if (adapter == null) {
			return;
		}
		// Rows are measured against the list's laid-out width when it is known. Before layout that
		// width is 0, so the rows are measured without a width limit.
		int widthSpec = listView.getWidth() > 0
				? View.MeasureSpec.makeMeasureSpec(listView.getWidth(), View.MeasureSpec.AT_MOST)
				: View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		int totalHeight = 0;
		for (int i = 0; i < adapter.getCount(); i++) {
			View item = adapter.getView(i, null, listView);
			// Gives a row inflated without a parent the layout params a list row would normally
			// get.
			if (item.getLayoutParams() == null) {
				item.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.WRAP_CONTENT));
			}
			item.measure(widthSpec, View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
			totalHeight += item.getMeasuredHeight();
		}
		ViewGroup.LayoutParams params = listView.getLayoutParams();
		if (params == null) {
			return;
		}
		// Dividers sit only between rows: 3 rows of 50 px with a 1 px divider and 4 px padding top
		// and bottom give 150 + 2 + 8 = 160. An empty list gives just the padding.
		params.height = totalHeight + listView.getDividerHeight() * Math.max(0, adapter.getCount() - 1)
				+ listView.getPaddingTop() + listView.getPaddingBottom();
		listView.setLayoutParams(params);
	}
}
