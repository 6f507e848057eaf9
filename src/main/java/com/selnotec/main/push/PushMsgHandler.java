/*
 * Bridges push SDK events into the app. A successful bind broadcasts the device id so a receiver
 * can register the token. Custom and common push messages are turned into text and sent to
 * CoService by startService under the RESULT_MSG extra. For common messages it tells the SDK
 * whether the hand-off worked through the digested flag.
 */
package com.selnotec.main.push;

import android.content.Context;
import android.content.Intent;

import com.jallenia.pushservice.sdk.NotificationSettings;
import com.jallenia.pushservice.sdk.PushEventHandler;
import com.jallenia.pushservice.sdk.shared.data.BoundApplicationInfo;
import com.jallenia.pushservice.sdk.shared.data.PushMessage;
import com.selnotec.main.core.CoService;
import com.selnotec.main.misc.AppLogger;

public class PushMsgHandler extends PushEventHandler
{
	public static final String RESULT_MSG = "msg";
	@Override
	public void onBindSuccessEvent(BoundApplicationInfo appInfo, Context context)
	{
		AppLogger.logError("PushMsgHandler onBindSuccessEvent " + appInfo.deviceId);
		Intent intent = new Intent("com.zallarix.androidpushdemo.UPDATE_TOKEN_ACTION");
		// The "deviceId" extra key must match the key DeviceIDHandler reads.
		intent.putExtra("deviceId", appInfo.deviceId);
		//广播设备ID，通知更新token
		context.sendBroadcast(intent);
	}

	@Override
	public void onReceiveCustomMessageEvent(PushMessage pushMessage,
											Context context)
	{
		try
		{
			Intent svcIntent = new Intent(context, CoService.class);
			// The raw payload bytes are decoded as UTF-8, and an encoding failure ends in the
			// generic catch below.
			String payload = new String(pushMessage.payload, "utf-8");
			AppLogger.logError("PushMsgHandler onReceiveCustomMessageEvent msg:");

			svcIntent.putExtra(RESULT_MSG, payload);
			context.startService(svcIntent);
		}
		catch (SecurityException e)
		{
			// SecurityException is caught first because startService can throw it when the service
			// cannot be started. The catch gives it its own log line.
			AppLogger.logError("CCBroadcastReceiver SecurityException " + e.getMessage());
		}
		catch (Exception e)
		{
			AppLogger.logError("CCBroadcastReceiver Exception " + e.getMessage());
		}
	}

	//通知消息
	@Override
	public NotificationSettings onReceiveCommonMessageEvent(PushMessage message, Context context)
	{
		NotificationSettings settings = new NotificationSettings();
		// Only the notification text is forwarded, and CoService reads it under the same
		// RESULT_MSG key as custom payloads.
		String msg = message.commonContentMessage.notificationText;
		//通知消息内容，跳转到CoService
		try
		{
			Intent svcIntent = new Intent(context, CoService.class);
			svcIntent.putExtra(RESULT_MSG, msg);
			context.startService(svcIntent);
		}
		catch (Exception e)
		{
			AppLogger.logError("PushMsgHandler onReceiveCommonMessageEvent Exception " + e.getMessage());
			// Returning digested false leaves the message for the SDK to handle itself.
			settings.digested=false;
			return settings;
		}
		//告诉SDK，我们已经处理了消息
		settings.digested=true;
		// digested is set only when starting CoService succeeded.
		return settings;
	}
}
