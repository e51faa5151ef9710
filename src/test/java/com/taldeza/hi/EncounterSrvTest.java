/*
 * Runs the encounter service end to end on one host that plays each phone in turn. phone() stores
 * an account and sets the adapter's address, and boot() sends the boot broadcast and builds the
 * service from the intent that broadcast started. answered() waits for a round to finish and for
 * its upload to be answered, and find() delivers a discovery result followed by the end of the
 * scan. Rounds after the first are started by calling myNotify(false) directly. The tests then
 * check the database rows, backend feeds, notification, sound, vibration and widget text that
 * rounds leave, and MHomeSrv and MFeedSrv updating their screens.
 */
package com.taldeza.hi;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.appwidget.AppWidgetManager;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.os.Vibrator;
import android.view.View;
import android.widget.TextView;

import com.taldeza.db.DB;
import com.taldeza.util.NAction;
import com.taldeza.util.NStorage;
import com.taldeza.widget.MyWidgetProvider;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.util.ReflectionHelpers;

/**
 * PassingerSrv scans, stores, uploads and notifies; boot start; MHomeSrv and MFeedSrv
 * resync the screens; the notification opens the app; the widget's text. One host holds each
 * phone in turn: the account stored and the adapter's address say whose phone it is.
 */
@RunWith(RobolectricTestRunner.class)
public class EncounterSrvTest extends AppTest {
	private static final String ALICE_BT = "AA:AA:AA:00:00:01", BOB_BT = "BB:BB:BB:00:00:02";
	/**
	 * This value is emptied before each round; answered() treats a non-empty value as the sign
	 * that an upload's answer arrived.
	 */
	private static final String TOTAL = "app_opt.total_encounters";
	private ServiceController<?> srv;

	@After
	public void stopSrv() {
		if (srv != null)
			srv.destroy();
	}

	private static BluetoothAdapter bt() {
		return BluetoothAdapter.getDefaultAdapter();
	}

	/** This phone is now uid's, with the given Bluetooth address. */
	private void phone(int uid, String name, String addr) {
		NStorage.setSP(app(), "user.uid", String.valueOf(uid));
		NStorage.setSP(app(), "user.name", name);
		NStorage.setSP(app(), "user.token", backend.token(uid));
		shadowOf(bt()).setAddress(addr);
		shadowOf(bt()).setEnabled(true);
		// Clearing it here means the first answered() after boot waits for a real answer.
		NStorage.setSP(app(), TOTAL, "");
	}

	/** The host boots: the boot receiver's intent starts the service it resolves to; its thread's first round runs. */
	private PassingerSrv boot() {
		// The broadcast reaches the boot receiver once the main looper idles. The service intent
		// it started is checked to resolve to PassingerSrv, then used to build the service.
		app().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		shadowOf(Looper.getMainLooper()).idle();
		Intent start = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals(PassingerSrv.class.getName(), app().getPackageManager().resolveService(start, 0).serviceInfo.name);
		ServiceController<PassingerSrv> c = Robolectric.buildService(PassingerSrv.class, start).create().startCommand(0, 1);
		srv = c;
		return c.get();
	}

	/** Waits for the round to end and its upload to be answered. */
	private static void answered() {
		// The round is over when getHiSrvProStat is back to 0 and TOTAL has been filled by the
		// answer; both must hold.
		Screens.waitFor("upload answered", () -> NAction.getHiSrvProStat(app()) == 0
				&& !NStorage.getSP(app(), TOTAL).equals(""));
		// The reset makes the next answered() wait for a fresh answer instead of returning at
		// once.
		NStorage.setSP(app(), TOTAL, "");
	}

