/*
 * Covers the feed screen MFeedAct, opened with an optional tag in the URL1 extra: null for the
 * whole feed, "1" for hellos and "2" for encounters. Pages hold ten rows plus a trailing empty
 * progress row. A cached page is shown before the server's page replaces it, and holding the
 * backend's monitor lets a test see the cached state alone. Other tests reuse feed and loaded to
 * open a feed and wait for its rows.
 */
package com.taldeza.hi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.taldeza.util.NAction;
import com.taldeza.util.NStorage;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Feed tab: pages of 10 with the cache shown first, rows opening their targets, settings, subscreens. */
@RunWith(RobolectricTestRunner.class)
public class FeedTest extends AppTest {
	/**
	 * The extra key that carries the feed tag into MFeedAct and the target id in the intents that
	 * rows start; the other test classes read it through this constant.
	 */
	static final String URL1 = "com.taldeza.hi.extra.CONTENT_URL1";

	static MFeedAct feed(String tag) {
		return launch(MFeedAct.class, new Intent(app(), MFeedAct.class).putExtra(URL1, tag));
	}

	/** The rows once there are n of them, the first not the progress row. */
	static List<String> loaded(ListView list, int n) {
		// Checking the count alone isn't enough, because a list of n rows can still have only the
		// empty progress row on top. loaded(list, 11), for example, waits for a page of ten plus
		// the progress row.
		Screens.waitFor(n + " rows", () -> rows(list).size() == n && !rows(list).get(0).isEmpty());
		return rows(list);
	}

	private void meet(int me, String name) {
		// Each call makes a fresh account, so every encounter becomes its own feed row; the pages
		// test shows that the latest one added comes first.
		backend.addEncounter(me, backend.addAccount(name, "pw", name + "@example.com", 0), null);
	}

	@Test
	public void pagesOfTenCacheFirstAndReload() {
		int me = loginAs("me");
		for (int i = 1; i <= 12; i++)
			meet(me, "p" + i);
		// Twelve encounters: the first page holds p12 down to p3 (ten rows), and the progress row
		// makes eleven.
		List<String> page = loaded(feed(null).getListView(), 11);
		assertTrue(page.get(0), page.get(0).contains("我在附近遇到了 p12") && page.get(9).contains("p3"));
		assertEquals("", page.get(10)); // the progress row

		// p13 exists only on the server, so the cached page read below must still start with p12.
		meet(me, "p13");
		ActivityController<MFeedAct> c;
		synchronized (backend) { // the stand-in answers nothing while the test holds it
			c = Robolectric.buildActivity(MFeedAct.class, new Intent(app(), MFeedAct.class)).setup();
			page = rows(c.get().getListView());
			assertEquals(11, page.size());
			assertTrue(page.get(0).contains("p12") && page.get(9).contains("p3"));
		}
		ListView list = c.get().getListView();
		// Once the monitor is released, the server page replaces the cache: p13 down to p4, again
		// ten rows plus the progress row.
		Screens.waitFor("server page", () -> rows(list).get(0).contains("p13"));
		page = rows(list);
		assertEquals(11, page.size());
		assertTrue(page.get(9).contains("p4"));
		list.performItemClick(null, list.getCount() - 1, 0); // tapping the progress row loads the next page
		// The second page brings p3, p2 and p1, giving 10 + 3 = 13 rows. The last one is p1, so no
		// progress row follows a short page.
		assertTrue(loaded(list, 13).get(12).contains("p1"));

		NAction.setReloadFeedFlag(app()); // as the profile edit sets it: back on the feed, it starts again from page 1
		c.pause().resume();
		// After the reload flag is set, pause and resume drops the thirteen rows and loads page 1
		// again: ten rows plus the progress row.
		assertEquals(11, loaded(c.get().getListView(), 11).size());
	}

