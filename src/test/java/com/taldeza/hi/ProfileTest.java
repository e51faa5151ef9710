/*
 * Drives UProfileAct under Robolectric against the test backend. Each test opens the screen with
 * the viewed uid as an intent extra, then runs the main looper until the expected text shows. The
 * first test opens the same profile twice. The second open is checked inside
 * synchronized(backend), before the server's answer is applied, to show that the cached copy is
 * drawn first and then replaced and written back. The other tests follow, unfollow and say hi,
 * then check the backend's counters.
 */
package com.taldeza.hi;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.taldeza.db.Cache;

import org.json.JSONException;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A person's profile: cached copy then the server's, follow/unfollow, say hi, chat. */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest extends AppTest {

	/**
	 * The uid travels as a string under the CONTENT_URL1 extra, the same key the chat test expects
	 * on the intent that starts MChatAct.
	 */
	private static UProfileAct profile(int uid) {
		Intent intent = new Intent(app(), UProfileAct.class).putExtra("com.taldeza.hi.extra.CONTENT_URL1", String.valueOf(uid));
		return launch(UProfileAct.class, intent);
	}

	private static String text(UProfileAct p, int id) {
		return ((TextView) p.findViewById(id)).getText().toString();
	}

	/**
	 * Fails after Screens.waitFor's ten-second limit if the view never shows the text, naming the
	 * expected text in the error.
	 */
	private static void shows(UProfileAct p, int id, String text) {
		Screens.waitFor(text, () -> text(p, id).equals(text));
	}

	@Test
	public void cachedCopyFirstThenServers() throws JSONException {
		int me = loginAs("me");
		int li = backend.addAccount("li", "pw", "li@example.com", 0);
		backend.setProfile(li, "c_name", "小李");
		backend.addEncounter(me, li, null);
		// This first visit has nothing cached, so it waits for the server's name; the second
		// open's assertion of 小李 relies on this visit having stored it.
		UProfileAct first = profile(li);
		shows(first, R.id.profilescreenname, "小李");
		// With no description on the server, user_sign falls back to the no_sign string.
		assertEquals(app().getString(R.string.no_sign), text(first, R.id.user_sign));

		// Changing the server after the first visit makes the two sources differ: the cache still
		// holds 小李, while the server holds 李四.
		backend.setProfile(li, "c_name", "李四");
		backend.setProfile(li, "description", "你好");
		UProfileAct p;
		synchronized (backend) { // the stand-in answers no request while the test holds it
			p = profile(li);
			assertEquals("小李", text(p, R.id.profilescreenname));
			// The relation line counts the one encounter added by addEncounter above.
			assertEquals(app().getString(R.string.is_stranger) + "，遇见过1次", text(p, R.id.isfollowing_text));
		}
		shows(p, R.id.profilescreenname, "李四");
		assertEquals("你好", text(p, R.id.user_sign));
		// The server's answer is also written back to the Cache, so a later open would start from
		// 李四.
		assertEquals("李四", new Cache(app()).getUser(String.valueOf(li)).getString("c_name"));
	}

	@Test
	public void followThenUnfollowButNotMyself() throws JSONException {
		int me = loginAs("me");
		int li = backend.addAccount("li", "pw", "li@example.com", 0);
		UProfileAct p = profile(li);
		// The button is clicked only once visible.
		Screens.waitFor("follow button", () -> p.findViewById(R.id.follow_btn).getVisibility() == View.VISIBLE);
		click(p, R.id.follow_btn);
		toast(R.string.form_ok);
		assertEquals(app().getString(R.string.user_action_1_1), text(p, R.id.follow_btn));
		// c_followers_f on the server goes from 0 to 1 on follow and back to 0 on unfollow.
		assertEquals(1, backend.profile(li).getInt("c_followers_f"));
		click(p, R.id.follow_btn);
		shows(p, R.id.follow_btn, app().getString(R.string.user_action_1));
		assertEquals(0, backend.profile(li).getInt("c_followers_f"));

		// Opening one's own profile still shows the follow button. The click fails with the reason
		// appended to the form_failed text, the label stays unfollowed, and the counter stays 0.
		UProfileAct mine = profile(me);
		Screens.waitFor("follow button", () -> mine.findViewById(R.id.follow_btn).getVisibility() == View.VISIBLE);
		click(mine, R.id.follow_btn);
		assertEquals(app().getString(R.string.form_failed) + "不能关注自己", toast(R.string.form_failed));
		assertEquals(app().getString(R.string.user_action_1), text(mine, R.id.follow_btn));
		assertEquals(0, backend.profile(me).getInt("c_followers_f"));
	}

	@Test
	public void sayHiThenChat() throws JSONException {
		int me = loginAs("me");
		int li = backend.addAccount("li", "pw", "li@example.com", 0);
		UProfileAct p = profile(li);
		click(p, R.id.btn_attention);
		toast(R.string.form_hi_ok);
		// Saying hi is counted in the sender's uc_feeds.
		assertEquals(1, backend.profile(me).getInt("uc_feeds"));

		click(p, R.id.btn_chat);
		// The chat button starts MChatAct instead of changing this screen. The started intent is
		// read from the application shadow and must carry the viewed uid.
		Intent chat = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(MChatAct.class.getName(), chat.getComponent().getClassName());
		assertEquals(String.valueOf(li), chat.getStringExtra("com.taldeza.hi.extra.CONTENT_URL1"));
	}
}
