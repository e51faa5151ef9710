/*
 * Robolectric shadow of ApplicationPackageManager that lets ActivityThread launch activities
 * embedded in tab hosts. prepareHost must run before a tab's activity is launched. The shadow
 * method answers the SDK sandbox lookup that ActivityThread makes during that launch.
 */
package com.taldeza.hi;

import android.app.ActivityThread;
import android.app.ApplicationPackageManager;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowApplicationPackageManager;
import org.robolectric.util.ReflectionHelpers;

/**
 * The host's part for embedded activities (tabs): ActivityThread needs a system context and
 * the SDK sandbox lookup, which Robolectric's package manager lacks, when it launches a tab's
 * activity; this device has no SDK sandbox.
 */
@Implements(value = ApplicationPackageManager.class, isInAndroidSdk = false)
public class HostPackageManager extends ShadowApplicationPackageManager {
	/** The system context that ActivityThread asks for when it launches a tab's activity. */
	public static void prepareHost() {
		// The field is private to ActivityThread, so it is set by reflection on the current
		// thread's instance, using the application's base context.
		ReflectionHelpers.setField(ActivityThread.currentActivityThread(), "mSystemContext",
				RuntimeEnvironment.getApplication().getBaseContext());
	}

	@Implementation
	protected String getSdkSandboxPackageName() {
		// Returns a fixed value in place of the superclass lookup.
		return "";
	}
}
