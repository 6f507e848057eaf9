/*
 * Writes office assistant text as a binary segment: marker 0x63, an 'A'/'B' length header, then
 * the string via writeString.
 */
package com.selnotec.main.chatMsg.packer;

import android.text.TextUtils;

import com.selnotec.main.misc.AppLogger;
import com.selnotec.main.misc.SimpleBuffer;

class OfficeAssistantSegPacker {
    /**
     * 写入办公助手分片
     * @param str 办公助手内容
     * @param smb 写入缓冲区
     */
    public static void packOfficeAssistant(String str, SimpleBuffer smb) {
        // Empty or null text is logged and skipped, so not even the marker byte is written.
        if(TextUtils.isEmpty(str)) {
            AppLogger.logInfo("officeAssistant", "OfficeAssistantSegPacker, str is empty.");
            return;
        }

        //1字节类型，转义
        smb.writeByte((byte) 0x63);
        //字节长度，标准长度设计0x41   0xXXXX
        int len = str.getBytes().length;
        // The length is the default-charset byte count plus 2; 300 bytes give 302, written as 'A',
        // 0x01, 0x2E.
        len += 2;

        if(len>255) {	//大于255字节
            smb.writeByte((byte) 'A');
            smb.writeByte((byte) ((len >> 8)&0x0ff));
            smb.writeByte((byte) (len&0xff));
        } else {		//小于255字节
            smb.writeByte((byte) 'B');
            smb.writeByte((byte) len);
        }

        //写入字符串
        smb.writeString(str);
    }
}
