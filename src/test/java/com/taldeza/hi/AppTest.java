package com.taldeza.hi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.taldeza.server.Backend;
import com.taldeza.util.NStorage;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Base of the app's tests: the backend stand-in on a free port, the app pointed at it. */
public abstract class AppTest {
	protected Backend backend;

	@Before
	public void startBackend() {
		HostPackageManager.prepareHost();
		backend = Backend.start(0);
		System.setProperty("passinger.server", backend.url());
		System.setProperty("passinger.update", backend.url() + "update.php?");
	}

	@After
	public void stopBackend() {
		backend.stop();
	}

	protected static Context app() {
		return RuntimeEnvironment.getApplication();
	}

	/** Makes an account on the server and stores it as the app's user; returns its uid. */
	protected int loginAs(String username) {
		int uid = backend.addAccount(username, "pw", username + "@example.com", 0);
		NStorage.setSP(app(), "user.uid", String.valueOf(uid));
		NStorage.setSP(app(), "user.name", username);
		NStorage.setSP(app(), "user.token", backend.token(uid));
		return uid;
	}

	protected static <T extends Activity> T launch(Class<T> cls, Intent intent) {
		return Robolectric.buildActivity(cls, intent).setup().visible().get();
	}

	/** The activity that the app started last, launched as the host would. */
	protected static <T extends Activity> T next(Class<T> cls) {
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertNotNull("no activity started", intent);
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		return launch(cls, intent);
	}

	protected static void type(Activity a, int id, String text) {
		((TextView) a.findViewById(id)).setText(text);
	}

	protected static void click(Activity a, int id) {
		a.findViewById(id).performClick();
	}

	/** Waits for a toast that starts with the given string resource. */
	protected static String toast(int prefix) {
		String want = app().getString(prefix);
		Screens.waitFor("toast " + want, () -> ShadowToast.getTextOfLatestToast() != null
				&& ShadowToast.getTextOfLatestToast().startsWith(want));
		return ShadowToast.getTextOfLatestToast();
	}
}
