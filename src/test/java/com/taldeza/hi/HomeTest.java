/*
 * Builds MHomeAct with and without a stored session. With none, the tab strip is hidden and the
 * only tab is the login screen: its form, register, forgotten-password and Renren buttons show and
 * the QQ button is hidden. With user.uid, user.name and user.token in storage, the strip shows
 * three tabs and the title is the stored name.
 */
package com.taldeza.hi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TabWidget;

import com.taldeza.util.NStorage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** MHomeAct shows the login tab when logged out, three tabs when logged in. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest extends AppTest {

	@Test
	public void loggedOutShowsLoginForm() {
		MHomeAct home = Robolectric.buildActivity(MHomeAct.class).setup().visible().get();
		// Lets posted work finish before visibility is read, since the login tab's views settle
		// after setup.
		Screens.settle();
		TabWidget tabs = home.findViewById(android.R.id.tabs);
		assertEquals(View.GONE, tabs.getVisibility());
		assertEquals(1, tabs.getTabCount());
		assertEquals(home.getString(R.string.form_lb_login_title), home.getTitle().toString());
		// The login form is the embedded activity of the only tab, reached through the
		// LocalActivityManager.
		ULoginAct login = (ULoginAct) home.getLocalActivityManager().getCurrentActivity();
		for (int id : new int[] { R.id.username_edit, R.id.password_edit, R.id.login_button,
				R.id.register_link, R.id.forgetpwd_link, R.id.renren_login_button })
			assertTrue(login.findViewById(id).isShown());
		assertEquals(View.GONE, login.findViewById(R.id.qq_login_button).getVisibility());
	}

	@Test
	public void loggedInShowsThreeTabs() {
		// Writing the three session keys directly makes MHomeAct treat the user as logged in,
		// without the login form or a backend call.
		NStorage.setSP(app(), "user.uid", "7");
		NStorage.setSP(app(), "user.name", "小明");
		NStorage.setSP(app(), "user.token", "t7");
		MHomeAct home = Robolectric.buildActivity(MHomeAct.class).setup().visible().get();
		TabWidget tabs = home.findViewById(android.R.id.tabs);
		assertEquals(View.VISIBLE, tabs.getVisibility());
		assertEquals(3, tabs.getTabCount());
		assertEquals("小明", home.getTitle().toString());
		// The tab keyed by the m_title_5 string must already have its activity created.
		assertNotNull(home.getLocalActivityManager().getActivity(home.getString(R.string.m_title_5)));
	}
}
