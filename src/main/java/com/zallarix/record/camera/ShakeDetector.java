/*
 * Turns accelerometer readings into one shake event. A change of more than 1.4 between readings
 * marks movement, and once readings settle, onShake fires after the device has stayed still for
 * more than 250 ms. start registers only once and resets the tracking state; stop unregisters.
 */
package com.zallarix.record.camera;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import java.util.Calendar;

public class ShakeDetector implements SensorEventListener {
	private Sensor accelerometer;
	private SensorManager sensorManager;
	private ShakeListener listener;
	private Calendar calendar;
	private long lastShakeTime = 0;
	private boolean shaking = false;
	/**
	 * 0 means no previous reading, 1 still, 2 moving.
	 */
	private int state = 0;
	private int lastX;
	private int lastY;
	private int lastZ;
	private boolean registered;

	public interface ShakeListener {
		public void onShake();
	}

	public ShakeDetector(Context context) {
		sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
		accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
	}

	public void setListener(ShakeListener shakeListener) {
		listener = shakeListener;
	}

	public void start() {
		if (!registered) {
			reset();
			registered = true;
			sensorManager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_NORMAL);
		}
	}

	public void stop() {
		registered = false;
		sensorManager.unregisterListener(this, accelerometer);
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		if (event.sensor == null)
			return;
		if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
			// Truncated to ints, so each axis changes in whole steps and fractional jitter below 1
			// is ignored.
			int x = (int) event.values[0];
			int y = (int) event.values[1];
			int z = (int) event.values[2];

			calendar = Calendar.getInstance();
			long now = calendar.getTimeInMillis();

			if (state != 0) {
				int px = Math.abs(lastX - x);
				int py = Math.abs(lastY - y);
				int pz = Math.abs(lastZ - z);
				// One axis changing by 1 gives 1.0 and counts as still; two axes each changing by
				// 1 give about 1.414 and count as movement.
				double value = Math.sqrt(px * px + py * py + pz * pz);
				if (value > 1.4d) {
					state = 2;
				} else {
					// Report a shake once the device has been still for a while after moving
					if (state == 2) {
						// The first still reading after movement starts the 250 ms quiet period.
						lastShakeTime = now;
						shaking = true;
					}

					// Fires only on a later still reading, so a new sensor event must arrive after
					// the quiet period ends.
					if (shaking && now - lastShakeTime > 250) {
						shaking = false;
						if (listener != null) {
							listener.onShake();
						}
					}
					state = 1;
				}
			} else {
				// The first reading only seeds the previous values and the time.
				lastShakeTime = now;
				state = 1;
			}

			lastX = x;
			lastY = y;
			lastZ = z;
		}
	}

	/**
	 * lastShakeTime is not cleared here because the first reading after start reseeds it.
	 */
	private void reset() {
		state = 0;
		shaking = false;
		lastX = 0;
		lastY = 0;
		lastZ = 0;
	}
}
