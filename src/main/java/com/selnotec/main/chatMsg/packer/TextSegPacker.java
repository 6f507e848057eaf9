/*
 * Packs text as marker 0x64, a length prefix and its GBK bytes.
 */
package com.selnotec.main.chatMsg.packer;

import com.selnotec.main.misc.SimpleBuffer;

import java.io.UnsupportedEncodingException;

class TextSegPacker {

    public static void packText(String text, SimpleBuffer out) {
        byte[] textBytes;
        try {
            // If GBK is unavailable the exception is printed and nothing is written, not even the
            // marker.
            textBytes = text.getBytes("GBK");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return;
        }

        // totalLen picks the prefix form: 1000 bytes gives 0x41 0x03 0xE8 as a two-byte length,
        // while 10 bytes gives 0x42 0x0A.
        int totalLen = textBytes.length;

        // 写入类型标识
        out.writeByte((byte) 0x64);  // 'd'

        // 写入长度前缀
        if (textBytes.length > 255) {
            out.writeByte((byte) 0x41);  // 'A' - 大端序
            out.writeByte((byte) ((totalLen >> 8) & 0xFF));  // 高位字节
            out.writeByte((byte) (totalLen & 0xFF));         // 低位字节
        } else {
            out.writeByte((byte) 0x42);  // 'B'
            out.writeByte((byte) totalLen);  // 单字节长度
        }

        // 写入文本内容
        out.writeBytes(textBytes);
    }
}
