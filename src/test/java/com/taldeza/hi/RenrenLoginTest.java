/*
 * Exercises Renren sign-in from ULoginAct. The button signs in the account read from
 * renren_account.json, and the app then starts OWelcomeAct with the new uid, whose stored user
 * data and server profile the tests check. Server accounts get a Renren uid as addAccount's last
 * argument. The first test uses this to see a friend imported as a mutual follow, and the second
 * to see that a repeat login imports nothing. The QQ and Weibo buttons only answer with an
 * unavailable toast.
 */
package com.taldeza.hi;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import com.taldeza.util.NStorage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Sign in with Renren (its stand-in's account, stubs/main-data/renren_account.json). */
@RunWith(RobolectricTestRunner.class)
public class RenrenLoginTest extends AppTest {
	/**
	 * FRIEND_RUID must be among the account file's friends for the first test's 1/1 to hold.
	 */
	private static final long FRIEND_RUID = 223400102, OTHER_FRIEND_RUID = 223400103;

	/** Taps the Renren button on the login screen; returns the uid the welcome screen opens with. */
	private String renrenLogin() {
		click(launch(ULoginAct.class, null), R.id.renren_login_button);
		// peekNextStartedActivity does not consume the intent, so next(OWelcomeAct.class) can
		// still take it afterwards.
		Screens.waitFor("welcome", () -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
		return next(OWelcomeAct.class).getIntent().getStringExtra("com.taldeza.hi.extra.CONTENT_URL1");
	}

	/** "followers/following" of an account on the server. */
	private String follows(int uid) throws Exception {
		return backend.profile(uid).getInt("c_followers_f") + "/" + backend.profile(uid).getInt("c_followers_t");
	}

	@Test
	public void firstLoginOfTheDayImportsFriends() throws Exception {
		int friend = backend.addAccount("wanghao", "pw", "wh@example.com", FRIEND_RUID);
		String uid = renrenLogin();
		// The login stores uid, name and token in NStorage; the token must equal the one the
		// backend holds for that uid.
		assertEquals(uid, NStorage.getSP(app(), "user.uid"));
		assertEquals("林晓雨", NStorage.getSP(app(), "user.name"));
		assertEquals(backend.token(Integer.parseInt(uid)), NStorage.getSP(app(), "user.token"));
		// The account's universities reach the server joined by a space, each written as
		// name(department).
		assertEquals("浙江大学(计算机科学与技术学院) 北京大学(信息科学技术学院)",
				backend.profile(Integer.parseInt(uid)).getString("universityin_desc"));
		assertEquals("1/1", follows(friend)); // the new account and the friend follow each other
	}

	@Test
	public void laterLoginSameDayGoesStraightToWelcome() throws Exception {
		String uid = renrenLogin();
		// The friend is added only after the first login, so an import on the second login would
		// have linked it; 0/0 shows that none ran.
		int friend = backend.addAccount("chenjing", "pw", "cj@example.com", OTHER_FRIEND_RUID);
		assertEquals(uid, renrenLogin());
		assertEquals("0/0", follows(friend)); // no import this time
	}

	@Test
	public void qqAndWeiboSayTheServiceIsUnavailable() {
		ULoginAct login = launch(ULoginAct.class, null);
		click(login, R.id.qq_login_button); // hidden, as the selector says; the handler still answers
		toast(R.string.qq_login_service_500);
		click(login, R.id.weibo_login_button);
		toast(R.string.weibo_login_service_500);
		// Neither button starts an activity.
		assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}
}
