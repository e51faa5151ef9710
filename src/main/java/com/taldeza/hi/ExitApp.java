/*
 * Process-wide registry of screens, so that one call can close the whole app. Screens add
 * themselves with addActivity, and exit finishes each one and empties the list.
 */
package com.taldeza.hi;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the screens that registered themselves, so that leaving the app finishes them all.
 */
public class ExitApp {
	private static ExitApp instance;
	private final List<Activity> activities = new ArrayList<Activity>();

	public static synchronized ExitApp getInstance() {
		if (instance == null)
			instance = new ExitApp();
		return instance;
	}

	public void addActivity(Activity activity) {
		activities.add(activity);
	}

	public void exit() {
		// Works on a copy and clears the list first, so finishing screens cannot change the list
		// being looped over.
		List<Activity> all = new ArrayList<Activity>(activities);
		activities.clear();
		for (Activity activity : all)
			activity.finish();
	}
}
