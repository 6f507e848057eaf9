package com.selnotec.main.chatMsg.packer;

import com.selnotec.main.misc.AppLogger;
import com.selnotec.main.misc.SimpleBuffer;

import java.io.UnsupportedEncodingException;

class SegmentedTextPacker {

    public static void packSegmented(String str,SimpleBuffer simpleBuffer){

        simpleBuffer.writeByte((byte) 28);
        simpleBuffer.writeByte((byte) 66);
        simpleBuffer.writeBytes(new byte[0]);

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

        simpleBuffer.writeByte((byte) 29);
        simpleBuffer.writeByte((byte) 66);
        int ijinzhi = s.length;
        simpleBuffer.writeByte((byte) (ijinzhi+13));
        simpleBuffer.writeBytes(new byte[0]);
        simpleBuffer.writeByte((byte) 40);
        simpleBuffer.writeBytes(new byte[0]);
        simpleBuffer.writeByte((byte ) 40);
        simpleBuffer.writeBytes(new byte[0]);
        // text length, low byte first
        byte b = (byte)(ijinzhi & 0xff);
        simpleBuffer.writeByte(b);
        byte b2 =(byte)((ijinzhi >> 8) & 0xff);
        simpleBuffer.writeByte(b2);
        simpleBuffer.writeBytes(s);

        AppLogger.logDebug(""+str+""+ijinzhi+""+ (b & 0xf)+", "+(int)b2);



    }

    private static void writeHeader(SimpleBuffer simpleBuffer) {
        byte[] sEmpty;
        try {
            sEmpty = "".getBytes("");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return;
        }
        int len = 3 + 3 + sEmpty.length;

        simpleBuffer.writeByte((byte) 7);
        simpleBuffer.writeByte((byte) 66);

            simpleBuffer.writeByte((byte) len);
            simpleBuffer.writeByte((byte) sEmpty.length);
            simpleBuffer.writeBytes(sEmpty);
            simpleBuffer.writeByte((byte) 10);
            simpleBuffer.writeBytes(new byte[0]);

    }
}
