/*
 * Robolectric tests that drive the account screens through their widgets against AppTest's
 * backend. Each test seeds accounts, types into fields and clicks. It then checks the toasts, the
 * values written through NStorage and the activity started next. Replies are handled
 * asynchronously, so tests that store a user wait with Screens.waitFor before asserting.
 */
package com.taldeza.hi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.TabWidget;
import android.widget.TextView;

import com.taldeza.util.NStorage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Login, register, forgot password, the welcome screen's next, logout. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest extends AppTest {

	private ULoginAct loginForm() {
		MHomeAct home = Robolectric.buildActivity(MHomeAct.class).setup().visible().get();
		// With no stored user, MHomeAct hosts the login form as its current embedded activity,
		// which this cast relies on.
		return (ULoginAct) home.getLocalActivityManager().getCurrentActivity();
	}

	private static void noActivityStarted() {
		// Asserts that the shadow application's queue of started activities is empty.
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	@Test
	public void loginStoresUserAndOpensWelcome() {
		int uid = backend.addAccount("alice", "secret", "alice@example.com", 0);
		ULoginAct login = loginForm();
		type(login, R.id.username_edit, "alice");
		type(login, R.id.password_edit, "secret");
		click(login, R.id.login_button);
		// Polls until a uid is stored, since the login reply is handled asynchronously.
		Screens.waitFor("user stored", () -> !NStorage.getSP(app(), "user.uid").equals(""));
		assertEquals(String.valueOf(uid), NStorage.getSP(app(), "user.uid"));
		assertEquals(backend.token(uid), NStorage.getSP(app(), "user.token"));
		next(OWelcomeAct.class);
	}

	@Test
	public void loginRefusals() {
		backend.addAccount("alice", "secret", "alice@example.com", 0);
		ULoginAct login = loginForm();
		type(login, R.id.username_edit, "alice");
		type(login, R.id.password_edit, "wrong");
		click(login, R.id.login_button);
		// The refusal toast must be longer than the bare string, so it carries extra text along
		// with it.
		assertTrue(toast(R.string.form_lb_login_failed).length() > app().getString(R.string.form_lb_login_failed).length());
		// A password of only spaces counts as missing.
		type(login, R.id.password_edit, "  ");
		click(login, R.id.login_button);
		toast(R.string.form_lb_login_no_username_or_pwd);
		// Neither refusal stores a user or opens a screen.
		assertEquals("", NStorage.getSP(app(), "user.uid"));
		noActivityStarted();
	}

	@Test
	public void registerThenProfileEdit() {
		backend.addAccount("amy", "pw", "amy@example.com", 0);
		ULoginAct login = loginForm();
		click(login, R.id.register_link);
		URegisterAct register = next(URegisterAct.class);
		type(register, R.id.username_edit, "bob");
		type(register, R.id.password_edit, "pw");
		click(register, R.id.register_button);
		// The form is refused without an email.
		toast(R.string.form_lb_register_no_username_or_pwd_or_email);
		type(register, R.id.email_edit, "bob@example.com");
		click(register, R.id.register_button);
		Screens.waitFor("user stored", () -> NStorage.getSP(app(), "user.name").equals("bob"));
		UProfileEditAct edit = next(UProfileEditAct.class);
		// After registering, the profile editor gets the new uid and the marker "first" as extras.
		// Its submit button reads form_profile_next, and submitting leads to the welcome screen.
		assertEquals(NStorage.getSP(app(), "user.uid"), edit.getIntent().getStringExtra("com.taldeza.hi.extra.CONTENT_URL1"));
		assertEquals("first", edit.getIntent().getStringExtra("com.taldeza.hi.extra.CONTENT_URL2"));
		assertEquals(app().getString(R.string.form_profile_next), ((TextView) edit.findViewById(R.id.submit_button)).getText().toString());
		click(edit, R.id.submit_button);
		next(OWelcomeAct.class);

		// Submitting bob again after bob exists must fail, so duplicate usernames are refused.
		click(register, R.id.register_button);
		toast(R.string.form_lb_register_failed);
	}

	@Test
	public void forgotPassword() {
		backend.addAccount("carol", "old", "carol@example.com", 0);
		ULoginAct login = loginForm();
		click(login, R.id.forgetpwd_link);
		UForgetPwdAct forget = next(UForgetPwdAct.class);
		click(forget, R.id.submit_button);
		toast(R.string.form_lb_forgetpwd_no_username_or_email);
		type(forget, R.id.username_edit, "carol");
		// A known username with the wrong email is refused.
		type(forget, R.id.email_edit, "other@example.com");
		click(forget, R.id.submit_button);
		toast(R.string.form_lb_forgetpwd_failed);
		type(forget, R.id.email_edit, "carol@example.com");
		click(forget, R.id.submit_button);
		toast(R.string.form_lb_forgetpwd_ok);
		String pw = backend.password("carol");
		// The reset password must differ from the old one and appear in the backend log.
		assertTrue(!pw.equals("old") && backend.log().contains("reset password for carol: " + pw));
	}

	@Test
	public void welcomeNextOpensHomeWithThreeTabs() {
		loginAs("dave");
		OWelcomeAct welcome = Robolectric.buildActivity(OWelcomeAct.class).setup().visible().get();
		click(welcome, R.id.submit_button);
		// Pressing next marks the welcome screen as read under app_opt.welcome_read.
		assertEquals("1", NStorage.getSP(app(), "app_opt.welcome_read"));
		MHomeAct home = next(MHomeAct.class);
		// Once logged in, the home screen has three tabs.
		assertEquals(3, ((TabWidget) home.findViewById(android.R.id.tabs)).getTabCount());
	}

	@Test
	public void logoutShowsLoginTabAgain() {
		loginAs("erin");
		MHomeAct home = Robolectric.buildActivity(MHomeAct.class).setup().visible().get();
		// Clicking this options item must log out: uid and token become "" and MHomeAct starts
		// again.
		shadowOf(home).clickMenuItem(android.view.Menu.FIRST + 12);
		assertEquals("", NStorage.getSP(app(), "user.uid"));
		assertEquals("", NStorage.getSP(app(), "user.token"));
		MHomeAct again = next(MHomeAct.class);
		TabWidget tabs = again.findViewById(android.R.id.tabs);
		// When logged out, the tab bar is hidden and its single tab is the login form, titled
		// form_lb_login_title.
		assertEquals(View.GONE, tabs.getVisibility());
		assertEquals(1, tabs.getTabCount());
		assertEquals(app().getString(R.string.form_lb_login_title), again.getTitle().toString());
	}
}
