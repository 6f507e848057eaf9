/*
 * Reversibly scrambles byte arrays position by position. Bytes at even indexes get the key's low
 * byte added, and bytes at odd indexes have their top bit flipped. decodeBytes undoes each step.
 */
package com.zallarix.statisticscollectorlib.util;

public class ByteCipher {

    /***
     * @Description: 对字节数组加密
     */
    public static byte[] encodeBytes(byte[] content, long key) {
        byte[] result = new byte[content.length];
        for(int i = 0; i < content.length; i++){
            // Example: key 300 has low byte 44, so byte 10 at index 0 becomes 54, and byte 0x01 at
            // index 1 becomes 0x81.
            if(i % 2 == 0){
                result[i] = addKey(content[i], key);
            }else{
                result[i] = flipHighBit(content[i]);
            }
        }

        return result;
    }

    /**
     * @Description: 对字节数组解密
     */
    public static byte[] decodeBytes(byte[] bytes, long key) {
        byte[] result = new byte[bytes.length];
        for(int i = 0; i < bytes.length; i++){
            if(i % 2 == 0){
                result[i] = subtractKey(bytes[i], key);
            }else{
                result[i] = flipHighBit(bytes[i]);
            }
        }

        return result;
    }

    public static byte flipHighBit(byte value){
        return (byte) (value ^ 0x80);
    }

    public static byte addKey(byte value, long key){
        // The byte cast makes addition wrap modulo 256, so subtractKey restores the original
        // exactly.
        return (byte)(value + (byte)key);
    }

    public static byte subtractKey(byte value, long key){
        return (byte)(value - (byte)key);
    }
}
