/*
 * Holds per-message notification options. PushEventHandler.onReceiveCommonMessageEvent returns
 * them and PushMessageReceiver reads them when it posts a notification.
 */
package com.jallenia.pushservice.sdk;

import android.app.NotificationChannel;

/**
 * 通知的设置信息
 */
public class NotificationSettings {
	public boolean digested;
	public int smallIconResId; 										// 通知的小图标（R.drawable.xxx），不设置为-1
	public NotificationChannel notificationChannel;					// 通知的渠道，可由应用设置
	public int notificationId;										// 通知的id
	
	public NotificationSettings() {
		digested = false;
		smallIconResId = -1;
		notificationChannel = null;
		// The current time modulo Integer.MAX_VALUE always fits a non-negative int. Two settings
		// made in the same millisecond get the same id, so the later notification replaces the
		// earlier.
		notificationId = (int)(System.currentTimeMillis() % Integer.MAX_VALUE);
	}
	
	public NotificationSettings(boolean digested, int smallIconResId) {
		this.digested = digested;
		this.smallIconResId = smallIconResId;
		notificationChannel = null;
		notificationId = (int)(System.currentTimeMillis() % Integer.MAX_VALUE);
	}
	
	/**
	 * A fixed id lets a caller replace a notification already shown with that id.
	 */
	public NotificationSettings(int notificationId) {
		digested = false;
		smallIconResId = -1;
		notificationChannel = null;
		this.notificationId = notificationId;
	}
	
	public NotificationSettings(boolean digested) {
		this.digested = digested;
		smallIconResId = -1;
		notificationChannel = null;
		notificationId = (int)(System.currentTimeMillis() % Integer.MAX_VALUE);
	}
}
