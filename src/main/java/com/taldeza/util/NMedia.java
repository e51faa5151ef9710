/*
 * Builds the intents that pick, capture or crop a photo, and plays a fixed vibration. The picker
 * and the crop intent share putCropExtras, so both ask for a 1:1 crop scaled to a PHOTO_SIZE
 * square and saved as PNG at the given out Uri. Because return-data is false, the bitmap is not
 * returned in the result intent. The camera intent sets only the output Uri, so cropping its photo
 * takes a second getCropImageIntent call on that file.
 */
package com.taldeza.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Vibrator;
import android.provider.MediaStore;

/**
 * Vibration and the intents for picking, taking and cropping a photo.
 */
public class NMedia {
	public static final int PHOTO_SIZE = 200;

	public static void doVibrator(Context context) {
		Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
		if (vibrator != null) {
			// The pattern is off/on pairs in milliseconds: wait 0, buzz 300, pause 200, buzz 300.
			// A repeat index of -1 plays it once.
			vibrator.vibrate(new long[] { 0, 300, 200, 300 }, -1);
		}
	}

	/**
	 * Crops the image at src to a square written to out.
	 */
	public static Intent getCropImageIntent(Uri src, Uri out) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(src, "image/*");
		putCropExtras(intent, out);
		return intent;
	}

	/**
	 * Picks an image from the album, cropped to a square written to out, through a chooser
	 * titled title.
	 */
	public static Intent itUsePholib(Context context, Uri out, String title) {
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.setType("image/*");
		putCropExtras(intent, out);
		return Intent.createChooser(intent, title);
	}

	/**
	 * Takes a photo with the camera into out.
	 */
	public static Intent itUseCamera(Context context, Uri out) {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, out);
		return intent;
	}

	private static void putCropExtras(Intent intent, Uri out) {
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", PHOTO_SIZE);
		intent.putExtra("outputY", PHOTO_SIZE);
		intent.putExtra("return-data", false);
		intent.putExtra("outputFormat", "PNG");
		intent.putExtra(MediaStore.EXTRA_OUTPUT, out);
	}
}
