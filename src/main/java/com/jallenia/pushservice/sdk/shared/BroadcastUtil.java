/*
 * Delivers push SDK intents either as ordinary broadcasts or repackaged as explicit service
 * starts. Requests go to RequestService inside the calling app's own package. Responses go to
 * ResponseService inside the package named on the broadcast intent, and fall back to the plain
 * broadcast when that service is missing, not exported or cannot be started. Only extras are
 * copied onto the new intent, so the original action travels as the BROADCAST_ACTION extra.
 */
package com.jallenia.pushservice.sdk.shared;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;

import com.jallenia.pushservice.sdk.ResponseService;
import com.jallenia.pushservice.sdk.global.RequestService;
import com.jallenia.pushservice.sdk.misc.LogTool;

public class BroadcastUtil {
	public static void sendBroadcast(final Context context,
			final Intent broadcastIntent) {
		try {
			context.sendBroadcast(broadcastIntent);
		} catch (Exception e) {
			// Failures are only logged, so callers get no signal that nothing was sent.
			LogTool.e("BroadcastUtil, fail to send broadcast, e: "
					+ e.getMessage());
		}
	}

	public static void sendBroadcastRequestAsService(final Context context,
			final Intent broadcastIntent) {
		final Intent serviceIntent = new Intent();
		serviceIntent.setClass(context, RequestService.class);
		serviceIntent.setPackage(context.getPackageName());
		serviceIntent.putExtras(broadcastIntent.getExtras());
		// setFlags replaces every flag on the new intent rather than adding to them.
		serviceIntent.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
		serviceIntent.putExtra(IntentParams.BROADCAST_ACTION, broadcastIntent.getAction());	
		try {
			context.startService(serviceIntent);
		} catch (Exception ex) {
			LogTool.e("Cannot start push service.", ex.getMessage());
		}
	}
	
	public static void sendBroadcastResponseAsService(final Context context, final Intent broadcastIntent) {
		final Intent serviceIntent = new Intent();
		// broadcastIntent must carry a package name, because that package decides which app's
		// ResponseService receives the response.
		ComponentName comp = new ComponentName(broadcastIntent.getPackage(),
				ResponseService.class.getName());
		serviceIntent.setComponent(comp);
		serviceIntent.putExtras(broadcastIntent.getExtras());
		serviceIntent.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
		serviceIntent.putExtra(IntentParams.BROADCAST_ACTION, broadcastIntent.getAction());
		PackageManager packageManager = context.getPackageManager();
		
		try {

			ServiceInfo serviceInfo = packageManager.getServiceInfo(
					serviceIntent.getComponent(), 0);
			
			if (!serviceInfo.exported) {
				LogTool.e("ResponseService is not exported and cannot be called. Now will fallback to broadcast approach.");
				// Throwing here routes the non-exported case into the same broadcast fallback as a
				// missing service.
				throw new PackageManager.NameNotFoundException("ResponseService is not exported.");
			}
			
			LogTool.i("startService");
			context.startService(serviceIntent);
			
		} catch (PackageManager.NameNotFoundException e) {
			// Service not usable: fall back to a plain broadcast
			LogTool.e("NameNotFoundException:" + e.getMessage());
			sendBroadcast(context, broadcastIntent);
			return;
		} catch (IllegalStateException ex) {
			// startService can throw this, for example when the platform refuses to start a
			// service from the background; other exceptions are not caught and reach the caller.
			LogTool.e("IllegalStateException:" + ex.getMessage());
			sendBroadcast(context, broadcastIntent);
			return;
		}
	
	}
}
