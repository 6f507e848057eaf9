/*
 * Keeps key-value data in one named SharedPreferences file opened in multi-process private mode.
 * Every write is committed synchronously, and reads return strings or longs with fixed fallbacks.
 */
package com.zallarix.statisticscollectorlib.storage;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;

/**
 * @Description: 本地数据缓存
 */
public class SpStore {
    private SharedPreferences prefs = null;

    public SpStore(Context context, String spName){
        prefs = context.getSharedPreferences(spName,
                Context.MODE_MULTI_PROCESS | Context.MODE_PRIVATE);
    }

    @SuppressLint("ApplySharedPref")
    public void putString(String key, String value){
        // A null value is dropped, so the key keeps whatever it held before rather than being
        // cleared.
        if(value == null){
            return;
        }
        prefs.edit().putString(key, value).commit();
    }

    @SuppressLint("ApplySharedPref")
    public void putLong(String key, long value){
        prefs.edit().putLong(key, value).commit();
    }

    public String getString(String key, String defaultValue){
        return prefs.getString(key, defaultValue);
    }

    public long getLong(String key){
        // A missing key reads as -1, so callers cannot tell an absent entry from a stored -1.
        return prefs.getLong(key, -1);
    }

}
