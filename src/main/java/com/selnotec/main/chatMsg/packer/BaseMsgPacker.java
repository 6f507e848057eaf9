/*
 * Provides the shared framing helpers: a string envelope that tags a body with a numeric message
 * type, a split of that body at its first '&', and the 'A'/'B' length header written before binary
 * segments.
 */
package com.selnotec.main.chatMsg.packer;

import com.selnotec.main.misc.SimpleBuffer;

/**
 * 消息打包基类
 */
public class BaseMsgPacker {
    //用消息类型将消息再次包装
    public static String wrapMsg(int type, String msg) {
        // Example: wrapMsg(17, "{}") gives "@!#17&{}#!@".
        return "@!#" + type + "&" + msg + "#!@";
    }

    //以第一个&拆分出消息类型以及具体内容，没有&时返回null
    public static String[] splitMsg(String msg) {
        // Example: "17&a&b" splits into "17" and "a&b", so text after the first '&' is kept whole.
        int pos = msg.indexOf("&");
        if(pos < 0) {
            return null;
        }
        String head = msg.substring(0, pos);
        String tail = msg.substring(pos + 1);
        return new String[]{head, tail};
    }

    public static void writeLengthPrefix(SimpleBuffer buffer, int length) {
        // Above 255 the header is 'A' plus two big-endian bytes, so 300 gives 'A', 0x01, 0x2C.
        // Otherwise it is 'B' plus one byte, so 255 gives 'B', 0xFF. Only the low 16 bits of a
        // longer length are written.
        if (length > 255) {    //大于255字节
            buffer.writeByte((byte) 'A');
            buffer.writeByte((byte) ((length >> 8) & 0x0ff));
            buffer.writeByte((byte) (length & 0xff));
        } else {        //小于255字节
            buffer.writeByte((byte) 'B');
            buffer.writeByte((byte) length);
        }
    }
}
