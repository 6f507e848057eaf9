/*
 * Packs chat text as a header followed by the UTF-8 text behind marker 18 and a length prefix. The
 * header body comes from one of two static ChatParams extensions when either has content,
 * otherwise from a default body. Because the extensions are shared static state, whatever they
 * hold at call time affects every packed message.
 */
package com.selnotec.main.chatMsg.packer;

import com.selnotec.main.misc.ChatParams;
import com.selnotec.main.misc.SimpleBuffer;

import java.io.UnsupportedEncodingException;

public class TextPacker {
    /**
     * Mutable and global; it is read on every pack, so it must be set before packing and affects
     * all threads that pack.
     */
    public static ChatParams primaryExtension;
    public static ChatParams secondaryExtension;

    /**
     * Uses a fresh buffer, so the returned array holds only this one message.
     */
    public static byte[] packToBytes(String str) {
        SimpleBuffer simpleBuffer = new SimpleBuffer();
        packText(str, simpleBuffer);
        return simpleBuffer.toByteArray();
    }

    public static void packText(String str, SimpleBuffer simpleBuffer) {
        writeHeader(simpleBuffer);

        byte[] s;
        try {
            s = str.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return;
        }


        int iPackerCount = s.length;
        simpleBuffer.writeByte((byte) 18);
        // lengths over 255 are written as 65 followed by two big-endian bytes
        if (s.length > 255) {
            simpleBuffer.writeByte((byte) 65);
            simpleBuffer.writeByte((byte) ((iPackerCount >> 8) & 255));
            simpleBuffer.writeByte((byte) (iPackerCount & 255));
        } else {
            simpleBuffer.writeByte((byte) 66);
            simpleBuffer.writeByte((byte) iPackerCount);
        }
        simpleBuffer.writeBytes(s);
    }

    private static void writeHeader(SimpleBuffer simpleBuffer) {
        byte[] sEmpty;
        try {
            sEmpty = "".getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return;
        }
        int len = 3 + 3 + sEmpty.length;

        simpleBuffer.writeByte((byte) 7);
        simpleBuffer.writeByte((byte) 66);

        // an extension with content replaces the default header body
        if (secondaryExtension != null && secondaryExtension.hasContent()) {
            secondaryExtension.write(simpleBuffer);
        } else if (primaryExtension != null && primaryExtension.hasContent()) {
            primaryExtension.write(simpleBuffer);
        } else {
            simpleBuffer.writeByte((byte) len);
            simpleBuffer.writeByte((byte) sEmpty.length);
            simpleBuffer.writeBytes(sEmpty);
            simpleBuffer.writeByte((byte) 10);
            simpleBuffer.writeBytes(new byte[4]);
        }
    }
}
