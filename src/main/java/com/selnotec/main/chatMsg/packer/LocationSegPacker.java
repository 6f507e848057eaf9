/*
 * Writes a JSON location string as a binary segment: marker 0xCB, then an 'A'/'B' length header
 * holding the default-charset byte count plus 2, then the string via writeString. The class is
 * package-private, so only code in this package can call it.
 */
package com.selnotec.main.chatMsg.packer;

import com.selnotec.main.misc.AppLogger;
import com.selnotec.main.misc.SimpleBuffer;

/**
 * 地理位置分片打包类
 */
class LocationSegPacker extends BaseMsgPacker {

    /**
     * 写入一段json格式的地理位置信息
     * @param str 地理位置信息，要求格式正确
     * @param smb 输出缓冲区
     */
    public static void packLocation(String str, SimpleBuffer smb) {
        try {
            smb.writeByte((byte)(0xCB & 0xff));

            // The computed length is logged at error level before the header is written. Any
            // exception, including one from a null str, is caught after the marker byte and
            // ignored.
            int len = str.getBytes().length;
            len += 2;

            AppLogger.logError("packLocation len:" + len);

            if (len > 255) {    //大于255字节
                smb.writeByte((byte) 'A');
                smb.writeByte((byte) ((len >> 8) & 0x0ff));
                smb.writeByte((byte) (len & 0xff));
            } else {        //小于255字节
                smb.writeByte((byte) 'B');
                smb.writeByte((byte) len);
            }

            smb.writeString(str);

        } catch (Exception ex) {

        }
    }
}
