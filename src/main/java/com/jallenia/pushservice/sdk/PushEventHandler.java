/*
 * Base class an app extends to receive push events. Subclasses must implement the bind and
 * custom-message callbacks, while common messages get default notification settings and a default
 * click action.
 */
package com.jallenia.pushservice.sdk;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.jallenia.pushservice.sdk.misc.LogTool;
import com.jallenia.pushservice.sdk.shared.data.BoundApplicationInfo;
import com.jallenia.pushservice.sdk.shared.data.PushMessage;

/**
 * 监听推送服务器通讯置事件的接口。通过继承此类即可监听推送服务事件。
 * 
 */
public abstract class PushEventHandler {

	/**
	 * 注册推送服务后，会自动调用的方法
	 * @param result 注册完成后得到的设备信息
	 */
	public abstract void onBindSuccessEvent(BoundApplicationInfo result, Context context);

	/**
	 * 接收到推送的通知而且该通知的类型为PushMessageStyle.STYLE_CUSTOM时调用
	 * 
	 * @param notification
	 *            Push Service的Json格式
	 */
	public abstract void onReceiveCustomMessageEvent(PushMessage notification, Context context);

	/**
	 * 接收到推送的通知而且该通知的类型为PushMessageStyle.STYLE_COMMON时调用
	 * 
	 * @param message
	 *            推送的消息
	 * @return 当前消息的通知设置
	 */
	public NotificationSettings onReceiveCommonMessageEvent(PushMessage message, Context context) {
		// The default settings have no channel, icon -1 (which makes PushMessageReceiver fall back
		// to the application icon) and a time-based notification id.
		return new NotificationSettings();
	}

	/**
	 * 接收到推送的通知而且该通知的类型为PushMessageStyle.STYLE_COMMON时且用户点击了通知时调用，
	 * 启动消息指定的Activity、打开消息中的链接或启动应用的默认Activity。
	 * 
	 * @param data
	 *            自定义键值数据
	 */
	public void onClickCommonMessageEvent(Bundle data,
			PushMessage message, Context context) {
		if (message == null)
			return;
		
		// Picks one target in order: an activity class named by intent, then a URL opened with
		// ACTION_VIEW, then the app's launch activity. Any failure is caught and logged, so a bad
		// class name does not crash the receiver.
		try {
			if (!TextUtils.isEmpty(message.commonContentMessage.intent)) {
				LogTool.i("onClick:" + message.commonContentMessage.intent);
				Intent intent = new Intent(context,
						Class.forName(message.commonContentMessage.intent));
				// data holds the custom extras from the click broadcast. PushMessageClickReceiver
				// has already removed the push message itself.
				intent.putExtras(data);
				
				// NEW_TASK is required because the context here is not an Activity.
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(intent);
			} else if (!TextUtils.isEmpty(message.commonContentMessage.url)) {
				LogTool.i("onClick:"
						+ message.commonContentMessage.url);
				Intent intent = new Intent();
				intent.setAction(Intent.ACTION_VIEW);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				Uri uri = Uri.parse(message.commonContentMessage.url);
				intent.setData(uri);
				context.startActivity(intent);
			} else {
				LogTool.i("onClick: start default");
				PackageManager packageManager = context.getPackageManager();
				// getLaunchIntentForPackage returns null when the app has no launcher activity,
				// and the resulting exception lands in the catch below.
				Intent intent = packageManager.getLaunchIntentForPackage(context.getPackageName());
				intent.putExtras(data);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(intent);
			}
		} catch (Exception e) {
			LogTool.w("No activity definition found for "
					+ message.commonContentMessage.intent
					+ ", will not start activity.");
		}
	}
}
