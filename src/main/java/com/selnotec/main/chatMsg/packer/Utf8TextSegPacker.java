/*
 * Writes text as a UTF-8 binary segment: marker 0x98, an 'A'/'B' length header, a little-endian
 * 16-bit byte count, then the UTF-8 bytes. Null text writes nothing.
 */
package com.selnotec.main.chatMsg.packer;

import com.selnotec.main.misc.SimpleBuffer;

import java.io.UnsupportedEncodingException;

class Utf8TextSegPacker {
    public static void packUtf8Text(String str, SimpleBuffer smb) {
        if(str == null) {
            return;
        }

        //1字节类型，转义
        smb.writeByte((byte) 0x98);

        byte[] strBytes = null;
        try {
            // UTF-8 is a charset every Java platform must support, so this catch is not reached in
            // practice.
            strBytes = str.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // The header length adds 2 for the byte count written after it. "héllo" is 6 UTF-8 bytes,
        // so the header is 'B', 8 and the count is 6.
        int len = strBytes == null ? 0 : strBytes.length;

        //字节长度，标准长度设计0x41   0xXXXX
        len += 2;

        if(len>255) {	//大于255字节
            smb.writeByte((byte) 'A');
            smb.writeByte((byte) ((len >> 8)&0x0ff));
            smb.writeByte((byte) (len&0xff));
        } else {		//小于255字节
            smb.writeByte((byte) 'B');
            smb.writeByte((byte) len);
        }

        smb.writeShortLE( (strBytes == null) ? 0 : strBytes.length );

        smb.writeBytes(strBytes);
    }
}
