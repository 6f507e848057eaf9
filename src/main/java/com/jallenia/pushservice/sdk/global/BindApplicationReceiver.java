/*
 * Receives bind requests that carry a package name and passes them to the service's device
 * manager. Empty names are ignored, and in debug mode only the service's own package may bind.
 */
package com.jallenia.pushservice.sdk.global;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.jallenia.pushservice.sdk.misc.LogTool;

public class BindApplicationReceiver extends BroadcastReceiver {
	JalleniaPushService service;

	public BindApplicationReceiver(JalleniaPushService service) {
		super();
		this.service = service;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String pckName = intent.getStringExtra("BIND_APPLICATION_PACKAGE_NAME");
		if (TextUtils.isEmpty(pckName)) {
			return;
		}
		// check is debug
		if (PushSettings.DEBUG && !pckName.equals(service.getPackageName())) {
			LogTool.w("bind app fail since current service is in debug mode, cur: " + service.getPackageName()
					+ ", target: " + pckName);
			return;
		}
		service.mGlobalDeviceManager.bindApplication(pckName);
	}
}
