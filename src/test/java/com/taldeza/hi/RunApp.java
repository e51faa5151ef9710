/*
 * Runs the app by hand rather than as a test. It starts the backend, passes its URL to the app
 * through the passinger.server and passinger.update system properties, and then runs AppLauncher
 * as a JUnit class, printing each failure's trace. The properties must be set before AppLauncher
 * runs, and the exit code is 0 only if it succeeded.
 */
package com.taldeza.hi;

import com.taldeza.server.Backend;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

/**
 * The start: mvn -q test-compile exec:java. Starts the backend stand-in, then launches the app
 * under Robolectric (AppLauncher) as the Android host would.
 */
public class RunApp {
	public static void main(String[] args) {
		Backend backend = Backend.start(0);
		System.setProperty("passinger.server", backend.url());
		System.setProperty("passinger.update", backend.url() + "update.php?");
		System.out.println("backend stand-in at " + backend.url());
		Result r = JUnitCore.runClasses(AppLauncher.class);
		for (Failure f : r.getFailures())
			System.err.println(f.getTrace());
		backend.stop();
		// Robolectric's main thread is not a daemon: without exit, exec:java waits for it forever
		System.exit(r.wasSuccessful() ? 0 : 1);
	}
}
