/*
 * Holds a segment's type, its payload and a short length header in data. merge adds the length in
 * another header to this one and re-encodes the sum with makeHeader. It leaves data unchanged if
 * either header can't be parsed.
 */
package com.selnotec.main.chatMsg.segment;

public class MsgBuffer {

    int type = 0;
    byte[] payload = null;
    private byte[] data = null;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public byte[] getData() {
        return data;
    }

    public void setData(byte[] data) {
        this.data = data;
    }

    public void merge(byte[] data) {
        if (this.data == null || data == null)
            return;
        int left = parseLength(this.data);
        int right = parseLength(data);
        if (left == -1 || right == -1)
            return;
        this.data = makeHeader(left + right);
    }

    /**
     * Two byte forms are read: a low nibble of 2 with two bytes gives an 8-bit length, and a low
     * nibble of 1 with three bytes gives a 16-bit length. That length is little-endian when bit
     * 0x40 is clear, e.g. {0x01, 0x34, 0x12} gives 0x1234. Any other shape gives -1.
     */
    private static int parseLength(byte[] data) {
        if (data == null || data.length < 2)
            return -1;

        if (data.length == 2) {
            if ((data[0] & 0xF) == 2) {
                return data[1] & 0xFF;
            }
            return -1;
        } else if (data.length == 3 && (data[0] & 0xF) == 1) {
            if ((data[0] & 0x40) == 0) {        //小端模式
                return (data[2] & 0xFF) << 8 | data[1] & 0xFF;
            } else {
                return (data[1] & 0xFF) << 8 | data[2] & 0xFF;
            }
        }
        return -1;
    }

    /**
     * 66 is 0x42, whose low nibble 2 makes the two-byte form parseLength reads back. A sum above
     * 255 gives an empty array, which parseLength rejects, so later merges change nothing.
     */
    public static byte[] makeHeader(int length) {
        if (length == -1)
            return null;
        if (length > 0xFF)          //超过最大值
            return new byte[]{};

        return new byte[]{66, (byte) length};
    }

    public byte[] getPayload() {
        return payload;
    }

    public void setPayload(byte[] payload) {
        this.payload = payload;
    }

    /**
     * setPayload must be given a non-null array first; otherwise this throws NullPointerException.
     */
    public int getPayloadLength() {
        return payload.length;
    }

}
