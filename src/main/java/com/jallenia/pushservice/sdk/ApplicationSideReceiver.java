/*
 * Single entry point for SDK broadcasts to the app. It routes each intent by action to the click,
 * message or bind-success receiver and ignores any other action.
 */
package com.jallenia.pushservice.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.jallenia.pushservice.sdk.misc.LogTool;

/**
 * 与Push Service通信时，应用侧接收器
 */
public class ApplicationSideReceiver extends BroadcastReceiver {

	/**
	 * One instance of each delegate is created per ApplicationSideReceiver and reused for every
	 * broadcast it handles.
	 */
	private PushMessageClickReceiver mPushMessageClickReceiver = new PushMessageClickReceiver();
	private PushMessageReceiver mPushMessageReceiver = new PushMessageReceiver();
	private ApplicationBindSuccessReceiver mApplicationBindSuccessReceiver = new ApplicationBindSuccessReceiver();
	
	
	@Override
	public void onReceive(Context context, Intent intent) {
		LogTool.d("ApplicationSideReceiver", "onReceive: "+intent.getAction());
		  // Action strings must exactly match those set by the senders, such as the click intent
		  // built in PushMessageReceiver.
		  switch (intent.getAction()) {
			case "com.jallenia.pushservice.sdk.event.ON_PUSH_MESSAGE_CLICK_CALLBACK":
				mPushMessageClickReceiver.onReceive(context, intent);
				break;
			case "com.jallenia.pushservice.sdk.event.RECEIVE_PUSH_MESSAGE":
				mPushMessageReceiver.onReceive(context, intent);
				break;
			case "com.jallenia.pushservice.sdk.event.BIND_APPLICATION_SUCCESS":
				mApplicationBindSuccessReceiver.onReceive(context, intent);
				break;
			default:
				break;
		}
	}

}
