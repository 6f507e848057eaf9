/*
 * Stand-in for the video library's reply cipher (com.zallarix.video.jni.Libcryptor; the native
 * library is not served): the media system's replies pass as plain UTF-8 text.
 */
package com.zallarix.video.jni;

import java.nio.charset.StandardCharsets;

public final class Libcryptor {
    private Libcryptor() {
    }

    public static String Decrypt(String key, byte[] data) {
        return data == null ? null : new String(data, StandardCharsets.UTF_8);
    }
}
