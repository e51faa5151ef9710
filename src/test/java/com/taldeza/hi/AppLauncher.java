/*
 * Launches the app as a home screen would and captures what it shows. The host setup runs first.
 * Then the package manager is asked for the launcher activity of the application's own package,
 * and that activity is built from the resolved intent and shown. Only after Screens.settle are the
 * class names and visible text printed and the decor view drawn into a PNG, so the output reflects
 * the settled screen rather than the first frame.
 */
package com.taldeza.hi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The host's part of the start (run by RunApp, not by surefire): the Application from the
 * manifest, the launcher activity found by its MAIN/LAUNCHER intent; prints the screen's visible
 * text and saves a PNG of it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher {
	@Test
	public void launch() throws Exception {
		HostPackageManager.prepareHost();
		android.content.Context app = RuntimeEnvironment.getApplication();
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(app.getPackageName());
		List<ResolveInfo> found = app.getPackageManager().queryIntentActivities(main, 0);
		// Exactly one launcher activity must match; zero or several fail the run before anything
		// is built.
		assertEquals(1, found.size());
		// The resolved class is written into the intent, so the activity receives the same intent
		// the host would deliver.
		main.setClassName(app, found.get(0).activityInfo.name);
		// The class is loaded by name and narrowed with asSubclass, so a launcher entry that is
		// not an Activity fails with ClassCastException; setup runs the start-up lifecycle and
		// visible attaches the window so the decor view gets laid out.
		Activity a = Robolectric.buildActivity(Activity.class.getClassLoader()
				.loadClass(main.getComponent().getClassName()).asSubclass(Activity.class), main)
				.setup().visible().get();
		Screens.settle();
		View decor = a.getWindow().getDecorView();
		System.out.println("app=" + a.getApplication().getClass().getName() + " activity="
				+ a.getClass().getName());
		System.out.println("screen text:\n" + Screens.visibleText(decor));
		// The bitmap takes the decor view's laid-out size; a zero width or height makes
		// createBitmap throw.
		Bitmap bmp = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(bmp));
		// The path is relative to the working directory; it is made absolute only so the printed
		// path is complete.
		File out = new File("target/screen.png").getAbsoluteFile();
		try (FileOutputStream fos = new FileOutputStream(out)) {
			// PNG is lossless, so the quality of 100 has no effect; a false return from compress
			// fails the run.
			assertTrue(bmp.compress(Bitmap.CompressFormat.PNG, 100, fos));
		}
		System.out.println("screenshot: " + out);
	}
}
