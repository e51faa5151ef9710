package com.taldeza.hi;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Vibrator;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;

import com.taldeza.item.PeopleItem;
import com.taldeza.util.NStorage;

import greendroid.widget.ItemAdapter;
import greendroid.widget.item.ProgressItem;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

/** Passingers tab: the people list with the search filters, shake or button to reload, a row opens the profile. */
@RunWith(RobolectricTestRunner.class)
public class PassingersTest extends AppTest {

	static MCPassingersAct passingersTab() {
		MPassingersAct host = launch(MPassingersAct.class, new Intent(app(), MPassingersAct.class));
		// The people list is the host's embedded current activity, not a started one.
		return (MCPassingersAct) host.getLocalActivityManager().getCurrentActivity();
	}

	/** "name|subtitle|desc" of each person row, once the page has loaded. */
	static List<String> rows(MCPassingersAct tab) {
		ItemAdapter adapter = (ItemAdapter) tab.getListAdapter();
		// The page counts as loaded when the adapter is empty or its last item is not a
		// ProgressItem. The loop then keeps only PeopleItem entries, so other items in the list
		// are skipped.
		Screens.waitFor("people page", () -> adapter.getCount() == 0 || !(adapter.getItem(adapter.getCount() - 1) instanceof ProgressItem));
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < adapter.getCount(); i++)
			if (adapter.getItem(i) instanceof PeopleItem) {
				PeopleItem p = (PeopleItem) adapter.getItem(i);
				// The three fields are joined by "|", so an empty desc leaves a trailing bar, as
				// in "hong|遇见过1次|".
				rows.add(p.text + "|" + p.subtitle + "|" + p.desc);
			}
		return rows;
	}

	/** The button of the list's header (intro_box) with the given text. */
	static Button headerButton(MCPassingersAct tab, int text) {
		// intro_box is part of the list header, so it is found through the list view, and it must
		// be visible before its buttons are searched.
		ViewGroup box = tab.getListView().findViewById(R.id.intro_box);
		assertEquals(View.VISIBLE, box.getVisibility());
		for (int i = 0; i < box.getChildCount(); i++)
			if (box.getChildAt(i) instanceof Button && ((Button) box.getChildAt(i)).getText().toString().equals(app().getString(text)))
				return (Button) box.getChildAt(i);
		// An AssertionError makes a missing button fail the test like any assert.
		throw new AssertionError("no header button " + app().getString(text));
	}

	@Test
	public void listAppliesFilterAndRowOpensProfile() {
		int me = loginAs("me");
		int hong = backend.addAccount("hong", "pw", "h@example.com", 0), gang = backend.addAccount("gang", "pw", "g@example.com", 0);
		backend.setProfile(hong, "c_name", "小红");
		// The university value holds name, year and department, separated by colons. The row shows
		// "北京大学(数学系)" under the count, without the year.
		backend.setProfile(hong, "univercity", "北京大学:2010:数学系");
		backend.setProfile(gang, "c_name", "小刚");
		// With search_opt.sex set to "1" below, 小刚 (c_sex "1") is left out, and 小红, with no c_sex,
		// stays.
		backend.setProfile(gang, "c_sex", "1");
		backend.addEncounter(me, hong, null);
		// Two encounters with 小红 make one row that counts "遇见过2次".
		backend.addEncounter(me, hong, "2012-01-01 08:00:00");
		backend.addEncounter(me, gang, null);
		NStorage.setSP(app(), "search_opt.sex", "1"); // 女

		MCPassingersAct tab = passingersTab();
		assertEquals(List.of("小红|遇见过2次\n北京大学(数学系)|"), rows(tab));

		ListView list = tab.getListView();
		// Header views come first in the list, so the first person row sits at the header count.
		int row = list.getHeaderViewsCount();
		list.performItemClick(null, row, list.getItemIdAtPosition(row));
		UProfileAct profile = next(UProfileAct.class);
		assertEquals(String.valueOf(hong), profile.getIntent().getStringExtra("com.taldeza.hi.extra.CONTENT_URL1"));
	}

	@Test
	public void shakeOrButtonReloadsUnlessOffline() {
		// Registers an accelerometer, so the tab can listen to it and shake can find the default
		// sensor.
		shadowOf(app().getSystemService(SensorManager.class)).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
		int me = loginAs("me");
		MCPassingersAct tab = passingersTab();
		assertEquals(List.of(), rows(tab));

		int hong = backend.addAccount("hong", "pw", "h@example.com", 0);
		backend.addEncounter(me, hong, null);
		ConnectivityManager cm = app().getSystemService(ConnectivityManager.class);
		NetworkInfo online = cm.getActiveNetworkInfo();
		// With no active network, a shake gets the form_shake_exception toast and a 100 ms
		// vibration, and the list stays empty.
		shadowOf(cm).setActiveNetworkInfo(null);
		shake();
		toast(R.string.form_shake_exception);
		assertEquals(100, shadowOf(app().getSystemService(Vibrator.class)).getMilliseconds());
		assertEquals(List.of(), rows(tab));

		shadowOf(cm).setActiveNetworkInfo(online);
		// The reload must fail and end, with doingShake back to false, before the server setting
		// is restored and the next shake is tried.
		System.setProperty("passinger.server", backend.url() + "files/"); // answers 404, not JSON
		shake();
		Screens.waitFor("the failed reload to end", () -> !tab.doingShake);
		System.setProperty("passinger.server", backend.url());
		// Old toasts are cleared so the wait_shake check refers to this shake.
		ShadowToast.reset();
		shake();
		toast(R.string.wait_shake);
		// After the reload, hong shows with one encounter, an empty desc, and the account name,
		// since no c_name was set.
		assertEquals(List.of("hong|遇见过1次|"), rows(tab));

		int gang = backend.addAccount("gang", "pw", "g@example.com", 0);
		backend.addEncounter(me, gang, null);
		ShadowToast.reset();
		// The header refresh button reloads like a shake, picking up gang: two rows.
		headerButton(tab, R.string.gd_refresh).performClick();
		toast(R.string.wait_shake);
		assertEquals(2, rows(tab).size());
	}

	/** Three readings of 2.6 g, as a shaken phone's accelerometer gives them. */
	private static void shake() {
		// The x axis carries 25 and z carries 9.8. The same reading is sent three times in a row.
		SensorManager sm = (SensorManager) app().getSystemService(Context.SENSOR_SERVICE);
		Sensor acc = sm.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		for (int i = 0; i < 3; i++)
			shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
					.setSensor(acc).setValues(new float[] { 25f, 0f, 9.8f }).build());
		// Lets the reload started by the readings reach the screen before the caller checks.
		Screens.settle();
	}
}
