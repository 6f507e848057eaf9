/*
 * Writes the version 2 name card segment, which carries only uid and digitId. The layout is marker
 * 0x9B, an 'A'/'B' length header, a card count of 1, version byte 2, the little-endian uid, then a
 * UTF-16 unit count followed by the UTF-16LE digitId bytes.
 */
package com.selnotec.main.chatMsg.packer;

import com.selnotec.main.chatMsg.MsgCopyMgr.NameCardCopyMgr;
import com.selnotec.main.misc.SimpleBuffer;

import java.io.UnsupportedEncodingException;

class NameCardV2SegPacker {
    public static void packNameCardV2(String spanStr, SimpleBuffer smb) {
        NameCardCopyMgr.NameCardDataHolder holder = new NameCardCopyMgr.NameCardDataHolder();
        holder.parseSpanStr(spanStr);
        int uid = holder.getUid();
        String digitId = holder.getDigitID();
        byte[] digitIdBytes = null;

        try {
            digitIdBytes = digitId.getBytes("UTF-16LE");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return;
        }

        // The 9 covers the count (2), version (1), uid (4) and digitId count (2); this layout has
        // no complete flag. Example: digitId "A12" is 6 bytes, so allLen is 15 and the header is
        // 'B', 15.
        int allLen = digitIdBytes.length + 9;

        smb.writeByte((byte) 0x9B);

        if(allLen>255) {	//大于255字节
            smb.writeByte((byte) 'A');
            smb.writeByte((byte) ((allLen >> 8) & 0x0ff));
            smb.writeByte((byte) (allLen & 0xff));
        } else {		//小于255字节
            smb.writeByte((byte) 'B');
            smb.writeByte((byte) allLen);
        }

        //写入名片数量，2字节，0xxxxx
        smb.writeShortLE(1);

        //写入版本号
        smb.writeByte((byte) (2 & 0x00ff));
        smb.writeIntLE(uid);

        //写入工号的字 长度，2字节
        smb.writeShortLE(digitIdBytes.length/2);
        //写入工号的字，UTF_16LE编码。
        smb.writeBytes(digitIdBytes);
    }
}
