package com.zallarix.record.mp4.iso;

import java.nio.charset.StandardCharsets;

/**
 * UTF-8 length and bytes of a box string field; a null string is empty.
 */
public final class Utf8 {

    private Utf8() {
    }

    public static byte[] toUtf8Bytes(String s) {
        return s == null ? new byte[0] : s.getBytes(StandardCharsets.UTF_8);
    }

    public static int utf8Length(String s) {
        return toUtf8Bytes(s).length;
    }
}
