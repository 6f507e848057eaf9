/*
 * Serializes a chat text into a buffer as a framed record that carries the text twice. The first
 * copy follows a fixed lead-in and the header, with a one- or three-byte length prefix. The second
 * copy follows another fixed block and uses a two-byte little-endian length. All writes go
 * straight into the caller's buffer, so an early return leaves whatever was already written.
 */
package com.selnotec.main.chatMsg.packer;

import com.selnotec.main.misc.AppLogger;
import com.selnotec.main.misc.SimpleBuffer;

import java.io.UnsupportedEncodingException;

class SegmentedTextPacker {

    /**
     * If UTF-8 encoding fails, the method returns after the lead-in and header, so the buffer
     * keeps a partial record. The text bytes are written twice, once under each framing.
     */
    public static void packSegmented(String text,SimpleBuffer simpleBuffer){

        simpleBuffer.writeByte((byte) 28);
        simpleBuffer.writeByte((byte) 66);
        simpleBuffer.writeBytes(new byte[0]);

        writeHeader(simpleBuffer);

         byte[] textBytes;
        try {
            textBytes = text.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return;
        }


        int byteCount = textBytes.length;
        // A 5-byte text gives 18, 66, 5 and then the bytes. A 300-byte text gives 18, 65, 1, 44,
        // because 300 is 0x012C.
        simpleBuffer.writeByte((byte) 18);
        // lengths over 255 are written as 65 followed by two big-endian bytes
        if (textBytes.length > 255) {
            simpleBuffer.writeByte((byte) 65);
            simpleBuffer.writeByte((byte) ((byteCount >> 8) & 255));
            simpleBuffer.writeByte((byte) (byteCount & 255));
        } else {
            simpleBuffer.writeByte((byte) 66);
            simpleBuffer.writeByte((byte) byteCount);
        }
        simpleBuffer.writeBytes(textBytes);

        simpleBuffer.writeByte((byte) 29);
        simpleBuffer.writeByte((byte) 66);
        int textLength = textBytes.length;
        simpleBuffer.writeByte((byte) (textLength+13));
        simpleBuffer.writeBytes(new byte[0]);
        simpleBuffer.writeByte((byte) 40);
        simpleBuffer.writeBytes(new byte[0]);
        simpleBuffer.writeByte((byte ) 40);
        simpleBuffer.writeBytes(new byte[0]);
        // text length, low byte first
        byte lowByte = (byte)(textLength & 0xff);
        simpleBuffer.writeByte(lowByte);
        byte highByte =(byte)((textLength >> 8) & 0xff);
        simpleBuffer.writeByte(highByte);
        simpleBuffer.writeBytes(textBytes);

        AppLogger.logDebug(""+text+""+textLength+""+ (lowByte & 0xf)+", "+(int)highByte);



    }

    /**
     * Writes markers 7 and 66, then a length byte equal to the encoded byte count plus 6, the
     * count itself, the bytes and a trailing 10. If encoding fails, it returns after writing
     * nothing.
     */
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
