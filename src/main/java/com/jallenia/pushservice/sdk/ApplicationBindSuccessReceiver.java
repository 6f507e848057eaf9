/*
 * Handles the bind-success broadcast. It reads the bound application info and marks its device id
 * when the shared mixed-handler flag is set. When a requesting package name is supplied, it wraps
 * the info with that name, then passes the result to JalleniaPushProxy.
 */
package com.jallenia.pushservice.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.jallenia.pushservice.sdk.misc.LogTool;
import com.jallenia.pushservice.sdk.shared.data.BoundApplicationInfo;
import com.jallenia.pushservice.sdk.shared.data.ExtendedBoundApplicationInfo;

/**
 * 注册成功广播接收器
 */
class ApplicationBindSuccessReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		BoundApplicationInfo boundedApplicationInfo = (BoundApplicationInfo) intent
				.getSerializableExtra("BOUNDED_APPLICATION_INFO");
		String fromApplicationPackageName = intent.getStringExtra("BOUNDED_APPLICATION_PACKAGE_NAME");
		// 为eventHandlerMix添加的SUFFIX
		SharedPreferences sf = context.getSharedPreferences("JALLENIA_PUSH_STORAGE", Context.MODE_MULTI_PROCESS);
		boolean eventHandlerMix = sf.getBoolean("KEY_EVENT_HANDLER_MIX", false);
		// The suffix is added to the object freshly deserialized from this broadcast, so a device
		// id "abc" becomes "abc_0" once per delivery. With the flag off it stays "abc".
		boundedApplicationInfo.deviceId = boundedApplicationInfo.deviceId+ (eventHandlerMix ?"_0":"");
		LogTool.d("SUFFIX","getRegisteredDeviceInfo: set WX suffix _0 " + eventHandlerMix+" id:"+boundedApplicationInfo.deviceId);
		//对申请了推送授权的包返回ExtendedBoundApplicationInfo对象
		if(!TextUtils.isEmpty(fromApplicationPackageName)){
			ExtendedBoundApplicationInfo extendedBoundedApplicationInfo = new ExtendedBoundApplicationInfo(
					boundedApplicationInfo);
			extendedBoundedApplicationInfo.from = fromApplicationPackageName;
			boundedApplicationInfo = extendedBoundedApplicationInfo;
		}
	
		JalleniaPushProxy.onBindApplicationSuccess(boundedApplicationInfo, context);
	}

}
