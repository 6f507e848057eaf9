/*
 * Writes one tagged string as marker 36, a length prefix, a one-byte tag, a two-byte little-endian
 * byte count and the UTF-8 bytes.
 */
package com.selnotec.main.chatMsg.packer;

import com.selnotec.main.misc.SimpleBuffer;

import java.io.UnsupportedEncodingException;

public class TagStringPacker {
    public static void packTagString(int tag, String str, SimpleBuffer simpleBuffer) {
        simpleBuffer.writeByte((byte) 36);
        byte[] s = null;
        try {
            s = str.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return;
        }
        // The extra 3 counts the tag byte and the two-byte count. For example, "abc" gives 36, 66,
        // 6, tag, 3, 0, 'a', 'b', 'c'.
        int iPackerCount = s.length + 3;
        // lengths over 255 are written as 65 followed by two big-endian bytes
        if (iPackerCount > 255) {
            simpleBuffer.writeByte((byte) 65);
            simpleBuffer.writeByte((byte) ((iPackerCount >> 8) & 255));
            simpleBuffer.writeByte((byte) (iPackerCount & 255));
        } else {
            simpleBuffer.writeByte((byte) 66);
            simpleBuffer.writeByte((byte) iPackerCount);
        }
        // Only the low eight bits of tag survive the cast.
        simpleBuffer.writeByte((byte) tag);
        simpleBuffer.writeShortLE(s.length);
        simpleBuffer.writeBytes(s);
    }
}
