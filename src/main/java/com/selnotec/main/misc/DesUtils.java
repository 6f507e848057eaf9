/*
 * Decrypts Base64 strings with DES, and encrypts to or decrypts from upper-case hex strings.
 * decryptDesCbcString is the Base64 entry point: it decodes the text, turns the password into the
 * key, and picks ECB when no salt is given or CBC with the salt as the IV; every failure on that
 * path ends in null rather than an exception. The hex pair uses the cipher's default mode and
 * padding for "DES" and the platform default charset on both sides, so text encrypted by one
 * decrypts with the other only under the same key and charset.
 */
package com.selnotec.main.misc;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.spec.InvalidKeySpecException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

import org.apache.commons.net.util.Base64;

public class DesUtils {

    private static byte[] decryptDesEcb(byte[] data, byte[] keyBytes) {
        try {
            SecureRandom sr = new SecureRandom();
            // DESKeySpec reads the first 8 key bytes and throws when fewer are given; that
            // exception is caught below and the method returns null.
            DESKeySpec dks = new DESKeySpec(keyBytes);
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
            SecretKey key = keyFactory.generateSecret(dks);
            Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, key, sr);
            return cipher.doFinal(data);
        } catch (Exception e) {
            System.err.println("DES算法，解密出错。");
            e.printStackTrace();
        }
        return null;
    }

    private static byte[] decryptDesCbc(byte[] data, byte[] keyBytes, byte[] ivBytes) {
        DESKeySpec dks;
        try {
            dks = new DESKeySpec(keyBytes);

            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
            SecretKey key = keyFactory.generateSecret(dks);
            // DES in CBC mode needs an 8-byte IV; another length makes init throw, which also ends
            // in null.
            IvParameterSpec iv = new IvParameterSpec(ivBytes);
            Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, key, iv);
            return cipher.doFinal(data);
        } catch (Exception e) {
            System.err.println("DES算法，解密出错。");
            e.printStackTrace();
        }
        return null;
    }

    public static String decryptDesCbcString(String bs, String password,
                                             String salt) {
        try {
            // bs holds Base64 text, so its UTF-8 bytes are what the decoder reads.
            byte[] data = bs.getBytes("utf-8");
            byte[] b = DesUtils.decryptBase64DesBytes(data, password, salt);
            if (b != null) {
                return new String(b, "utf-8");
            }
            return null;
        } catch (Exception e) {
            return null;
        }
    }

    private static byte[] decryptBase64DesBytes(byte[] bs, String password,
                                                String salt) {
        try {
            byte[] b = Base64.decodeBase64(bs);
            byte[] keyBytes = password.getBytes("utf-8");
            // A null salt selects ECB below; any non-null salt, even an empty one, selects CBC
            // with its bytes as the IV.
            byte[] ivBytes = salt == null ? null : salt.getBytes("utf-8");
            b = ivBytes == null ? DesUtils.decryptDesEcb(b, keyBytes)
                    : DesUtils.decryptDesCbc(b, keyBytes, ivBytes);
            return b;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static String encryptDesToHex(String source, String key)
            throws InvalidKeySpecException, InvalidKeyException,
            NoSuchPaddingException, IllegalBlockSizeException,
            BadPaddingException {
        StringBuffer sb = new StringBuffer();
        String value = null;
        // key.getBytes() uses the platform default charset, and only the first 8 of those bytes
        // form the key.
        DESKeySpec desKey = new DESKeySpec(key.getBytes());

        /*
         * Create a new SecretKeyFactory object * for "DES" algorithm.
         */
        SecretKeyFactory keyFactory = null;
        Cipher c = null;
        try {
            keyFactory = SecretKeyFactory.getInstance("DES");
            c = Cipher.getInstance("DES");
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }

        /* Generate a secret key object */
        SecretKey secretKey = keyFactory.generateSecret(desKey);
        c.init(Cipher.ENCRYPT_MODE, secretKey);
        /* Perform the actual encryption */
        byte[] data = c.doFinal(source.getBytes());
        /*
         * Convert the encrypted bytes to a hexadecimal string.
         */
        for (int i = 0; i < data.length; i++) {
            // Masking with 0xFF turns a negative byte into 0-255 so the hex never carries a sign:
            // byte -1 becomes "ff" and byte 10 becomes "a", padded below to "0a".
            String toHex = Integer.toHexString(data[i] & 0xFF);
            if (toHex.length() == 1) {
                sb.append("0").append(toHex);
            } else {
                sb.append(toHex);
            }
        }
        value = sb.toString();
        return value.toUpperCase();
    }

    public static String decryptDesFromHex(String hex, String key)
            throws InvalidKeyException, InvalidKeySpecException,
            NoSuchPaddingException, IllegalBlockSizeException,
            BadPaddingException {

        DESKeySpec desKey = new DESKeySpec(key.getBytes());

        /*
         * Create a new SecretKeyFactory object * for "DES" algorithm.
         */
        SecretKeyFactory keyFactory = null;
        Cipher c = null;
        try {
            keyFactory = SecretKeyFactory.getInstance("DES");
            c = Cipher.getInstance("DES");
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }

        /* Generate a secret key object */
        SecretKey secretKey = keyFactory.generateSecret(desKey);

        // The radix used when encoding binary data as character s[];
        final int RADIX = 16;
        c.init(Cipher.DECRYPT_MODE, secretKey);

        // Convert the character s[] to bytes
        byte[] src = new byte[hex.length() / 2]; // And create a [] to hold
        // the binary data

        // And convert each individual character
        for (int i = 0, len = hex.length(); i < len; i += 2) {
            // hex must have even length; an odd length makes the last substring run past the end
            // and throw StringIndexOutOfBoundsException. Each pair such as "0A" or "0a" parses to
            // one byte, since radix 16 accepts either case.
            src[i / 2] = (byte) Integer.parseInt(
                    hex.substring(i, i + 2), RADIX);
        }

        // Perform the actual decryption
        byte[] data = c.doFinal(src);

        // Decoded with the platform default charset, matching the source.getBytes() used when
        // encrypting.
        return new String(data);
    }
}
