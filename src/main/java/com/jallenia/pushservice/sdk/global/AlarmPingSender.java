/*
 * Drives the MQTT client's keep-alive through AlarmManager so that pings can wake the device. The
 * client calls init first, which stores its ClientComms, creates an AlarmReceiver and hands it to
 * the service's receiver. start then builds the ping-wake broadcast and schedules it one
 * keep-alive interval ahead. schedule re-arms that same alarm and stop cancels it.
 */
package com.jallenia.pushservice.sdk.global;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import org.eclipse.paho.client.mqttv3.MqttPingSender;
import org.eclipse.paho.client.mqttv3.internal.ClientComms;
import com.jallenia.pushservice.sdk.misc.LogTool;

/**
 * Default ping sender implementation on Android. It is based on AlarmManager.
 * 
 * <p>
 * This class implements the {@link MqttPingSender} interface allowing
 * applications to send ping packet to server every keep alive interval.
 * </p>
 * 
 */
public class AlarmPingSender implements MqttPingSender {
	/**
	 * A fixed request code with FLAG_UPDATE_CURRENT reuses one PendingIntent, so each new alarm
	 * set with it replaces the pending one rather than adding another.
	 */
	private static final int ACTION_PING_WAKE_PENDING_INTENT_REQUEST_CODE = 2748;

	private ClientComms mClientComms;
	private JalleniaPushService mPushService;
	private PendingIntent mPingWakePendingIntent;
	private AlarmReceiver mAlarmReceiver;
	private boolean mHasStarted;
	private PushConnectionManager mPushConnectionManager;

	public AlarmPingSender(JalleniaPushService service) {
		this.mPushService = service;
	}

	@Override
	public void init(ClientComms comms) {
		this.mClientComms = comms;
		this.mAlarmReceiver = new AlarmReceiver(mPushService,
				this.mClientComms);
		mPushService.mPushServiceSideReceiver.setAlarmReceiver(mAlarmReceiver);
	}

    @Override
	public void start() {
		Intent intent = new Intent();
        intent.setAction("com.jallenia.pushservice.sdk.action.ACTION_PING_WAKE");
        // Limits the wake broadcast to the service's own package.
        intent.setPackage(mPushService.getPackageName());
		this.mPingWakePendingIntent = PendingIntent.getBroadcast(mPushService,
				ACTION_PING_WAKE_PENDING_INTENT_REQUEST_CODE, intent,
				PendingIntent.FLAG_UPDATE_CURRENT);
		// Needs init to have run, since mClientComms is set there.
		schedule(mClientComms.getKeepAlive());
	}

	@Override
	public void stop() {
		// Exceptions are logged and swallowed, so stop never throws to the MQTT client.
		try {
			((AlarmManager) mPushService
					.getSystemService(Context.ALARM_SERVICE))
					.cancel(this.mPingWakePendingIntent);
		} catch (Exception e) {
			LogTool.e("AlarmPingSender stop exception :" +e.getMessage());
		}
	}

	@Override
	public void schedule(long delayInMilliseconds) {
		// Uses wall-clock time: with a 60000 ms delay at time t the alarm fires at t + 60000.
		// RTC_WAKEUP wakes the device, and from API 19 set may be delivered later than requested.
		long nextAlarmInMilliseconds = System.currentTimeMillis()
				+ delayInMilliseconds;
		AlarmManager alarmManager = (AlarmManager) this.mPushService
				.getSystemService(Context.ALARM_SERVICE);
		alarmManager.set(AlarmManager.RTC_WAKEUP, nextAlarmInMilliseconds,
				mPingWakePendingIntent);
	}
}
