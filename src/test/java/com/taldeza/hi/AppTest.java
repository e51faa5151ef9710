/*
 * Gives every app test the same per-test setup and a set of host-side gestures. Before each test a
 * backend is started on port 0, so the system picks a free port, and its URL is put into the
 * passinger.server and passinger.update properties. Binds to the home and feed actions are then
 * routed to fresh service objects, and the backend stops after each test. The helpers log in,
 * launch activities, follow started intents, type, click, drag, read list rows and wait for
 * toasts, all on the main looper that Robolectric drives.
 */
package com.taldeza.hi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.taldeza.server.Backend;
import com.taldeza.util.NStorage;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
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
		// These binds are registered before any activity is built, so an activity that binds these
		// actions during setup already gets a binder.
		bindable(".MHomeSrv", MHomeSrv.class);
		bindable(".MFeedSrv", MFeedSrv.class);
	}

	/** The host's part for a service bound by its action: the bind reaches this one (a test creates it to run it). */
	protected static <T extends Service> ServiceController<T> bindable(String action, Class<T> cls) {
		// At this point the service object exists but none of its lifecycle methods have run. Its
		// onBind(null) result becomes the binder for every matching bind, and a later create()
		// starts whatever the service does when created.
		ServiceController<T> srv = Robolectric.buildService(cls);
		// The intent carries the app's package as well as the action, so a bind intent must name
		// that package to reach this service.
		shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(new Intent(action).setPackage(app().getPackageName()),
				new ComponentName(app(), cls), srv.get().onBind(null));
		return srv;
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
		// The uid, name and token are stored as strings. A second call overwrites all three, so
		// the last call decides which account is the app's user.
		NStorage.setSP(app(), "user.uid", String.valueOf(uid));
		NStorage.setSP(app(), "user.name", username);
		NStorage.setSP(app(), "user.token", backend.token(uid));
		return uid;
	}

	protected static <T extends Activity> T launch(Class<T> cls, Intent intent) {
		// setup runs create, start and resume; visible then attaches the window, so views have
		// real sizes for clicks and drags.
		return Robolectric.buildActivity(cls, intent).setup().visible().get();
	}

	/** The activity that the app started last, launched as the host would. */
	protected static <T extends Activity> T next(Class<T> cls) {
		// getNextStartedActivity consumes the intent, so each started activity can be followed
		// only once, and the next call sees the one started after it.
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

	/** The shown text of each list row (headers left out). */
	protected static List<String> rows(ListView list) {
		List<String> r = new ArrayList<String>();
		// Header rows come first in a ListView's positions, so the loop starts after them. Each
		// row view is built fresh from the adapter with no recycled view, so rows that are
		// scrolled out of view are read too.
		for (int i = list.getHeaderViewsCount(); i < list.getCount(); i++)
			r.add(Screens.visibleText(list.getAdapter().getView(i, null, list)).trim());
		return r;
	}

	/** Taps the first row whose text holds the given text. */
	protected static void clickRow(ListView list, String text) {
		List<String> r = rows(list);
		for (int i = 0; i < r.size(); i++)
			if (r.get(i).contains(text)) {
				// i counts rows without headers, so the header count is added back; for example,
				// with one header the third row (i = 2) is position 3.
				int pos = i + list.getHeaderViewsCount();
				// A null view is passed; the list's item-click listener still receives the
				// position and the adapter's id for it.
				list.performItemClick(null, pos, list.getItemIdAtPosition(pos));
				return;
			}
		throw new AssertionError("no row with " + text + " in " + r);
	}

	/** Taps the shown view under root whose text is the string resource. */
	protected static void clickText(View root, int text) {
		// The whole tree is walked and every shown match is clicked, not just the first; isShown
		// leaves out views that are hidden themselves or have a hidden ancestor.
		if (root.isShown() && root instanceof TextView && ((TextView) root).getText().toString().equals(app().getString(text)))
			root.performClick();
		else if (root instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++)
				clickText(((ViewGroup) root).getChildAt(i), text);
	}

	/** A finger drags the list by dy slowly (no fling) and lets go; the list comes to rest. */
	protected static void drag(ListView list, int dy) {
		// Idling first lets pending layout and posted work finish, so the list has its size and
		// rows before the touch starts.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		long t = SystemClock.uptimeMillis();
		// The finger starts at the list's centre; a negative dy moves it up, toward later rows.
		float x = list.getWidth() / 2f, y = list.getHeight() / 2f;
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		// The drag is split into five moves one second apart. For dy = 150 that is 30 pixels per
		// step, about 25 pixels a second over six seconds, so the list stops where the finger
		// leaves it.
		for (int i = 1; i <= 5; i++)
			list.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 1000, MotionEvent.ACTION_MOVE, x, y + i * dy / 5f, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 6000, MotionEvent.ACTION_UP, x, y + dy, 0));
		// A further second of idle time lets scroll callbacks, and any loads they start, run.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	/** Waits for a toast that starts with the given string resource. */
	protected static String toast(int prefix) {
		String want = app().getString(prefix);
		// Only the newest toast is checked, so a matching toast followed by another one is never
		// seen.
		Screens.waitFor("toast " + want, () -> ShadowToast.getTextOfLatestToast() != null
				&& ShadowToast.getTextOfLatestToast().startsWith(want));
		return ShadowToast.getTextOfLatestToast();
	}
}
