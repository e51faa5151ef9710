/*
 * Shake detection from the accelerometer. A caller sets a listener, calls resume to register for
 * readings and pause to stop, and mRegistered makes repeated resume or pause calls harmless. Each
 * reading whose total acceleration reaches the threshold is counted in a window that starts at the
 * first such reading. Reaching SHAKE_COUNT calls onShake and starts the count again.
 */
package com.taldeza.lib;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.SystemClock;

/**
 * Listens to the accelerometer and reports a shake: SHAKE_COUNT readings whose acceleration is
 * over SHAKE_THRESHOLD_G times earth's gravity within SHAKE_WINDOW_MS.
 */
public class ShakeDetector implements SensorEventListener {

	public interface OnShakeListener {
		public void onShake();
	}

	public static final float SHAKE_THRESHOLD_G = 2.0f;
	public static final int SHAKE_COUNT = 3;
	public static final long SHAKE_WINDOW_MS = 1000;

	private final SensorManager mSensorManager;
	private OnShakeListener mListener;
	private boolean mRegistered = false;

	private long mWindowStart = 0;
	private int mCount = 0;

	public ShakeDetector(Context context) {
		mSensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
	}

	public void setOnShakeListener(OnShakeListener listener) {
		mListener = listener;
	}

	/**
	 * Starts listening. Throws UnsupportedOperationException when there is no accelerometer.
	 */
	public void resume() {
		if (mRegistered) {
			return;
		}
		// A missing system service is treated the same as a missing sensor.
		Sensor accelerometer = mSensorManager == null ? null
				: mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		if (accelerometer == null) {
			throw new UnsupportedOperationException("Accelerometer not supported");
		}
		// registerListener returns false when the sensor cannot be used, which is also reported as
		// unsupported.
		if (!mSensorManager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_GAME)) {
			throw new UnsupportedOperationException("Accelerometer not supported");
		}
		mRegistered = true;
		// Starts a fresh count, so readings from before a pause cannot complete a shake.
		mCount = 0;
	}

	/**
	 * Stops listening.
	 */
	public void pause() {
		if (mRegistered) {
			mSensorManager.unregisterListener(this);
			mRegistered = false;
		}
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		// Events with no sensor set are still processed.
		if (event.sensor != null && event.sensor.getType() != Sensor.TYPE_ACCELEROMETER) {
			return;
		}
		float x = event.values[0];
		float y = event.values[1];
		float z = event.values[2];
		// The magnitude is in units of g and is about 1 at rest, so a threshold of 2 needs a sharp
		// movement; a reading of (19.6, 0, 0) gives about 2.0.
		double gForce = Math.sqrt(x * x + y * y + z * z) / SensorManager.GRAVITY_EARTH;
		if (gForce < SHAKE_THRESHOLD_G) {
			return;
		}
		long now = SystemClock.elapsedRealtime();
		// A count of 0, or a window older than one second, restarts the window at this reading.
		// Readings at 0, 400 and 900 ms fire a shake, while a reading 1200 ms after the first
		// starts a new count of one.
		if (mCount == 0 || now - mWindowStart > SHAKE_WINDOW_MS) {
			mWindowStart = now;
			mCount = 0;
		}
		mCount++;
		if (mCount >= SHAKE_COUNT) {
			// Reset before calling the listener, so the next shake needs three new readings.
			mCount = 0;
			if (mListener != null) {
				mListener.onShake();
			}
		}
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}
}