	/**
	 * Pops the next activity the application started, asserts its class and returns the intent so
	 * the caller can read its extras.
	 */
	private Intent started(Class<?> cls) {
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		return intent;
	}

	@Test
	public void rowOpensItsTargetByTag() {
		int me = loginAs("me");
		int hong = backend.addAccount("hong", "pw", "h@example.com", 0);
		backend.setProfile(hong, "c_name", "小红");
		backend.addHi(hong, me);
		meet(me, "小刚");
		ListView list = feed(null).getListView();
		loaded(list, 2);
		clickRow(list, "小红打招呼给我");
		// A hello row opens UProfileAct for the sender, passing the sender's account id as URL1.
		assertEquals(String.valueOf(hong), started(UProfileAct.class).getStringExtra(URL1));
		clickRow(list, "我在附近遇到了 小刚");
		// An encounter row opens UUProfileAct instead. Only the id's form is checked here, since
		// it is not the met account's id passed in.
		assertTrue(started(UUProfileAct.class).getStringExtra(URL1).matches("\\d+"));
	}

	@Test
	public void headerShowsServiceStateAndOpensSettings() {
		loginAs("me");
		MFeedAct feed = feed(null);
		TextView state = feed.findViewById(R.id.title2);
		// The root feed hides the return bar; only the subscreens show it, as checked below.
		assertEquals(View.GONE, feed.findViewById(R.id.return_bar_box).getVisibility());
		assertEquals(app().getString(R.string.encouter_widget3), ((TextView) feed.findViewById(R.id.title1)).getText().toString());
		assertEquals("遇见服务：" + app().getString(R.string.hisrv_on), state.getText().toString());
		// Turning the service setting to "1" and sending the ".MFeedAct" broadcast makes the
		// header reread the setting and show the off state.
		NStorage.setSP(app(), "hi_opt.hisrv", "1");
		app().sendBroadcast(new Intent(".MFeedAct"));
		Screens.waitFor("service off", () -> state.getText().toString().equals("遇见服务：" + app().getString(R.string.hisrv_off)));
		clickText(feed.getListView(), R.string.gd_settings);
		started(PassingerSrvAct.class);
	}

	@Test
	public void hiAndEncounterSubscreens() {
		int me = loginAs("me");
		int hong = backend.addAccount("hong", "pw", "h@example.com", 0);
		backend.setProfile(hong, "c_name", "小红");
		backend.addHi(hong, me);
		meet(me, "小刚");
		backend.addHi(me, hong);
		// Three rows (my received hello, the encounter, my sent hello) are loaded once so that the
		// cache holds them.
		loaded(feed(null).getListView(), 3); // now in the cache
		synchronized (backend) { // the encounter subscreen's cache part shows only my encounters
			List<String> cached = rows(feed("2").getListView());
			// Of the cached rows, only the encounter is kept, plus the trailing progress row,
			// making two; neither hello row appears.
			assertTrue(cached.toString(), cached.size() == 2 && cached.get(0).contains("我在附近遇到了 小刚"));
		}
		String[] titles = { null, app().getString(R.string.feed_hi), app().getString(R.string.feed_encounter) };
		String[] shown = { null, "小红打招呼给我", "我在附近遇到了 小刚" };
		for (int tag = 1; tag <= 2; tag++) {
			MFeedAct sub = feed(String.valueOf(tag));
			assertTrue(sub.findViewById(R.id.return_bar).isShown());
			// A subscreen's title is its name followed by the login name in parentheses.
			assertEquals(titles[tag] + "(me)", sub.getTitle().toString());
			// One row and no progress row: the hello subscreen shows only the hello sent to me,
			// and the encounter subscreen shows only the encounter.
			List<String> rows = loaded(sub.getListView(), 1);
			assertTrue(rows.get(0), rows.get(0).contains(shown[tag]));
			// The return bar finishes the subscreen.
			click(sub, R.id.return_bar);
			assertTrue(sub.isFinishing());
		}
	}
}
