/*
 * Reads the app's version name, compares dotted version strings part by part, and packs a version
 * into one long with three digits per part.
 */
package com.selnotec.main.misc;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.yun.qiao.iminc.R;

import java.text.DecimalFormat;

public class VersionUtil {
	private static String cachedVersionName = "";
	private static DecimalFormat decimalFormat;

	public static Long getVersionNumber(Context context) {
		return parseVersionNumber(getVersionName(context));
	}

	public static String getVersionName(Context context) {
		// The name is cached after the first successful read. A failure returns the localized
		// error text without caching it, so the next call tries again.
		if (!TextUtils.isEmpty(cachedVersionName)) {
			return cachedVersionName;
		}
		try {
			cachedVersionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
			return cachedVersionName;
		} catch (Exception e) {
			e.printStackTrace();
			return context.getResources().getString(R.string.get_version_code_fail);
		}
	}

	public static int compareVersion(String version1, String version2) {
		// Integer.MIN_VALUE marks unusable input: an empty string, a string of nothing but dots,
		// or a part that is not a number.
		if (TextUtils.isEmpty(version1) || TextUtils.isEmpty(version2)) {
			return Integer.MIN_VALUE;
		}
		if (version1.equals(version2)) {
			return 0;
		}
		String[] versions1 = version1.split("\\.");
		String[] versions2 = version2.split("\\.");
		if (versions1.length == 0 || versions2.length == 0) {
			return Integer.MIN_VALUE;
		}
		try {
			int count = Math.min(versions1.length, versions2.length);
			for (int i = 0; i < count; ++i) {
				long version1Index = Long.valueOf(versions1[i]);
				long version2Index = Long.valueOf(versions2[i]);
				if (version1Index > version2Index) {
					return 1;
				} else if (version1Index < version2Index) {
					return -1;
				}
			}
			// When the shared leading parts are equal, length decides: "1.2" against "1.2.0" gives
			// -1. "1.10" against "1.9" gives 1 earlier, in the loop.
			return versions1.length > versions2.length ? 1 : -1;
		} catch (Exception e) {
			return Integer.MIN_VALUE;
		}
	}

	public static long parseVersionNumber(String version) {
		long testVersionNumber = 4;
		if (TextUtils.isEmpty(version)) {
			return 0;
		}
		try {
			String[] versions = version.split("\\.");
			// At most four parts are used, and missing ones become "000". Example: "2.5.13" gives
			// 002, 005, 013 and 000, so 2005013000. A non-numeric part yields 0.
			String[] suffix = new String[(int) testVersionNumber];
			for (int i = 0; i < versions.length && i < suffix.length; ++i) {
				if (decimalFormat == null) {
					decimalFormat = new DecimalFormat("000");
				}
				suffix[i] = decimalFormat.format(Long.parseLong(versions[i]));
			}
			for (int i = versions.length; i < suffix.length; ++i) {
				suffix[i] = "000";
			}
			Long versionNumber = Long.valueOf(suffix[0] + suffix[1] + suffix[2] + suffix[3]);
			return versionNumber;
		} catch (Exception e) {
			return 0;
		}
	}

	public static int getSdkVersion() {
		return android.os.Build.VERSION.SDK_INT;
	}
}
