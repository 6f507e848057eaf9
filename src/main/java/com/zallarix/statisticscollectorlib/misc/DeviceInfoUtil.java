/*
 * Reads app metadata for statistics: the version name from the package manager, a channel name
 * encoded in an APK entry name, and the screen size in pixels. The channel lookup opens the
 * installed APK as a zip and takes the first entry whose name starts with META-INF/ followed by
 * channelTag.
 */
package com.zallarix.statisticscollectorlib.misc;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import java.io.IOException;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class DeviceInfoUtil {
    /**
     * Public and mutable, so callers can change the entry prefix before calling getChannelName.
     */
    public static String channelTag = "dychannel";

    /**
     * 返回版本名称
     */
    public static String getVersionName(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return info.versionName;
        } catch (Exception e) {
            // Any failure, including a missing package, gives null instead of throwing.
            return null;
        }
    }

    /**
     * 返回渠道号
     */
    public static String getChannelName(Context context) {
        String channelName = "";
        String defaultChannel = String.valueOf(1000);
        ZipFile zipFile = null;
        try {
            String appInfoPath = context.getApplicationInfo().sourceDir;
            String channePrefix = "META-INF/" + channelTag;
            zipFile = new ZipFile(appInfoPath);
            Enumeration<?> entries = zipFile.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = ((ZipEntry) entries.nextElement());
                String entryName = entry.getName();
                if (entryName.startsWith(channePrefix)) {
                    channelName = entryName;
                    break;
                }
            }
        } catch (IOException | OutOfMemoryError e) {
            e.printStackTrace();
        } finally {
            if (zipFile != null) {
                try {
                    zipFile.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // The channel is everything after the first underscore: entry META-INF/dychannel_abc_1
        // splits into three parts and gives abc_1. With no matching entry, or a match without an
        // underscore, the split has one part and 1000 is returned.
        String[] split = channelName.split("_");
        if (split.length >= 2) {
            return channelName.substring(split[0].length() + 1);
        } else {
            return defaultChannel;
        }
    }

    //屏幕分辨率
    public static String getScreenResolution(Context context) {
        DisplayMetrics dm = new DisplayMetrics();
        WindowManager windowM = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        windowM.getDefaultDisplay().getMetrics(dm);
        // Width comes first, e.g. 1080x1920.
        return dm.widthPixels + "x" + dm.heightPixels;
    }
}
