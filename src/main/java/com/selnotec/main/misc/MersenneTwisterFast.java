package com.selnotec.main.misc;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * The fingerprints of chat messages: a digest of the bytes a message is made of, as hex text.
 */
public class MersenneTwisterFast {

    /** The MD5 digest of the data as 32 lower-case hex digits. */
    public static String makeDataFingerprinter(byte[] data) {
        try {
            return HexCodec.bytesToHex(MessageDigest.getInstance("MD5").digest(data));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
