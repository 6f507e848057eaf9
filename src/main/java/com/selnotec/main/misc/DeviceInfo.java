/*
 * Exposes the OS release string and a per-install id. The id is created once, hashed with
 * HashUtil.md5Short and kept under "uuid" in the private "sysCacheMap" preferences.
 */
package com.selnotec.main.misc;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import java.util.UUID;

public class DeviceInfo {
    public static String getOsVersion(){
        return Build.VERSION.RELEASE;
    }

    public static String getUuid(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("sysCacheMap", Context.MODE_PRIVATE);
        String uuid = "";
        if (sharedPreferences != null){
            uuid = sharedPreferences.getString("uuid", "");
        }
        // An empty stored value is what triggers creating a new id, and empty is also the default
        // when the key is absent.
        if ("".equals(uuid)){
            uuid = UUID.randomUUID().toString();
            // return the same hashed value that is stored, so later calls match
            uuid = HashUtil.md5Short(uuid);
            sharedPreferences.edit().putString("uuid", uuid).commit();
        }
        return uuid;
    }
}
