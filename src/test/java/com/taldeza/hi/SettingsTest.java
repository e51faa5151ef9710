/*
 * Checks that settings chosen in PassingerSrvAct are shown, stored and reused. The screen is
 * reached first from MHomeAct's options menu and then from MFeedAct's settings box, where it must
 * show the same three choices. Finally PassingerSrv is created, and its round sends the choices to
 * the backend. Each choice is made by clicking a box and then an item of the latest alert dialog.
 */
package com.taldeza.hi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.view.MenuItem;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;

/** Settings: chosen in PassingerSrvAct (from the options menu or the feed), kept, sent by PassingerSrv. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest extends AppTest {

	private static void choose(PassingerSrvAct set, int box, int which) {
		click(set, box);
		// The latest dialog is taken right after the click with no wait, so each box must show its
		// dialog synchronously.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(which);
	}

	private static String text(PassingerSrvAct set, int id) {
		return ((TextView) set.findViewById(id)).getText().toString();
	}

	@Test
	public void settingsKeptAndSent() {
		int uid = loginAs("amy");
		MHomeAct home = launch(MHomeAct.class, null);
		// The options menu is built into a RoboMenu, and the item titled omenu_private_settings is
		// passed to onOptionsItemSelected as a tap would pass it.
		RoboMenu menu = new RoboMenu(home);
		home.onCreateOptionsMenu(menu);
		for (int i = 0; i < menu.size(); i++) {
			MenuItem item = menu.getItem(i);
			if (item.getTitle().toString().equals(home.getString(R.string.omenu_private_settings)))
				home.onOptionsItemSelected(item);
		}
		PassingerSrvAct set = next(PassingerSrvAct.class);
		// Item 1 of the service box turns the service off, which the feed's title2 reports below.
		choose(set, R.id.user_hiservice_box, 1);
		choose(set, R.id.user_hiact_box, 1);
		choose(set, R.id.user_sex_box, 2);
		assertEquals("关闭遇见服务", text(set, R.id.user_hiservice));
		assertEquals("振动提醒", text(set, R.id.user_hiact));
		assertEquals("男", text(set, R.id.user_sex));

		MFeedAct feed = launch(MFeedAct.class, new Intent(app(), MFeedAct.class));
		assertEquals("遇见服务：已关闭", ((TextView) feed.findViewById(R.id.title2)).getText().toString());
		clickText(feed.findViewById(R.id.setting_box), R.string.gd_settings);
		set = next(PassingerSrvAct.class);
		assertEquals("关闭遇见服务", text(set, R.id.user_hiservice));
		assertEquals("振动提醒", text(set, R.id.user_hiact));
		assertEquals("男", text(set, R.id.user_sex));

		// the service's round sends them, and with the service off it does not scan
		ServiceController<PassingerSrv> srv = Robolectric.buildService(PassingerSrv.class).create();
		try {
			Screens.waitFor("settings sent", () -> backend.profile(uid).optString("hi_opt_sex").equals("2"));
			assertFalse(BluetoothAdapter.getDefaultAdapter().isDiscovering());
		} finally {
			// Destroying in finally stops the service even when the wait times out.
			srv.destroy();
		}
	}
}
