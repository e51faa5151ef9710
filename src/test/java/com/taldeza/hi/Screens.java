/*
 * Test helpers that let the app's asynchronous replies take effect. waitFor and settle repeatedly
 * run the main looper's queued tasks and sleep 20 ms between rounds, so work posted from HTTP
 * threads gets handled on the main thread. waitFor returns as soon as its condition holds and
 * otherwise fails with an AssertionError naming what it waited for. visibleText walks a view tree
 * depth-first.
 */
package com.taldeza.hi;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.function.BooleanSupplier;

/** Test helpers: run the main looper while the app's HTTP callbacks arrive; read a screen. */
public final class Screens {
	private Screens() {
	}

	/** Runs the main looper until the condition holds (10 s at most). */
	public static void waitFor(String what, BooleanSupplier condition) {
		// The condition is checked only after each idle, so tasks already queued run before the
		// first check.
		long end = System.currentTimeMillis() + 10_000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean())
				return;
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				// An interrupt becomes a test failure rather than being swallowed.
				throw new AssertionError(e);
			}
		}
		throw new AssertionError("timed out waiting for " + what);
	}

	/** Runs the main looper for a short while, letting pending callbacks arrive. */
	public static void settle() {
		// Unlike waitFor, settle always runs the whole 500 ms: about 25 rounds of idle plus a 20
		// ms sleep.
		long end = System.currentTimeMillis() + 500;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** The text of every shown TextView (buttons and fields included), one per line. */
	public static String visibleText(View v) {
		StringBuilder sb = new StringBuilder();
		collect(v, sb);
		return sb.toString();
	}

	private static void collect(View v, StringBuilder sb) {
		// A view that is not VISIBLE skips its whole subtree, children included.
		if (v.getVisibility() != View.VISIBLE)
			return;
		if (v instanceof TextView) {
			TextView t = (TextView) v;
			// An empty field contributes its hint instead, so blank inputs still show their
			// prompt; a view with neither text nor hint adds no line.
			CharSequence s = t.getText().length() > 0 ? t.getText() : t.getHint();
			if (s != null && s.length() > 0)
				sb.append(s).append('\n');
		}
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				collect(((ViewGroup) v).getChildAt(i), sb);
	}
}
