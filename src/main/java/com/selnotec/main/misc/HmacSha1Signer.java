/*
 * Computes the raw HMAC-SHA1 bytes of the data's UTF-8 bytes, keyed by the password's UTF-8 bytes.
 * The result is not hex or Base64, and any failure propagates to the caller.
 */
package com.selnotec.main.misc;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class HmacSha1Signer {

    public static byte[] sign(String data, String password) throws Exception {

        byte[] keyBytes = password.getBytes("UTF-8");

        SecretKeySpec signingKey = new SecretKeySpec(keyBytes, "HmacSHA1");

        Mac mac = Mac.getInstance("HmacSHA1");

        mac.init(signingKey);

        return mac.doFinal(data.getBytes("UTF-8"));
    }
}
