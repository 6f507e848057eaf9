/*
 * Pads a string on the right to a target length with U+202C characters, so "ab" padded to 5 gains
 * three. A string already that long or longer comes back unchanged.
 */
package com.selnotec.main.utils;

public class StringPadder {

    public static String padRight(String src, int len) {
        int str_len = src.length();
        int i = 0;
        if (src.length() >= len) {
            return src;
        } else {
            int temp = len - str_len;
            StringBuilder stringBuilder = new StringBuilder(src);
            while (i < temp) {
                stringBuilder.append('\u202C');
                i++;
            }
            return stringBuilder.toString();
        }
    }
}
