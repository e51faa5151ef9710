/*
 * Seeds a message, an encounter and a follow, along with two items that must get no row, then
 * checks MMeAct's list. The list must show the message row, the encounter_notify separator and the
 * encounter row, in that order. Tapping the message opens MChatAct with the sender's id. The
 * my-focus and encounter entries open MCFriendsAct with the followed account and MFeedAct with tag
 * "2".
 */
package com.taldeza.hi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Me tab: messages to me, a separator, my feeds; its ways into my focus and the encounter feeds. */
@RunWith(RobolectricTestRunner.class)
public class MeTest extends AppTest {

	@Test
	public void mePageAndTwoWaysIn() {
		int me = loginAs("me");
		int hong = backend.addAccount("hong", "pw", "h@example.com", 0), gang = backend.addAccount("gang", "pw", "g@example.com", 0);
		backend.setProfile(hong, "c_name", "小红");
		backend.setProfile(gang, "c_name", "小刚");
		backend.addMessage(hong, me, "你好");
		// The encounter's time is left null, as in FeedTest's meet.
		backend.addEncounter(me, gang, null);
		backend.addFollow(me, hong);
		// a message without its text and a hi from someone without a name have no row
		backend.addMessage(backend.addAccount("ming", "pw", "m@example.com", 0), me, null);
		int wu = backend.addAccount("wu", "pw", "w@example.com", 0);
		// The name is removed, so wu's hello has no name to show.
		backend.setProfile(wu, "c_name", null);
		backend.addHi(wu, me);

		MMeAct page = launch(MMeAct.class, new Intent(app(), MMeAct.class));
		ListView list = page.getListView();
		// Exactly three rows means both skipped items were dropped, not just pushed below.
		Screens.waitFor("me page", () -> rows(list).size() == 3);
		List<String> rows = rows(list);
		assertTrue(rows.get(0), rows.get(0).contains("小红") && rows.get(0).contains("给我发来消息：你好"));
		assertEquals(app().getString(R.string.encounter_notify), rows.get(1));
		assertTrue(rows.get(2), rows.get(2).contains("我在附近遇到了 小刚"));
		clickRow(list, "你好");
		Intent chat = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(MChatAct.class.getName(), chat.getComponent().getClassName());
		// The chat opens for the message's sender, whose id is passed as URL1.
		assertEquals(String.valueOf(hong), chat.getStringExtra(FeedTest.URL1));

		clickText(page.getWindow().getDecorView(), R.string.my_focus);
		MCFriendsAct focus = next(MCFriendsAct.class);
		// Like the feed subscreens, the focus title ends with the login name in parentheses.
		assertEquals(app().getString(R.string.my_focus) + "(me)", focus.getTitle().toString());
		assertTrue(FeedTest.loaded(focus.getListView(), 1).get(0).startsWith("小红"));

		clickText(page.getWindow().getDecorView(), R.string.feed_encounter);
		MFeedAct encounters = next(MFeedAct.class);
		// The encounter entry opens the feed with tag "2", which lists only the encounter with 小刚.
		assertEquals("2", encounters.getIntent().getStringExtra(FeedTest.URL1));
		assertTrue(FeedTest.loaded(encounters.getListView(), 1).get(0).contains("小刚"));
	}
}
