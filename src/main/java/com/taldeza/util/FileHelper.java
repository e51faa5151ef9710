/*
 * Finds the app's folders under the external storage root and creates them on demand.
 */
package com.taldeza.util;

import android.os.Environment;

import java.io.File;
import java.io.IOException;

/**
 * Folders of the app on the external storage.
 */
public class FileHelper {
	public static final String BASE_DIR = "passinger";

	/**
	 * The folder <external storage>/passinger/<sub>, created when missing. Throws IOException
	 * when the folder cannot be made (e.g. no writable storage).
	 */
	public static File getBasePath(String sub) throws IOException {
		File dir = new File(new File(Environment.getExternalStorageDirectory(), BASE_DIR), sub);
		// An existing folder is returned as is, and mkdirs also creates the passinger parent when
		// needed.
		if (!dir.isDirectory() && !dir.mkdirs()) {
			throw new IOException("cannot create " + dir.getAbsolutePath());
		}
		return dir;
	}
}
