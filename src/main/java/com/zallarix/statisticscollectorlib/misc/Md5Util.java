/*
 * Computes MD5 digests and renders them as lowercase hexadecimal. md5Hex encodes the string as
 * UTF-8, digests it with md5Bytes and passes the bytes to toHex, returning null if either step
 * fails.
 */
package com.zallarix.statisticscollectorlib.misc;

import com.zallarix.statisticscollectorlib.util.Logger2;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Md5Util {
    public static byte[] md5Bytes(byte[] data) {
        byte[] bytes = null;

        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            bytes = md.digest(data);
        } catch (NoSuchAlgorithmException e) {
            Logger2.error("SCMD5 md5 byte : " + e.toString());
        }

        // Null when the runtime has no MD5 provider; md5Hex turns that into a null string.
        return bytes;

    }

    public static String md5Hex(String s) {

        byte[] bytes = null;

        try {
            bytes = md5Bytes(s.getBytes("UTF-8"));
        } catch (UnsupportedEncodingException e) {
            Logger2.error("SCMD5 md5 String : " + e.toString());
        }

        if (bytes == null) {
            return null;
        }

        return toHex(bytes);
    }

    public static String toHex(byte[] bytes) {
        StringBuilder hash = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {

            // Masking maps the signed byte to 0..255, and values below 0x10 get a leading zero so
            // each byte is exactly two characters. For example, 0x0a becomes 0a, and a 16-byte
            // digest gives 32 characters.
            int i = 0xFF & b;
            if (i < 0x10) {
                hash.append("0");
            }

            hash.append(Integer.toHexString(i));
        }
        return hash.toString();
    }
}
