/*
 * Makes random keys as hexadecimal text and AES-CBC encrypts bytes into Base64 text.
 * generateRandomKey turns 16 random bytes into 32 uppercase hex characters, whose UTF-8 form is 32
 * bytes long, a valid AES key length.
 */
package com.zallarix.statisticscollectorlib.util;

import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class CryptoUtil {

    /**
     * 产生随机密钥
     */
    public static String generateRandomKey() {
        try {
            SecureRandom rand = SecureRandom.getInstance("SHA1PRNG");
            byte[] keyArray = new byte[16];
            rand.nextBytes(keyArray);
            String randKey = toHex(keyArray);
            return randKey;
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Null comes back if the SHA1PRNG algorithm is unavailable or any other exception is
        // thrown.
        return null;
    }

    /**
     * AES加密
     */
    public static String aesEncrypt(String key, String iv, byte[] contents) {
        // On any caught failure, encrypted stays a zero-length array and its Base64 encoding is
        // returned instead of null.
        byte[] encrypted = new byte[0];
        try {
            // Key and IV strings are used as raw UTF-8 bytes, not hex-decoded. AES needs a 16-,
            // 24- or 32-byte key and a 16-byte IV, otherwise init throws and the failure path is
            // taken.
            byte[] rawKey = key.getBytes("UTF-8");
            SecretKeySpec skeySpec = new SecretKeySpec(rawKey, "AES");
            byte[] ivKey = iv.getBytes("UTF-8");
            IvParameterSpec iv_spec = new IvParameterSpec(ivKey);
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS7PADDING");
            cipher.init(Cipher.ENCRYPT_MODE, skeySpec, iv_spec);
            encrypted = cipher.doFinal(contents);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (InvalidKeyException e) {
            e.printStackTrace();
        } catch (InvalidAlgorithmParameterException e) {
            e.printStackTrace();
        } catch (NoSuchPaddingException e) {
            e.printStackTrace();
        } catch (BadPaddingException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (IllegalBlockSizeException e) {
            e.printStackTrace();
        }

        return Base64Encoder.encode(encrypted);
    }


    /**
     * Each byte becomes two uppercase hex digits, high nibble first, and null gives an empty
     * string. Example: byte -1 gives "FF" and byte 10 gives "0A".
     */
    public static String toHex(byte[] bytes) {
        if (bytes == null) {
            return "";
        } else {
            StringBuffer buf = new StringBuffer((bytes.length << 1));
            for (int i = 0; i < bytes.length; i++) {
                appendHexByte(buf, bytes[i]);
            }

            return buf.toString();
        }
    }

    private static void appendHexByte(StringBuffer buf, byte b) {
        // The 0x0F mask after the shift drops the sign bits that >> copies in from negative bytes.
        buf.append("0123456789ABCDEF".charAt((b >> 4) & 0x0F));
        buf.append("0123456789ABCDEF".charAt(b & 0x0F));
    }
}
