package com.zallarix.statisticscollectorlib.util;

import android.util.Base64;

public class Base64Encoder {
    public static String encode(byte[] data) {
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }
}
