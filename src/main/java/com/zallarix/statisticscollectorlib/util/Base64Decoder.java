package com.zallarix.statisticscollectorlib.util;

import android.util.Base64;

public class Base64Decoder {
    /** Line breaks inside the text, as in a PEM key, are skipped. */
    public static byte[] decode(String text) {
        return Base64.decode(text, Base64.DEFAULT);
    }
}
