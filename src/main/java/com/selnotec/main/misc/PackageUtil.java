/*
 * Checks whether a package is installed by asking PackageManager for its info; a
 * NameNotFoundException from that lookup counts as not installed.
 */
package com.selnotec.main.misc;

import android.content.Context;
import android.content.pm.PackageManager;

public class PackageUtil {
	/*
	 * 判断手机中是否已安装指定的 APP
	 */
	public static boolean isPackageInstalled(Context context, String packageName) {
		PackageManager packageManager = context.getPackageManager();
		// 获取指定程序的包信息
		try {
			packageManager.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
		return true;
	}
}
