/*
 * Converts ints and longs to and from byte arrays as 1-, 2- or 4-byte little-endian fields, as
 * big-endian fields over any index range, and as single bits of a byte. No method checks bounds,
 * so indexes outside the buffer throw ArrayIndexOutOfBoundsException.
 */
package com.zallarix.video.util;

public class ByteUtils {

    /**
     * Any length other than 1 or 2 is treated as 4, and only the low length bytes are written,
     * least significant first, so 0x12345678 with length 4 becomes 78 56 34 12.
     */
    public static void writeIntLittleEndian(int value, byte[] buffer, int index, int length) {
        if (length == 1) {
            buffer[index] = (byte)((value&0xff));
        } else if (length == 2) {
            buffer[index + 0] = (byte)(value&0xff);
            buffer[index + 1] = (byte)( (value&0xff00)>>8);
        } else {    // length == 4
            buffer[index + 0] = (byte)(value&0xff);
            buffer[index + 1] = (byte)( (value&0xff00)>>8);
            buffer[index + 2] = (byte)( (value&0xff0000)>>16);
            buffer[index + 3] = (byte)( (value&0xff000000)>>24);
        }
    }

    /**
     * Each byte is masked before shifting so sign extension cannot set higher bits; the bytes 78
     * 56 34 12 read back as 0x12345678.
     */
    public static int readIntLittleEndian(byte[] buffer, int index, int length) {
        int value = 0;
        if (length == 1) {
            value = (buffer[index] & 0xff);
        } else if (length == 2) {
            value = (buffer[index] & 0xff);
            value |= (buffer[index + 1] << 8) & 0xff00;
        } else {    // length == 4
            value = (buffer[index] & 0xff);
            value |= (buffer[index + 1] << 8) & 0xff00;
            value |= (buffer[index + 2] << 16) & 0xff0000;
            value |= (buffer[index + 3] << 24) & 0xff000000;
        }
        return value;
    }

    // reads bytes from index (inclusive) to endIndex (exclusive)
    public static long readLongBigEndian(byte[] buffer, int index, int endIndex) {
        long value = 0;
        // Each step shifts the total one byte left, so {0x01, 0x02} gives 1*256+2 = 258; more than
        // 8 bytes overflows the long.
        for (int i = index; i < endIndex; i++) {
            value *= 256;
            value += buffer[i] & 0xff;
        }
        return value;
    }

    // writes bytes from index (inclusive) to endIndex (exclusive)
    public static void writeLongBigEndian(long value, byte[] buffer, int index, int endIndex) {

        // Fills backwards so the lowest byte lands at endIndex-1; bytes of value that don't fit
        // the range are dropped.
        for (int i = endIndex-1; i >= index; i--) {
            buffer[i] = (byte) (value%256);
            value >>= 8;
        }
    }

    public static int readIntBigEndian(byte[] buffer, int index, int endIndex){
        return (int)readLongBigEndian(buffer, index, endIndex);
    }

    public static void writeIntBigEndian(int value, byte[] buffer, int index, int endIndex){
        writeLongBigEndian(value, buffer, index, endIndex);
    }

    public static byte setBit(boolean bit, byte value, int idx){
        if(bit)
            value = (byte) (value | (1 << idx));
        else
            value = (byte) ((value | (1 << idx)) ^ (1 << idx));
        return value;
    }

    public static boolean isBitSet(byte value, int idx){
        value = (byte) (value >> idx);
        return value == 1;
    }
}
