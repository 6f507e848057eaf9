/*
 * Handles a notification click. It takes the push message out of the broadcast extras and passes
 * the remaining extras and the message to the app's handler through JalleniaPushProxy. It then
 * announces the click with a PUSH_MESSAGE_CLICKED broadcast.
 */
package com.jallenia.pushservice.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.jallenia.pushservice.sdk.shared.BroadcastUtil;
import com.jallenia.pushservice.sdk.shared.data.PushMessage;

/**
 * 推送消息，点击推送消息后接收的广播
 */

class PushMessageClickReceiver extends BroadcastReceiver{

	@Override
	public void onReceive(Context context, Intent intent) {
		Bundle bundle = intent.getExtras();
		PushMessage pushMessage = (PushMessage)bundle.getSerializable("APP_PUSH_MESSAGE");
		// Removing the message first leaves only the custom extras copied from intentExtras in the
		// bundle handed on.
		bundle.remove("APP_PUSH_MESSAGE");
		
		JalleniaPushProxy.onClickCommonMessageEvent(bundle, pushMessage,context);
		
		Intent intentOfApplication = new Intent();
		intentOfApplication
				.setAction("com.jallenia.pushservice.sdk.event.PUSH_MESSAGE_CLICKED");
		intentOfApplication
				.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
		BroadcastUtil.sendBroadcast(context, intentOfApplication);

	}	
}
