/*
 * Sends accelerometer readings to native code. The constructor looks up the default accelerometer.
 * enable registers this listener at game rate, and disable unregisters it. While registered, each
 * event's three axis values and its timestamp go straight to the native method.
 */
package org.bradero.lib;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/** Hands each accelerometer reading to the engine while enabled. */
public class GF2Accelerometer implements SensorEventListener {

	private final SensorManager mSensorManager;
	private final Sensor mAccelerometer;

	public GF2Accelerometer(final Context context) {
		mSensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
		mAccelerometer = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
	}

	public void enable() {
		mSensorManager.registerListener(this, mAccelerometer, SensorManager.SENSOR_DELAY_GAME);
	}

	public void disable() {
		mSensorManager.unregisterListener(this);
	}

	@Override
	public void onSensorChanged(final SensorEvent event) {
		// Only the first three values are read, which is what the accelerometer sensor type
		// supplies.
		nativeOnSensorChanged(event.values[0], event.values[1], event.values[2], event.timestamp);
	}

	@Override
	public void onAccuracyChanged(final Sensor sensor, final int accuracy) {
	}

	/**
	 * Implemented on the native side; it receives the raw axis values and the event timestamp in
	 * nanoseconds.
	 */
	private static native void nativeOnSensorChanged(float x, float y, float z, long timestamp);
}
