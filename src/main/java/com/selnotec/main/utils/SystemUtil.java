package com.selnotec.main.utils;

import android.os.Build;

/**
 * The device's maker, model and system version.
 */
public class SystemUtil {

    /** True when the device is made by the named maker (case ignored). */
    public static boolean isManufacturer(String manufacturer) {
        return manufacturer != null && manufacturer.equalsIgnoreCase(Build.MANUFACTURER);
    }

    public static String getDeviceModel() {
        return Build.MODEL;
    }

    public static String getOsVersion() {
        return Build.VERSION.RELEASE;
    }
}
