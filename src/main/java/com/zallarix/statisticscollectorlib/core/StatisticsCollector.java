/*
 * Binds to StatisticsService and forwards statistics calls across its AIDL interface. The
 * constructor starts the bind; on connect the service first gets the app id and then any cached
 * id-1 count event, and on disconnect the reference is cleared. Each public method checks the
 * connection before calling and catches remote failures, logging them instead of throwing. Only
 * one instance exists, created by the first getInstance call.
 */
package com.zallarix.statisticscollectorlib.core;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import com.zallarix.statisticscollectorlib.util.Logger2;

import java.util.HashMap;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Client-side singleton that forwards calls to StatisticsService over a bound AIDL interface.
 * Until the service connects, calls are dropped, except the count event with id 1.
 */
public class StatisticsCollector {
	private static StatisticsCollector instance = null;
	private StatisticsManager service = null;
	private int appId = -1;
	private HashMap<Integer, Long> connectionTimes = null;

	// 初始化时，事件先缓存再读
	private int pendingEventId = -1;
	/**
	 * Stays -1 until an id-1 count event is recorded, which is what the replay check in
	 * onServiceConnected tests.
	 */
	private int pendingEntranceId = -1;
	private String pendingEventProperties = "";

	private StatisticsCollector(final Context context, int id) {
		this.appId = id;
		connectionTimes = new HashMap<Integer, Long>();

		Intent bindIntent = new Intent(context, StatisticsService.class);
		ServiceConnection connection = new ServiceConnection() {
			@Override
			public void onServiceConnected(ComponentName componentName, IBinder ibinder) {
				StatisticsCollector.this.service = StatisticsManager.Stub.asInterface(ibinder);
				try {
					// Sent before the replayed event so the service has the app id when that event
					// is saved.
					StatisticsCollector.this.service.setAppId(appId);

					// Replays the last id-1 count event recorded before the connection
					// existed. Only the latest one is kept, and it is replayed again on every
					// reconnect.
					if (pendingEventId == 1) {
						StatisticsCollector.this.service.saveCountEventData(pendingEventId, pendingEntranceId, pendingEventProperties);
					}
				} catch (RemoteException remoteexception) {
					remoteexception.printStackTrace();
				} catch (IllegalArgumentException illegalargumentexception) {
					illegalargumentexception.printStackTrace();
				}
			}

			@Override
			public void onServiceDisconnected(ComponentName componentname) {
				StatisticsCollector.this.service = null;
			}
		};
		// Bound through the application context so the connection does not depend on the caller's
		// lifetime; BIND_AUTO_CREATE starts the service if it is not running.
		context.getApplicationContext().bindService(bindIntent, connection, Context.BIND_AUTO_CREATE);
	}

	/**
	 * Later calls return the first instance and ignore their context and appId.
	 */
	public static StatisticsCollector getInstance(Context context, int appId) {
		if (instance == null) {
			instance = new StatisticsCollector(context, appId);
		}
		return instance;
	}

	private boolean isServiceConnected() {
		return service != null;
	}
	
	public void startUpload() {
		Logger2.debug("StatisticsCollector startUpload1" );
		try {
			if (isServiceConnected()){
				Logger2.debug("StatisticsCollector startUpload2" );
				service.startUpload();
			}
		} catch (RemoteException e) {
			Logger2.error("StatisticsCollector startUpload : " + e.toString());
			e.printStackTrace();
		}
	}

	public void setUserId(String userId) {
		Logger2.debug("StatisticsCollector setUserId userId1 : " + userId);
		try {
			if (isServiceConnected()){
				Logger2.debug("StatisticsCollector setUserId userId2 : " + userId);
				service.setUploadUserId(userId);
			}
		} catch (RemoteException e) {
			Logger2.error("StatisticsCollector setUploadUserId : " + e.toString());
			e.printStackTrace();
		}
	}
	
	/**
	 * Properties become a flat JSON object of string values; a null or empty map sends "". The
	 * call is dropped when the service is not connected.
	 */
	public void saveUserInfo(int sex, int age, int userType, long regTime, HashMap<String, String> properties) {
		String jsonProperties = "";
		if (properties != null && !properties.isEmpty()) {
			JSONObject jsonObj = new JSONObject();

			Set<String> keys = properties.keySet();
			for (String key : keys) {
				String value = properties.get(key);
				try {
					jsonObj.put(key, value);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			jsonProperties = jsonObj.toString();
		}
		
		try {
			if (isServiceConnected()){
				service.saveUserInfoData(sex, age, userType, regTime, jsonProperties);
			}
		} catch (RemoteException e) {
			Logger2.error("StatisticsCollector saveUserInfo : " + e.toString());
			e.printStackTrace();
		}
	}
	
	/**
	 * Goes through onCountEvent with event id 1, so it is cached and replayed if the service is
	 * not yet connected.
	 */
	public void startUploadDefault() {
		onCountEvent(1, 0, null);
	}
	
	public void onCountEvent(int eventId, int entranceId, HashMap<String, String> properties) {
		String jsonProperties = "";
		if (properties != null && !properties.isEmpty()) {
			JSONObject jsonObj = new JSONObject();

			Set<String> keys = properties.keySet();
			for (String key : keys) {
				String value = properties.get(key);
				try {
					jsonObj.put(key, value);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			jsonProperties = jsonObj.toString();
		}
		
		// Cached whether or not the service is connected, so an event sent directly now is sent
		// once more on the next connect.
		if (eventId == 1) {
			pendingEventId = eventId;
			pendingEntranceId = entranceId;
			pendingEventProperties = jsonProperties;
		}
		
		try {
			if (isServiceConnected()) {
				service.saveCountEventData(eventId, entranceId, jsonProperties);
			}
		} catch (RemoteException e) {
			Logger2.error("StatisticsCollector onCountEvent : " +  e.toString());
			e.printStackTrace();
		}
	}
	
	/**
	 * Catches any Exception, not only RemoteException, and logs it without a stack trace.
	 */
	public void setIsDebug(boolean isDebug) {
		try {
			if (isServiceConnected()){
				Logger2.debug("StatisticsCollector setIsDebug" );
				service.setIsDebug(isDebug);
			}
		} catch (Exception e) {
			Logger2.error("StatisticsCollector setIsDebug exception: " + e.toString());
		}
	}
	
	/**
	 * Forwarded to saveImageEventData; unlike id-1 count events, it is not cached and is lost
	 * while the service is not connected.
	 */
	public void onValueEvent(long createTime, String description, int typeId,
                             String title, int status, int value, String hostIp,
                             String hostPort, String destIp, String destPort,
                             String imgFiles) {
		try {
			if (isServiceConnected()){
				Logger2.log("StatisticsCollector onValueImageEvent : ");
				service.saveImageEventData(createTime, description, typeId, title, status, value, hostIp, hostPort, destIp, destPort, imgFiles);
			}
		} catch (RemoteException e) {
			Logger2.error("StatisticsCollector onValueEvent : " + e.toString());
			e.printStackTrace();
		}
	}
}