	/** The host's discovery finds the device and ends. */
	private static void find(String addr, String name) {
		BluetoothDevice d = bt().getRemoteDevice(addr);
		// The name set here is the one the encounter feed text carries, as the feed assertion
		// shows.
		shadowOf(d).setName(name);
		app().sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, d));
		// Cancelling before the finished broadcast means isDiscovering is already false when the
		// end of the scan is handled.
		bt().cancelDiscovery();
		app().sendBroadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static Notification notice() {
		// This reads the notification with id 0 and gives null when none is posted, which the bob
		// phase relies on.
		return shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(0);
	}

	@Test
	public void encounterFeedsBothPhonesAndNotifies() {
		int bob = backend.addAccount("bob", "pw", "bob@example.com", 0);
		int alice = loginAs("alice");
		backend.addMessage(bob, alice, "你好");
		phone(alice, "alice", ALICE_BT);
		PassingerSrv s = boot();
		answered();
		// The first round leaves a discovery running.
		assertTrue(bt().isDiscovering());
		find(BOB_BT, "bob的手机");
		answered();
		DB db = new DB(app());
		// One encounter today, already counted as read after the round.
		assertEquals(1, db.getAllBtForToday());
		assertEquals(0, db.getUnReadBt());
		assertEquals(List.of("在附近遇到了 bob的手机"), backend.feeds(alice, "encounter"));
		Notification n = notice();
		assertEquals(app().getString(R.string.srv_status), shadowOf(n).getContentTitle());
		assertEquals("1" + app().getString(R.string.srv_message), shadowOf(n).getContentText());
		// The sound pool comes from the service's mySoundpool field, and R.raw.msg must have been
		// played.
		assertTrue(shadowOf((android.media.SoundPool) ReflectionHelpers.getField(s, "mySoundpool")).wasResourcePlayed(R.raw.msg));

		// Opening the notification's saved intent in MNotifyAct must start MHomeAct next.
		launch(MNotifyAct.class, shadowOf(n.contentIntent).getSavedIntent());
		next(MHomeAct.class);

		// bob's phone uploads next: its address now means bob, so bob met alice too; nothing new for bob
		phone(bob, "bob", BOB_BT);
		// The same service runs the next round; only the stored account and the adapter address
		// changed.
		s.myNotify(false);
		answered();
		assertEquals(List.of("在附近遇到了 alice"), backend.feeds(bob, "encounter"));
		// Notification id 0 is gone, so nothing is shown for bob.
		assertNull(notice());
	}

	/** As on a device, cancelling a scan broadcasts its end. */
	@Implements(BluetoothAdapter.class)
	public static class DeviceAdapter extends ShadowBluetoothAdapter {
		@Implementation
		@Override
		protected boolean cancelDiscovery() {
			// The finished broadcast is sent before delegating, so a service that cancels its own
			// scan hears that it ended.
			app().sendBroadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));
			return super.cancelDiscovery();
		}
	}

	@Test
	@Config(shadows = DeviceAdapter.class)
	public void roundDuringAScanKeepsRecording() {
		phone(loginAs("alice"), "alice", ALICE_BT);
		PassingerSrv s = boot();
		answered();
		s.myNotify(false); // the next round comes while the scan still runs
		answered();
		find(BOB_BT, "bob的手机");
		// The device found after the mid-scan round is still stored, so recording continued across
		// that round.
		assertNotNull(new DB(app()).getLastBtInfoByAddr(BOB_BT));
	}

	private static void byeTime(int minutesAgo) {
		// Every row of the enc table in the hi database gets the same bye_time, formatted as local
		// time minutesAgo minutes back; for example, 10 gives now minus 600000 ms.
		SQLiteDatabase db = app().openOrCreateDatabase("hi", Context.MODE_PRIVATE, null);
		db.execSQL("update enc set bye_time = ?", new Object[] { new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
				.format(new Date(System.currentTimeMillis() - minutesAgo * 60000L)) });
		db.close();
	}

	@Test
	public void repeatWithin15MinutesOnlyMovesByeTime() {
		int alice = loginAs("alice");
		backend.addMessage(backend.addAccount("bob", "pw", "bob@example.com", 0), alice, "你好");
		NStorage.setSP(app(), "hi_opt.hiact", "1");
		NStorage.setSP(app(), "hi_opt.hisrv", "1");
		// The widget is created while hi_opt.hisrv is 1, and the option goes back to 0 before
		// boot.
		int widget = shadowOf(AppWidgetManager.getInstance(app())).createWidget(MyWidgetProvider.class, R.layout.hi_widget);
		NStorage.setSP(app(), "hi_opt.hisrv", "0");
		phone(alice, "alice", ALICE_BT);
		PassingerSrv s = boot();
		answered();
		find(BOB_BT, "bob的手机");
		answered();
		// The vibration pattern is no delay, 300 ms on, 200 ms off, 300 ms on.
		assertArrayEquals(new long[] { 0, 300, 200, 300 },
				shadowOf((Vibrator) app().getSystemService(Context.VIBRATOR_SERVICE)).getPattern());
		View w = shadowOf(AppWidgetManager.getInstance(app())).getViewFor(widget);
		assertEquals(app().getString(R.string.encouter_widget3), ((TextView) w.findViewById(R.id.widget_content)).getText().toString());
		assertEquals("遇见服务：已开启", ((TextView) w.findViewById(R.id.widget_content2)).getText().toString());

		DB db = new DB(app());
		// A bye_time 10 minutes old is within 15 minutes, so the repeat only moves it: field 0
		// stays, field 1 changes, and today's count stays 1.
		byeTime(10);
		String[] before = db.getLastBtInfoByAddr(BOB_BT);
		s.myNotify(false);
		answered();
		find(BOB_BT, "bob的手机");
		String[] after = db.getLastBtInfoByAddr(BOB_BT);
		assertEquals(before[0], after[0]);
		assertNotEquals(before[1], after[1]);
		assertEquals(1, db.getAllBtForToday());

		// 20 minutes is past 15, so the next find records a second encounter and the count becomes
		// 2.
		byeTime(20);
		s.myNotify(false);
		answered();
		find(BOB_BT, "bob的手机");
		answered();
		assertEquals(2, db.getAllBtForToday());
		assertEquals(0, db.getUnReadBt());
	}

	@Test
	public void homeAndFeedFollowTheirServices() {
		loginAs("amy");
		ServiceController<MHomeSrv> homeSrv = bindable(".MHomeSrv", MHomeSrv.class);
		ServiceController<MFeedSrv> feedSrv = bindable(".MFeedSrv", MFeedSrv.class);
		// Connectable without discoverable is the state in which the home screen's spinner stays
		// hidden.
		shadowOf(bt()).setScanMode(BluetoothAdapter.SCAN_MODE_CONNECTABLE);
		MHomeAct home = launch(MHomeAct.class, null);
		View spinner = home.findViewById(R.id.gd_action_bar_item_progress_bar);
		// The binder already reports isStarted as true although create() has not run.
		assertTrue(((IPassingerSrv) homeSrv.get().onBind(null)).isStarted());
		assertEquals(View.GONE, spinner.getVisibility());

		((View) spinner.getParent()).performClick();
		ShadowActivity.IntentForResult ask = shadowOf(home).getNextStartedActivityForResult();
		assertEquals(BluetoothAdapter.ACTION_REQUEST_DISCOVERABLE, ask.intent.getAction());
		assertEquals(180, ask.intent.getIntExtra(BluetoothAdapter.EXTRA_DISCOVERABLE_DURATION, 0));
		shadowOf(bt()).setScanMode(BluetoothAdapter.SCAN_MODE_CONNECTABLE_DISCOVERABLE);
		// When the user accepts, the system returns the granted duration as the result code. With
		// the adapter now discoverable, the spinner shows and the start status becomes 1.
		shadowOf(home).receiveResult(ask.intent, 180, null);
		assertEquals(View.VISIBLE, spinner.getVisibility());
		assertEquals(1, NAction.getHiSrvStartStat(app()));

		// discoverability ends; MHomeSrv's next round tells the home screen
		shadowOf(bt()).setScanMode(BluetoothAdapter.SCAN_MODE_CONNECTABLE);
		srv = homeSrv.create();
		Screens.waitFor("spinner off", () -> spinner.getVisibility() == View.GONE);
		// Destroying the service here keeps home polling out of the feed part; srv is then reused
		// for the feed service.
		srv.destroy();

		MFeedAct feed = launch(MFeedAct.class, new Intent(app(), MFeedAct.class));
		TextView state = feed.findViewById(R.id.title2);
		assertEquals("遇见服务：已开启", state.getText().toString());
		assertTrue(((IPassingerSrv) feedSrv.get().onBind(null)).isStarted());
		// The refresh entry in the setting box also asks for discoverability.
		clickText(feed.findViewById(R.id.setting_box), R.string.gd_refresh);
		assertEquals(BluetoothAdapter.ACTION_REQUEST_DISCOVERABLE, shadowOf(feed).getNextStartedActivityForResult().intent.getAction());
		// hi_opt.hisrv is set to 1 before the feed service runs, and its round must then change
		// title2 to the other state text.
		NStorage.setSP(app(), "hi_opt.hisrv", "1");
		srv = feedSrv.create();
		Screens.waitFor("service off shown", () -> state.getText().toString().equals("遇见服务：已关闭"));
	}
}
