package com.jallenia.pushservice.sdk.misc;

/**
 * 简单的字节与字符串加解密工具
 */
public class CCCipher {

    public static final long seed = 8023;

    /**
     * 对字节数组进行加密：偶数位加一，奇数位翻转最高位
     * 
     * @param data 源数据
     * @return 目标数据
     */
    public static byte[] encry(byte[] data) {
        byte[] result = new byte[data.length];

        for (int cnt = 0; cnt < data.length; cnt++) {
            if (cnt % 2 == 0) {
                // Index 0 is even, so the first byte is incremented.
                result[cnt] = increaseByte(data[cnt]);
            } else {
                result[cnt] = flipHighBit(data[cnt]);
            }
        }
        return result;
    }

    /**
     * 对 encry 加密过的字节数组进行解密
     * 
     * @param data 源数据
     * @return 目标数据
     */
    public static byte[] decry(byte[] data) {
        byte[] result = new byte[data.length];

        for (int cnt = 0; cnt < data.length; cnt++) {
            if (cnt % 2 == 0) {
                result[cnt] = decreaseByte(data[cnt]);
            } else {
                result[cnt] = flipHighBit(data[cnt]);
            }
        }
        return result;
    }

    /**
     * 字符串的简单加密，使用的 key 并非 seed，而是与 0x07 异或。
     * 
     * @param pass 源数据，为 null 时返回空串
     * @return 目标数据
     */
    public static String encryString(String pass) {
        if (pass == null)
            return "";
        final int key = 0x07;
        StringBuffer buffer = new StringBuffer();
        for (int cnt = 0; cnt < pass.length(); cnt++) {
            // Each char is XORed with 0x07 in its low bits: 'A' (0x41) becomes 'F' (0x46). Output
            // length equals input length.
            buffer.append((char) (pass.charAt(cnt) ^ key));
        }
        return buffer.toString();
    }

    /**
     * 对 encryString 加密过的字符串进行解密。
     * 
     * @param pass 源数据
     * @return 目标数据
     */
    public static String decryString(String pass) {
        // 异或运算，解密与加密过程相同
        // 此处的 key 必须与 encryString 的 key 保持一致
        final int key = (0x07);

        StringBuffer buffer = new StringBuffer();
        for (int cnt = 0; cnt < pass.length(); cnt++) {
            buffer.append((char) (pass.charAt(cnt) ^ key));
        }
        return buffer.toString();
    }

    /**
     * @param value byte
     * @return byte 翻转最高位之后的结果
     */
    public static byte flipHighBit(byte value) {
        // Applying this twice restores the value, so the same call both encrypts and decrypts.
        return (byte) (value ^ 0x80);
    }

    /**
     * @param value byte
     * @return byte 减一之后的结果
     */
    public static byte decreaseByte(byte value) {
        return (byte) (value - 1);
    }

    /**
     * @param value byte
     * @return byte 加一之后的结果
     */
    public static byte increaseByte(byte value) {
        return (byte) (value + 1);
    }
}
