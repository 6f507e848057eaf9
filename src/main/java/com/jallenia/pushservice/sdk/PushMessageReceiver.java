/*
 * Handles incoming push messages by style. Style 2 goes straight to the app's custom-message
 * callback. Style 1 asks the app for NotificationSettings and, when the shared mixed-handler flag
 * is set, posts a system notification itself. The notification's click broadcast carries the
 * message back to this package under the click-callback action, which ApplicationSideReceiver
 * routes to PushMessageClickReceiver. Any other style value is ignored.
 */
package com.jallenia.pushservice.sdk;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;

import com.jallenia.pushservice.sdk.misc.LogTool;
import com.jallenia.pushservice.sdk.shared.data.PushMessage;

import java.io.Serializable;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 收到推送消息后接收到的广播
 */

class PushMessageReceiver extends BroadcastReceiver {

	/**
	 * Default channel id, used on Android O and later when the app's settings supply no channel.
	 */
	private static final String CHANNEL_ID = "push_sdk_channel";
	

	@Override
	public void onReceive(Context context, Intent intent) {
		PushMessage pushMessage = (PushMessage) intent
				.getSerializableExtra("APP_PUSH_MESSAGE");

		if(pushMessage == null) {
			LogTool.e("null push message.");
			return;
		}
		// 普通消息
		if (pushMessage.style == 1) {
			LogTool.d("PushMessageReceiver(onReceive): PUSH_STYLE_COMMON");
			// The app callback runs before the flag check, so it is called for every common
			// message even when no notification is posted.
			NotificationSettings notificationSetting = JalleniaPushProxy.onReceiveCommonMessageEvent(pushMessage,context);

			SharedPreferences sp = context.getSharedPreferences(
					"JALLENIA_PUSH_STORAGE", Context.MODE_MULTI_PROCESS);
			boolean isMix = sp.getBoolean("KEY_EVENT_HANDLER_MIX", false);
			if (isMix) {
				LogTool.d("PushMessageReceiver: isMix");
			}
			// Without the mix flag, or below Honeycomb where Notification.Builder does not exist,
			// nothing is shown here.
			if (isMix&&Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				Notification.Builder builder = new Notification.Builder(
						context);

				// When the settings keep the -1 default, the application's own icon is used. If
				// the package lookup fails, the value stays 0.
				int iconResId = 0;
				if (notificationSetting.smallIconResId != -1) {
					iconResId = notificationSetting.smallIconResId;
				} else {
					try {
						iconResId = context.getPackageManager()
								.getApplicationInfo(context.getPackageName(),
										0).icon;
					} catch (PackageManager.NameNotFoundException e) {
						LogTool.e( "Cannot find the package, may be unistalling itself.");
					}
				}
				
				builder.setSmallIcon(iconResId);
				builder.setContentTitle(pushMessage.commonContentMessage.notificationTitle);
				
				builder.setContentText(pushMessage.commonContentMessage.notificationText);
				builder.setTicker(pushMessage.commonContentMessage.notificationText);
				NotificationManager notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
				
				// From Android O a notification needs a channel. The app's channel is registered
				// when given, otherwise a default one named after the package. A failure is only
				// logged, and the notification is still posted.
				if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
					try{
						if (notificationSetting.notificationChannel != null) {
							
							builder.setChannelId(notificationSetting.notificationChannel.getId());
							notificationManager.createNotificationChannel(notificationSetting.notificationChannel);
						} else {
							builder.setChannelId(CHANNEL_ID);
							String channelName = context.getPackageName();
							NotificationChannel notificationChannel = new NotificationChannel(CHANNEL_ID, channelName,
									NotificationManager.IMPORTANCE_DEFAULT);
							notificationManager.createNotificationChannel(notificationChannel);
						}
					}catch (Exception e){
						LogTool.e("fail to create channel: "+e.getMessage());
					}

				}

				// Non-silent messages get the default notification sound and, from Jelly Bean,
				// high priority.
				if (pushMessage.commonContentMessage.silent == false) {
					Uri alarmSound = RingtoneManager
							.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
					builder.setSound(alarmSound);
					if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
						builder.setPriority(Notification.PRIORITY_HIGH);
				}

				Intent clickIntent = new Intent();

				// Top-level JSON values become intent extras. Strings, numbers and booleans go in
				// as Serializable, nested objects or arrays become JSON strings, and anything else
				// is skipped. Malformed JSON drops all extras but not the notification.
				if (pushMessage.commonContentMessage.intentExtras != null) {
					try {
						JSONObject extras = new JSONObject(
								pushMessage.commonContentMessage.intentExtras);
						Iterator<?> keys = extras.keys();
						while (keys.hasNext()) {
							String key = (String) keys.next();
							Object obj = extras.get(key);

							if (obj instanceof Serializable) {
								clickIntent.putExtra(key, (Serializable) obj);
							} else if (obj instanceof JSONObject
									|| obj instanceof JSONArray) {
								clickIntent.putExtra(key, obj.toString());
								LogTool.w("IntentExtras does not support nested object, will generate json string for field:"
										+ key);
							} else {
								LogTool.w("IntentExtras does not support nested object, will skip field:"
										+ key);
							}
						}

					} catch (JSONException e) {
						LogTool.w("Malformed JSON data from Push Message Extras, Will skip these data");
					}
				}
				
				// The whole message rides along so PushMessageClickReceiver can read it under the
				// same key.
				clickIntent.putExtra("APP_PUSH_MESSAGE", pushMessage);
				
				clickIntent
						.setAction("com.jallenia.pushservice.sdk.event.ON_PUSH_MESSAGE_CLICK_CALLBACK");
				// setPackage keeps the click broadcast inside this app.
				clickIntent.setPackage(context.getPackageName());
				clickIntent
						.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);

				// The request code comes from the current time, so notifications posted at
				// different moments get separate PendingIntents. FLAG_ONE_SHOT lets each fire
				// once, and FLAG_IMMUTABLE is added from Android M.
				PendingIntent pendingIntent = PendingIntent.getBroadcast(
						context, 
						(int) System.currentTimeMillis(), 
						clickIntent,
						PendingIntent.FLAG_ONE_SHOT | (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_IMMUTABLE : 0));
				builder.setContentIntent(pendingIntent);
				builder.setAutoCancel(true);
				// Posting with an id already in use replaces that notification instead of adding a
				// new one.
				notificationManager.notify(notificationSetting.notificationId, builder.getNotification());
			}
			// 自定义消息
		} else if (pushMessage.style == 2) {
			LogTool.d("PushMessageReceiver(onReceive): PUSH_STYLE_CUSTOM");
			JalleniaPushProxy.onReceiveCustomMessageEvent(pushMessage,context);
		}
	}
}
