package com.zallarix.record.mp4.iso;

import java.nio.ByteBuffer;

/**
 * Writes the big-endian integer and fixed-point fields of ISO base media boxes.
 */
public final class ByteWriter {

    private ByteWriter() {
    }

    public static void writeUInt64(ByteBuffer bb, long u) {
        bb.putLong(u);
    }

    public static void writeUInt32(ByteBuffer bb, long u) {
        bb.putInt((int) u);
    }

    public static void writeUInt16(ByteBuffer bb, int i) {
        bb.putShort((short) (i & 0xFFFF));
    }

    public static void writeUInt8(ByteBuffer bb, int i) {
        bb.put((byte) (i & 0xFF));
    }

    /** 16.16 fixed point, as the sample entry resolutions and the matrix use. */
    public static void writeFixedPoint(ByteBuffer bb, double v) {
        bb.putInt((int) (v * 65536));
    }

    /** Four ASCII characters of a box type. */
    public static void writeFourCC(ByteBuffer bb, String fourCC) {
        bb.put(Utf8.toUtf8Bytes(fourCC), 0, 4);
    }
}
