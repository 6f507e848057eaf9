package com.huawei.agconnect.config;

import android.content.Context;

/**
 * Stand-in for the AppGallery Connect config reader (not served): fromContext(context) then
 * getString(key) gives a value of the app's agconnect config, which this build has none of.
 */
public class AGConnectServicesConfig {
    private AGConnectServicesConfig() {
    }

    public static AGConnectServicesConfig fromContext(Context context) {
        return new AGConnectServicesConfig();
    }

    public String getString(String key) {
        return null;
    }
}
