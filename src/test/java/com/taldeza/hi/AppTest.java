package com.taldeza.hi;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import com.taldeza.server.Backend;

import org.junit.After;
import org.junit.Before;

/** Base of the app's tests: the backend stand-in on a free port, the app pointed at it. */
public abstract class AppTest {
	protected Backend backend;

	@Before
	public void startBackend() {
		HostPackageManager.prepareHost();
		backend = Backend.start(0);
		System.setProperty("passinger.server", backend.url());
	}

	@After
	public void stopBackend() {
		backend.stop();
	}

	protected static Context app() {
		return RuntimeEnvironment.getApplication();
	}
}
