package com.huawei.agconnect.a;

import android.content.Context;

/**
 * Stand-in for the AppGallery Connect config reader (not served), under its callers' obfuscated
 * name: a(context) then a(key) gives a value of the app's agconnect config, which this build has
 * none of.
 */
public class a_2 {
    private a_2() {
    }

    public static a_2 a(Context context) {
        return new a_2();
    }

    public String a(String key) {
        return null;
    }
}
