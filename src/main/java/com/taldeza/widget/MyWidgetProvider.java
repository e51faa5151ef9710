/*
 * Draws the home screen widget. buildViews reads the encounter service state through
 * NAction.getHiSrvStat and formats the two text lines. It also sets a tap target that opens
 * MHomeAct. onUpdate pushes that one RemoteViews to every widget id. An ACTION_REFRESH broadcast
 * makes the provider look up all its widget ids and redraw them together.
 */
package com.taldeza.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.widget.RemoteViews;

import com.taldeza.hi.MHomeAct;
import com.taldeza.hi.R;
import com.taldeza.util.NAction;

import java.text.MessageFormat;

/**
 * Home screen widget with the two lines of the feed header: the encounter text and the state of
 * the encounter service. PassingerSrv refreshes it with the broadcast ACTION_REFRESH.
 */
public class MyWidgetProvider extends AppWidgetProvider {
	private static final String TAG = "MyWidgetProvider";
	public static final String ACTION_REFRESH = "com.taldeza.widget.MyWidgetProvider";

	@Override
	public void onReceive(Context context, Intent intent) {
		// super.onReceive still passes the standard widget broadcasts to onUpdate and the other
		// callbacks.
		super.onReceive(context, intent);
		if (ACTION_REFRESH.equals(intent.getAction())) {
			Log.d(TAG, "refresh");
			AppWidgetManager manager = AppWidgetManager.getInstance(context);
			// The ids are looked up here because the custom broadcast carries none.
			int[] ids = manager.getAppWidgetIds(new ComponentName(context, MyWidgetProvider.class));
			onUpdate(context, manager, ids);
		}
	}

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
		// With no widgets placed, there is nothing to update.
		if (appWidgetIds == null || appWidgetIds.length == 0) {
			return;
		}
		RemoteViews views = buildViews(context);
		appWidgetManager.updateAppWidget(appWidgetIds, views);
	}

	/**
	 * The same two lines as MFeedAct's header; a tap opens the app.
	 */
	public static RemoteViews buildViews(Context context) {
		String stat;
		// A state of 0 means the service is on; any other value shows the off text.
		if (NAction.getHiSrvStat(context) == 0) {
			stat = context.getString(R.string.hisrv_on);
		} else {
			stat = context.getString(R.string.hisrv_off);
		}
		String line1 = context.getString(R.string.encouter_widget3);
		// The state text fills placeholder {0} of encouter_widget2.
		String line2 = MessageFormat.format(context.getString(R.string.encouter_widget2), stat);

		RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.hi_widget);
		views.setTextViewText(R.id.widget_content, line1);
		views.setTextViewText(R.id.widget_content2, line2);

		Intent intent = new Intent(context, MHomeAct.class);
		PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, 0);
		views.setOnClickPendingIntent(R.id.widget_btn, pendingIntent);
		return views;
	}
}
