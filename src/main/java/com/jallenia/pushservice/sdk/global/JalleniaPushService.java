/*
 * Runs push delivery as an Android Service that sets up its managers once and binds the apps named
 * in incoming intents. onCreate reads the debug and MQTT-log flags from shared preferences,
 * installs the sniffer outside debug mode and routes the MQTT library's logging to MqttLogger.
 * Both onBind and onStartCommand lead to startInit, whose first call builds the managers and
 * starts the connection. shouldStopSelf records which package to notify and stops the service, and
 * onDestroy then tears the managers down and schedules a broadcast to that package two seconds
 * later.
 */
package com.jallenia.pushservice.sdk.global;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Environment;
import android.os.IBinder;
import android.text.TextUtils;

import org.eclipse.paho.client.mqttv3.logging.LoggerFactory;
import com.jallenia.pushservice.sdk.misc.LogTool;
import com.jallenia.pushservice.sdk.misc.MqttLogger;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.HashSet;
import java.util.Set;

/**
 * 推送服务
 * 
 */
public class JalleniaPushService extends Service {
	/**
	 * Guards the one-time setup in startInit and is cleared again in onDestroy.
	 */
	private boolean mIsRunning = false;

	GlobalDeviceManager mGlobalDeviceManager = null;
	Set<String> queuedBindingApplicationPackages = null;
	PushServiceSideReceiver mPushServiceSideReceiver = null;
	PushConnectionManager mPushConnectionManager = null;

	/**
	 * Target of the restart broadcast sent from onDestroy; set to this app's own package on first
	 * init and replaced by shouldStopSelf.
	 */
	private String mShouldRunPackage = null;
	/**
	 * Once this is true, startInit ignores every later start or bind for this instance.
	 */
	private boolean mShouldStopService = false;

	private PackageSniffer mServerSniffer = new PackageSniffer();

	@Override
	public IBinder onBind(Intent intent) {
		LogTool.d("jalleniaPushService onBind");
		startInit(intent);
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		SharedPreferences sp = getSharedPreferences("JALLENIA_PUSH_STORAGE",
				Context.MODE_MULTI_PROCESS);
		PushSettings.DEBUG = sp.getBoolean("KEY_FLAG_OUT_TEST", false);
		if (!PushSettings.DEBUG) {
			mServerSniffer.installServer(this);
		}
		LogTool.init(this);
		LogTool.i("jalleniaPushService, debug: " + PushSettings.DEBUG + ", serviceId: " + this.hashCode());

		MqttLogger.setMQttLoggable(sp.getBoolean("KEY_EVENT_MQTT_LOG", false));
		LoggerFactory.setLogger(MqttLogger.class.getName());
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		super.onStartCommand(intent, flags, startId);
		LogTool.d("jalleniaPushService onStartCommand");
		startInit(intent);
		// START_STICKY lets the system recreate the service after it is killed, and such restarts
		// may pass a null intent, which startInit tolerates.
		return START_STICKY;
	}

	public void startInit(Intent intent) {
		if (mShouldStopService) {
			// 服务即将停止，不再初始化
			return;
		}

		if (!mIsRunning) {
			mIsRunning = true;
			// Applied before the managers below are created, so any server override is already in
			// PushSettings when they start.
			tryUseCustomPushServer();
			queuedBindingApplicationPackages = new HashSet<String>();
			mGlobalDeviceManager = new GlobalDeviceManager(this);
			mPushConnectionManager = new PushConnectionManager(this);
			mShouldRunPackage = getPackageName();
			mPushServiceSideReceiver = new PushServiceSideReceiver(this);
			mPushConnectionManager.start();
		}

		// A null intent, or one without this extra, only ensures setup and binds no package.
		String pkgName = (intent == null) ? null : intent
				.getStringExtra("BIND_APPLICATION_PACKAGE_NAME");

		if (pkgName != null) {
			if (PushSettings.DEBUG && !pkgName.equals(getPackageName())) {
				// 调试模式不允许绑定其他App
				LogTool.w("bind app fail since current service is in debug mode, cur: "
						+ getPackageName() + ", bindApp: " + pkgName);
			} else {
				mGlobalDeviceManager.bindApplication(pkgName);
			}
		}
	}

	/**
	 * Treats the first two lines of a file on external storage as the API and MQTT URLs and
	 * applies them only when both exist and PushSettings.CUSTOM is set; any error, such as a
	 * missing file, leaves the settings unchanged.
	 */
	private void tryUseCustomPushServer() {
		BufferedReader br = null;
		try {
			final String path = Environment.getExternalStorageDirectory().getAbsolutePath()
					+ "/jallenia/push/config.txt";
			br = new BufferedReader(new InputStreamReader((new FileInputStream(
					path))));

			String apiURL = br.readLine();
			String mqttURL = br.readLine();
			if (apiURL != null && mqttURL != null && PushSettings.CUSTOM) {
				PushSettings.useCustomServerURL(apiURL, mqttURL);
				LogTool.e("Custom Server file detected. Will use this setting: API " + apiURL
						+ " MQTT:" + mqttURL);
				LogTool.d("Custom Server file detected. Will use this setting: API " + apiURL
						+ " MQTT:" + mqttURL);
			}
		} catch (Exception e) {
		} finally {
			if (br != null) {
				try {
					br.close();
				} catch (Exception e) {
				}
			}
		}
	}

	@Override
	public void onDestroy() {
		LogTool.i("onDestroy Shutting down service from " + this.getPackageName());
		mIsRunning = false;
		if (mPushServiceSideReceiver != null) {
			mPushServiceSideReceiver.onDestroy();
		}
		if (mPushConnectionManager != null) {
			mPushConnectionManager.onDestroy();
		}

		// By default this targets the service's own package; shouldStopSelf with a null or empty
		// package skips the alarm.
		if (!TextUtils.isEmpty(mShouldRunPackage)) { // 通知应该重启服务的App 重启服务。
			AlarmManager am = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
			Intent broadcastIntent = new Intent("com.jallenia.pushservice.sdk.action.INVOKE_PUSH_SERVICE");
			broadcastIntent.setPackage(mShouldRunPackage);
			broadcastIntent.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
			// A fixed request code with FLAG_UPDATE_CURRENT reuses one pending broadcast, so a
			// later shutdown replaces the earlier alarm instead of adding a second one.
			PendingIntent pi = PendingIntent.getBroadcast(this, 2433, broadcastIntent,
					PendingIntent.FLAG_UPDATE_CURRENT);
			am.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + 2000, pi);
		}
		mServerSniffer.uninstall(this);
		super.onDestroy();
	}

	public void shouldStopSelf(String runPkg) {
		LogTool.i("Service, stop self.");
		mShouldRunPackage = runPkg;
		mShouldStopService = true;
		stopSelf();
	}

	/**
	 * Any Throwable from registration is logged and turned into a null return, so a failed
	 * registration does not crash the service.
	 */
	@Override
	public Intent registerReceiver(BroadcastReceiver receiver, IntentFilter filter) {
		try {
			return super.registerReceiver(receiver, filter);
		} catch (Throwable e) {
			LogTool.w("pushService, registerReceiver, error, e: " + e.getMessage());
			return null;
		}
	}

	@Override
	public void unregisterReceiver(BroadcastReceiver receiver) {
		try {
			super.unregisterReceiver(receiver);
		} catch (Throwable e) {
			LogTool.w("pushService, unregisterReceiver, error, e: " + e.getMessage());
		}
	}
}
