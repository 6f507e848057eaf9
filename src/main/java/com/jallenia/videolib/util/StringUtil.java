/*
 * Holds a shared 24-hour time format and an emptiness test that also counts the text "null", in
 * any case, as empty.
 */
package com.jallenia.videolib.util;

import java.text.SimpleDateFormat;

public class StringUtil {

    public static final SimpleDateFormat TIME_FORMAT = new SimpleDateFormat("HH:mm");

    public static boolean isEmpty(String pStr) {
        return pStr == null || pStr.length() == 0 || pStr.equalsIgnoreCase("null");
    }

}
