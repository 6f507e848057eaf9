package com.selnotec.main.misc;

import android.text.TextUtils;
import android.util.Base64;

import java.nio.charset.Charset;

/**
 * Stores text values (group names, app names, mails) as Base64 of their UTF-8 bytes, so that any
 * character survives a preference or database column; decode gives the text back.
 */
public class ByteCodec {

    private static final Charset UTF8 = Charset.forName("UTF-8");

    public static String encode(String text) {
        if (TextUtils.isEmpty(text)) {
            return "";
        }
        return Base64.encodeToString(text.getBytes(UTF8), Base64.NO_WRAP);
    }

    /** A value that is not Base64 (e.g. written before encoding) is returned as it is. */
    public static String decode(String encoded) {
        if (TextUtils.isEmpty(encoded)) {
            return "";
        }
        try {
            return new String(Base64.decode(encoded, Base64.NO_WRAP), UTF8);
        } catch (IllegalArgumentException e) {
            return encoded;
        }
    }
}
