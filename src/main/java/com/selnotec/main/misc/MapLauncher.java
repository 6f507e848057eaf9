/*
 * Opens a location in an external map app or in a map web page. isAppInstalled scans the installed
 * packages for an exact package name and guards the two app launchers. Each of these builds an
 * intent URI from the coordinates and text and starts it, or only logs when the package is absent.
 * The web launcher makes no such check. Every launcher prints and swallows the URISyntaxException
 * from Intent.getIntent, so a malformed URI opens nothing.
 */
package com.selnotec.main.misc;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.amap.api.maps2d.model.LatLng;
import com.selnotec.main.activity.BaseActivity;

import java.net.URISyntaxException;
import java.util.List;

public class MapLauncher {

    // 检查应用程序是否已安装
    public static boolean isAppInstalled(Context context, String uri) {
        // A null or empty name returns false before the package manager is queried.
        if (TextUtils.isEmpty(uri)) {
            return false;
        }
        PackageManager pm = context.getPackageManager();
        boolean installed;
        // 获取所有已安装程序的包信息
        List<PackageInfo> pInfo = pm.getInstalledPackages(0);
        if (pInfo != null) {
            for (PackageInfo info : pInfo) {
                // The match is exact and case-sensitive: a name that is only a prefix of an
                // installed package does not count.
                if (uri.equals(info.packageName)) {
                    installed = true;
                    return installed;
                }
            }
        }
        return false;
    }

    /**
     * Returns {lat, lon} rotated and shifted by the fixed offsets. Example: (0, 0) gives z = 0 and
     * theta = 0.000003, so the result is about (0.006, 0.0065).
     */
    private static double[] convertToBd09(double lat, double lon) {
        double[] location = new double[2];
        double x = lon;
        double y = lat;
        // 52.35987755982988 = π * 3000 / 180
        double z = Math.sqrt(x * x + y * y) + 0.00002 * Math.sin(y * 52.35987755982988);
        double theta = Math.atan2(y, x) + 0.000003 * Math.cos(x * 52.35987755982988);
        location[0] = z * Math.sin(theta) + 0.006;
        location[1] = z * Math.cos(theta) + 0.0065;
        return location;
    }

    public static void openBaiduMap(BaseActivity activity, LatLng latLng, String title, String content) {
        // The coordinates are converted first. The result is ordered {lat, lon}, which matches the
        // location=lat,lon order in the URI.
        double[] result = convertToBd09(latLng.latitude, latLng.longitude);
        try {
            // The intent: scheme lets Intent.getIntent parse this string into an intent aimed at
            // the package named after package=.
            String uri = "intent://map/marker?location=" + result[0] + "," + result[1] + "&title=" + title + "&content=" + content + "&src=yourCompanyName|yourAppName#Intent;scheme=bdapp;package=com.baidu.BaiduMap;end";
            if (isAppInstalled(activity, "com.baidu.BaiduMap")) {
                activity.startActivity(Intent.getIntent(uri));
                AppLogger.logError("GasStation", "baiDu map is installed");
            } else {
                AppLogger.logError("GasStation", "baiDu map is uninstalled");
            }
        } catch (URISyntaxException e) {
            e.printStackTrace();
        }
    }

    public static void openGaodeMap(BaseActivity activity, LatLng latLng, String poiName) {
        try {
            // Unlike the launcher above, this sends latitude and longitude as given, with no
            // conversion.
            String uri = "androidamap://viewMap?poiname=" + poiName + "&lat=" + latLng.latitude + "&lon=" + latLng.longitude + "&dev=0";
            if (isAppInstalled(activity, "com.autonavi.minimap")) {
                activity.startActivity(Intent.getIntent(uri));
                AppLogger.logError("GasStation", "gaoDe map is installed");
            } else {
                AppLogger.logError("GasStation", "gaoDe map is uninstalled");
            }
        } catch (URISyntaxException e) {
            e.printStackTrace();
        }
    }

    public static void openGaodeWebMap(BaseActivity activity, double latitude, double longitude, String name) {
        try {
            StringBuilder uriBuilder = new StringBuilder();
            uriBuilder.append("http://m.amap.com/?q=");
            uriBuilder.append(latitude);
            uriBuilder.append(",");
            uriBuilder.append(longitude);
            // The name is added only when non-empty, so a null name leaves just the coordinates in
            // the query.
            if (!TextUtils.isEmpty(name)) {
                uriBuilder.append("&name=");
                uriBuilder.append(name);
            }
            // A plain http URI parses into a view intent for that URL. No install check is made
            // first.
            activity.startActivity(Intent.getIntent(uriBuilder.toString()));
            AppLogger.logError("GasStation", "web gaoDe map's web style");
        } catch (URISyntaxException e) {
            e.printStackTrace();
        }
    }
}
