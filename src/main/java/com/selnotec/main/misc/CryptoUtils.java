package com.selnotec.main.misc;

import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.spec.PKCS8EncodedKeySpec;

import javax.crypto.Cipher;

/**
 * RSA decryption of the server's answers made with the public half of a pair from RsaKeyUtils
 * (the message key of GetMsgKeyTask): the private half is its Base64 PKCS#8 text, the data Base64
 * text of RSA/ECB/PKCS1 blocks (128 bytes each for the 1024-bit keys).
 */
public class CryptoUtils {
    private static final int BLOCK = 128;

    /** The key bytes of a Base64 key text (as RsaKeyUtils writes them). */
    public static byte[] toKeyBytes(String keyText) {
        return Base64.decode(keyText, Base64.DEFAULT);
    }

    /** Decrypts Base64 data with a PKCS#8 private key, block by block. */
    public static byte[] decrypt(String base64Data, byte[] privateKey) throws Exception {
        byte[] data = Base64.decode(base64Data, Base64.DEFAULT);
        PrivateKey key = KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(privateKey));
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.DECRYPT_MODE, key);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int offset = 0; offset < data.length; offset += BLOCK) {
            out.write(cipher.doFinal(data, offset, Math.min(BLOCK, data.length - offset)));
        }
        return out.toByteArray();
    }
}
