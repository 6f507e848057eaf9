/*
 * Encrypts URL parameters through the native NetDiskJNI library once a key has been set. setKey
 * turns a hex key into bytes, enables encryption only for exactly 8 bytes, and hands the key to
 * the native side. encryptUrlParams joins the parameters with "|" after a fixed prefix and passes
 * the UTF-8 bytes to the native encrypt. It then base64-encodes that same array. Until a valid key
 * is set it returns an empty string. The enabled flag is static, shared by all callers.
 */
package com.selnotec.main.offlinefile;

import android.text.TextUtils;
import android.util.Base64;

import com.norraVik.jni.NetDiskJNI;
import com.selnotec.main.misc.AppLogger;

import java.io.UnsupportedEncodingException;
import java.util.Arrays;

/**
 * 测试 - 网盘地址参数加密
 *
 */
public class WpUrlEncryptor {

    private static boolean enabled = false; // 加密标识

    /**
     * 设置加密参数
     *
     * @param strKey 十六进制字符串形式的密钥，须为 8 字节
     */
    public static void setKey(String strKey) {
        // An empty key returns early and leaves any earlier key and flag unchanged.
        if (TextUtils.isEmpty(strKey)) {
            return;
        }
        byte[] keyByte = hexToBytes(strKey);
        if (keyByte == null) {
            return;
        }
        // Exactly 16 hex digits give 8 bytes and enable encryption. A key of another length
        // disables it and is not passed to the native side.
        enabled = (keyByte.length == 8);
        if (!enabled) {
            return;
        }

        AppLogger.logFatal("realTimeVoice ", "测试 WPEncryptUrlParamsUtil(setKey) :before  keyLength=" + keyByte.length);
        NetDiskJNI.setKey(keyByte);
    }

    private static byte[] hexToBytes(String strKey) {
        // Two hex digits per byte: an odd trailing digit is dropped, and a non-hex pair throws
        // NumberFormatException to the caller.
        byte[] byteKey = new byte[strKey.length() / 2];
        for (int i = 0; i < strKey.length() / 2; i++) {
            byteKey[i] = (byte) Integer.parseInt(strKey.substring(i * 2, (i + 1) * 2), 16);
        }
        return byteKey;
    }

    /**
     * 加密参数
     *
     * @param params url链接所带的参数
     * @return 加密后数据的 base64 编码
     */
    public static String encryptUrlParams(String... params) {
        if (!enabled) {
            return "";
        }

        StringBuilder jointParams = new StringBuilder();
        // E.g. params "a" and "b" join to "0|a|b"; with no params the text is just "0|".
        jointParams.append("0|");
        for (int i = 0; i < params.length; i++) {
            jointParams.append(params[i]);
            if (i != params.length - 1) {
                jointParams.append("|");
            }
        }

        byte[] dataBytes = new byte[0];
        try {
            dataBytes = jointParams.toString().getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // Empty only if UTF-8 encoding failed, since the text always holds at least the prefix.
        if (dataBytes.length == 0) {
            return "";
        }

        AppLogger.logFatal("realTimeVoice ", "测试 WPEncryptUrlParamsUtil(encryptUrlParams) : before dataLength=" + dataBytes.length);
        NetDiskJNI.encrypt(dataBytes, dataBytes.length);
        AppLogger.logFatal("realTimeVoice ", "测试 WPEncryptUrlParamsUtil(encryptUrlParams) : after dataBytes=" + Arrays.toString(dataBytes));

        // Base64.DEFAULT inserts line breaks into the encoded text.
        String encryptKey = Base64.encodeToString(dataBytes, Base64.DEFAULT);
        AppLogger.logFatal("realTimeVoice ", "测试 WPEncryptUrlParamsUtil(encryptUrlParams) : encryptKey =" + encryptKey);

        return encryptKey;
    }
}
