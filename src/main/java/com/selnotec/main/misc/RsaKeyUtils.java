/*
 * Generates a 1024-bit RSA key pair into a map under the keys "RSAPublicKey" and "RSAPrivateKey",
 * and the two getters read those entries back as Base64 text of each key's encoded form. The
 * getters work only on a map built by generateKeyPairMap or one using the same keys.
 */
package com.selnotec.main.misc;

import Decoder.BASE64Encoder;

import java.security.Key;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;
import java.util.HashMap;
import java.util.Map;

public class RsaKeyUtils {
    public static String getPublicKeyString(Map<String, Object> keys) throws Exception {
        // A map without this entry gives a null key, and the getEncoded() call then throws
        // NullPointerException.
        Key key = (Key) keys.get("RSAPublicKey");
        return toEncodedString(key.getEncoded());
    }

    public static String getPrivateKeyString(Map<String, Object> keys) throws Exception {
        Key key = (Key) keys.get("RSAPrivateKey");
        return toEncodedString(key.getEncoded());
    }

    private static String toEncodedString(byte[] bytes) throws Exception {
        return new BASE64Encoder().encode(bytes);
    }

    public static Map<String, Object> generateKeyPairMap() throws Exception {
        KeyPairGenerator keyPairGen = KeyPairGenerator.getInstance("RSA");

        // 获得初始化确保密钥的长度（1024）
        keyPairGen.initialize(1024);
        KeyPair keyPair = keyPairGen.generateKeyPair();
        RSAPublicKey publicKey = (RSAPublicKey) keyPair.getPublic();
        RSAPrivateKey privateKey = (RSAPrivateKey) keyPair.getPrivate();

        Map<String, Object> keyMap = new HashMap<>(2);
        // 通过映射存储
        keyMap.put("RSAPublicKey", publicKey);
        keyMap.put("RSAPrivateKey", privateKey);

        return keyMap;
    }
}
