/*
 * Follows one encounter from the encounter feed to its detail screen and then to a Renren help
 * request, with every record seeded in the shared backend. Three encounters with one account must
 * come back as three time rows, newest first and numbered by date order. The posted request must
 * reach the backend as the logged-in uid, the Bluetooth address the detail screen shows, and the
 * typed text.
 */
package com.taldeza.hi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** An encounter's detail: device name, address and times; asking Renren friends for that person. */
@RunWith(RobolectricTestRunner.class)
public class EncounterTest extends AppTest {

	@Test
	public void detailThenAskOnRenren() {
		int me = loginAs("me");
		int gang = backend.addAccount("gang", "pw", "g@example.com", 0);
		backend.setProfile(gang, "c_name", "小刚");
		// The days go in out of order (02, 03, 01), so the detail list's order 03, 02, 01 with
		// counts 3, 2, 1 can only come from sorting by time, not from insertion order.
		for (String day : new String[] { "2012-01-02", "2012-01-03", "2012-01-01" })
			backend.addEncounter(me, gang, day + " 08:00:00");

		ListView feeds = FeedTest.feed("2").getListView();
		// The encounter subscreen ("2") must show all three meetings before its row for 小刚 is
		// tapped.
		FeedTest.loaded(feeds, 3);
		clickRow(feeds, "小刚");
		UUProfileAct detail = next(UUProfileAct.class);
		TextView name = detail.findViewById(R.id.user_head), addr = detail.findViewById(R.id.user_name);
		ListView times = detail.findViewById(R.id.encounter_queue);
		// The time list fills after the screen opens, so the test waits for its three rows instead
		// of asserting at once.
		Screens.waitFor("encounter detail", () -> rows(times).size() == 3);
		assertEquals("小刚", name.getText().toString());
		String btaddr = addr.getText().toString();
		// The address is not seeded, so only its form is checked: six pairs of upper-case hex
		// digits joined by colons. It is kept to build the expected seeker record.
		assertTrue(btaddr, btaddr.matches("([0-9A-F]{2}:){5}[0-9A-F]{2}"));
		assertEquals(List.of("2012-01-03，第3次遇见", "2012-01-02，第2次遇见", "2012-01-01，第1次遇见"), rows(times));

		click(detail, R.id.findhim_btn);
		AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
		EditText text = prompt.findViewById(R.id.editText_prompt);
		// The prompt comes prefilled with the meeting count and the Bluetooth name; only its start
		// is compared, so any text after that doesn't matter.
		assertTrue(text.getText().toString(), text.getText().toString().startsWith("我遇见过TA 3 次，TA的蓝牙名称是“小刚”"));
		text.setText("有人认识TA吗");
		prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		toast(R.string.status_publishing_ok);
		Screens.waitFor("seeker stored", () -> !backend.seekers().isEmpty());
		// The stored seeker is uid, address and message joined by "|"; my own uid, not 小刚's, is
		// the sender.
		assertEquals(List.of(me + "|" + btaddr + "|有人认识TA吗"), backend.seekers());
	}
}
