/*
 * Picks the package name to use as push service host. A test-mode flag in multi-process shared
 * preferences returns the calling app itself. Otherwise, if any receiver answers the invoke
 * action, the shared static sniffer installs the client, sniffs, and after a one-second blocking
 * sleep its package name is returned. When no receiver answers, the calling app's own package is
 * returned.
 */
package com.jallenia.pushservice.sdk.shared;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.SystemClock;

import com.jallenia.pushservice.sdk.global.PackageSniffer;
import com.jallenia.pushservice.sdk.misc.LogTool;

import java.util.List;

public class ServiceAppSelector {
	private static PackageSniffer sClientSniffer = new PackageSniffer();

	public static String select(Context context, String pkgName) {
		final Intent intent = new Intent("com.jallenia.pushservice.sdk.action.INVOKE_PUSH_SERVICE");
		// This flag lets the query match receivers in packages that are in the stopped state.
		intent.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);

		SharedPreferences store = context.getSharedPreferences(
				"JALLENIA_PUSH_STORAGE", Context.MODE_MULTI_PROCESS);
		if (store.getBoolean("KEY_FLAG_OUT_TEST", false)) {
			LogTool.i("ServiceAppSelector, return current app as service in test mode");
			return context.getPackageName();
		}

		List<ResolveInfo> inters = null;
		PackageManager pm = context.getPackageManager();
		if (pm != null) {
			inters = pm.queryBroadcastReceivers(intent, 0);
		}

		

		if (inters != null && inters.size() >= 1) {
			LogTool.e("WX_PACKAGE send broadcast " + context.getPackageName());
			sClientSniffer.installClient(context);
			sClientSniffer.sniff(context);
			// Blocks the calling thread for one second before reading the sniffer's result.
			SystemClock.sleep(1000L);
			String getPkgName = sClientSniffer.getPackageName();
			LogTool.i("ServiceAppSelector, getPkgName: " + getPkgName);
			return getPkgName;
		} else {
			LogTool.e("Basic push components are missing. Have you declared them in AndroidManifest.xml?");
			return context.getPackageName();
		}
	}
}
