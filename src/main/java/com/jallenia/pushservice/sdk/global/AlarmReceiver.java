/*
 * Handles each ping-wake alarm by holding a partial wake lock while the MQTT client checks for
 * activity. This keeps the device awake until the keep-alive exchange reports success, failure or
 * not-executed. Each of those outcomes releases the lock, and onDestroy releases it as well.
 */
package com.jallenia.pushservice.sdk.global;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;

import org.eclipse.paho.client.mqttv3.IMqttActionListener;
import org.eclipse.paho.client.mqttv3.IMqttToken;
import org.eclipse.paho.client.mqttv3.internal.ClientComms;
import com.jallenia.pushservice.sdk.misc.LogTool;

public class AlarmReceiver extends BroadcastReceiver {

	private JalleniaPushService mPushService;
	private PowerManager.WakeLock mWakeLock;
	private ClientComms mClientComms;

	/**
	 * Counts acquisitions minus releases and is used only for logging; the lock itself ignores it.
	 */
	private int mWakeLockCount = 0;
	// WakeLock
	private static final String WAKE_LOCK_TAG = "com.jallenia.pushservice.sdk.global.WAKE_LOCK";

	public AlarmReceiver(JalleniaPushService service,
			ClientComms comms) {
		this.mPushService = service;
		this.mClientComms = comms;
	}

	@SuppressLint("Wakelock")
	@Override
	public void onReceive(Context context, Intent intent) {
		if (mWakeLock == null) {
			PowerManager powerManager = (PowerManager) (mPushService
					.getSystemService(Context.POWER_SERVICE));
			mWakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, WAKE_LOCK_TAG);
			// Without reference counting, repeated acquires do not stack, and one release frees
			// the lock however many alarms arrived.
			mWakeLock.setReferenceCounted(false);
		}

		mWakeLockCount++;
		// acquire takes milliseconds, so the setting is scaled by 1000L (30 becomes 30000 ms). The
		// timeout bounds the hold if no listener callback ever runs.
		mWakeLock.acquire(PushSettings.MAX_WAKE_LOCK_HOLD_TIME * 1000L);

		LogTool.i("Sending HeartBeat.");
		mClientComms.checkForActivity(new IMqttActionListener() {

			@Override
			public void onSuccess(IMqttToken asyncActionToken) {
				releaseLock();
				LogTool.i("Heartbeat sent and received.");
			}

			@Override
			public void onFailure(IMqttToken asyncActionToken, Throwable exception) {
				releaseLock();
				LogTool.i("Heartbeat sent but failed.");
			}

			public void onNotExecuted(IMqttToken token) {
				releaseLock();
				LogTool.i("Heartbeat intended to be sent but scheduled send time hasn't come.");
			}
		});
	}

	private void releaseLock() {
		mWakeLockCount--;
		LogTool.i("Net wakelock count:" + mWakeLockCount);
		// isHeld skips a lock that has already timed out or been released; the null check covers
		// onDestroy before any alarm.
		if (mWakeLock != null && mWakeLock.isHeld()) {
			mWakeLock.release();
		}
	}

	public void onDestroy() {
		releaseLock();
	}
}
