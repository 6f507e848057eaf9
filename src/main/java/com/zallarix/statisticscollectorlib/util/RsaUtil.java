/*
 * Loads an RSA public key from PEM or bare Base64 text, and encrypts data of any length with it by
 * splitting it into blocks. loadPublicKey strips the PEM markers through extractKeyBody, decodes
 * the Base64 body and builds an X.509 key; each failure is logged and gives null. encrypt uses
 * PKCS#1 v1.5 padding and runs one doFinal per chunk. The fixed-size cipher blocks are written
 * back to back into one array.
 */
package com.zallarix.statisticscollectorlib.util;

import android.annotation.SuppressLint;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;

import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

public class RsaUtil {
    public static RSAPublicKey loadPublicKey(String publicKeyStr) {
        publicKeyStr = extractKeyBody(publicKeyStr);

        try {
            byte[] buffer = Base64Decoder.decode(publicKeyStr);
            Log.d("loadPublicKey", "buffer : " + new String(buffer));
            KeyFactory keyFactory = KeyFactory.getInstance("RSA");
            X509EncodedKeySpec keySpec = new X509EncodedKeySpec(buffer);
            return (RSAPublicKey) keyFactory.generatePublic(keySpec);
        } catch (NoSuchAlgorithmException e) {
            Log.e("loadPublicKey", "无此算法");
        } catch (InvalidKeySpecException e) {
            Log.e("loadPublicKey", "公钥非法");
        } catch (NullPointerException e) {
            Log.e("loadPublicKey", "公钥数据为空");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Returns the trimmed text between header and footer, and null or empty input gives null. A
     * missing header starts at 0; a missing footer, or one before the header's end, runs to the
     * end of the string. Example: header, newline, "ABC", newline, footer gives "ABC".
     */
    private static String extractKeyBody(String source) {
        if (TextUtils.isEmpty(source)) {
            return null;
        }

        String head = "-----BEGIN PUBLIC KEY-----";
        String tail = "-----END PUBLIC KEY-----";

        int start = source.indexOf(head);
        start = start < 0 ? 0 : start + head.length();
        int end = source.indexOf(tail);
        if (end < start) {
            end = source.length();
        }
        return source.substring(start, end).trim();
    }

    /**
     * 公钥加密
     *
     * @param publicKey 公钥
     * @param bytes     待加密的字节数组
     * @return 加密后的字节数组
     * @throws Exception 加密过程中的异常信息
     */
    @SuppressLint("GetInstance")
    @NonNull
    public static byte[] encrypt(@NonNull RSAPublicKey publicKey, @NonNull byte[] bytes) throws Exception {
        final String RSA_ALGORITHM = "RSA/ECB/PKCS1PADDING";
        //使用默认RSA
        Cipher cipher = Cipher.getInstance(RSA_ALGORITHM);
        cipher.init(Cipher.ENCRYPT_MODE, publicKey);
        // Each output block is the modulus size in bytes, for example 256 for a 2048-bit key.
        int length = publicKey.getModulus().bitLength() / 8;
        //最大加密字节数，超出最大字节数需要分组加密
        int maxLength = length - 11;
        int bytesLength = bytes.length;

        Log.d("RsaUtils encrypt", "bytesLength : " + bytesLength);
        // Example: 600 input bytes with maxLength 245 give 2 full chunks and a 110-byte remainder,
        // so 3 blocks and a 768-byte output. Empty input gives zero blocks and an empty array.
        int encryptedBlockCountWithoutFinalUnfullPart = bytesLength / maxLength;
        int rem = bytesLength % maxLength;
        int fullParts = encryptedBlockCountWithoutFinalUnfullPart;

        if (rem > 0) {
            fullParts++;
        }

        byte[] out = new byte[fullParts * length];
        int outOff = 0;

        for (int i = 0; i < encryptedBlockCountWithoutFinalUnfullPart; i++) {
            // doFinal resets the cipher for the next chunk and returns the bytes written,
            // advancing outOff by one block.
            outOff += cipher.doFinal(bytes, i * maxLength, maxLength, out, outOff);
        }
        if (rem > 0) {
            cipher.doFinal(bytes, encryptedBlockCountWithoutFinalUnfullPart * maxLength, rem, out, outOff);
        }

        return out;

    }


}
