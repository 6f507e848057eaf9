/*
 * Packs an extension segment: ReferenceSpanData.splitParts yields a consumer id and a string, and
 * the string's UTF-8 bytes are written after marker 0x1A, a length prefix and a fixed header.
 */
package com.selnotec.main.chatMsg.packer;

import com.selnotec.main.chatMsg.SpanData.ReferenceSpanData;
import com.selnotec.main.misc.ChatParams;
import com.selnotec.main.misc.SimpleBuffer;

import java.io.UnsupportedEncodingException;

class ExtSegPacker  {
    public static ChatParams sink;
    public static void packSpanSeg(String segment, SimpleBuffer out) {
        // 分割字符串
        String[] result = ReferenceSpanData.splitParts(segment);
        // A non-numeric first part makes parseInt throw NumberFormatException out of this method
        // before anything is written.
        int consumerId = Integer.parseInt(result[0]);
        String orginString = result[1];

        // 拼包
        byte[] utf8Bytes;
        try {
            utf8Bytes = orginString.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return;
        }

        // 13 covers the header after the length prefix: byte 0x03, a short, two ints and the short
        // byte count (1+2+4+4+2); a 20-byte string gives 33.
        int totalLen = 13 + utf8Bytes.length;
        out.writeByte((byte) 0x1A);
        // The prefix form is chosen from totalLen, so the length always fits its field.
        if (totalLen > 255) {
            out.writeByte((byte) 0x41); // 'A' - 大端序
            out.writeByte((byte) ((totalLen >> 8) & 0xFF)); // 高位字节
            out.writeByte((byte) (totalLen & 0xFF));        // 低位字节
        } else {
            out.writeByte((byte) 0x42); // 'B'
            out.writeByte((byte) totalLen); // 单字节长度
        }

        out.writeByte((byte) 0x03);
        out.writeShortLE(1);
        out.writeIntLE(1);
        out.writeIntLE(consumerId);
        out.writeShortLE(utf8Bytes.length);
        out.writeBytes(utf8Bytes);
    }
}
