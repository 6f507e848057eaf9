/*
 * Packs and unpacks binary data in a byte array that is either written or read, never both. The
 * no-argument and capacity constructors start in write mode and grow the array by doubling as
 * writes need it. toByteArray then copies out exactly the bytes written. The byte-array
 * constructor starts in read mode over the given array, where each read advances a shared position
 * and throws on overrun. Ints and shorts are big-endian unless the method name ends in LE. Strings
 * are a two-byte length followed by UTF-8 bytes, so writeString and readString pair up.
 */
package com.selnotec.main.misc;

import java.io.UnsupportedEncodingException;

public class SimpleBuffer {
    private static int DEFAULT_CAPACITY = 64;
    private static int MODE_WRITE = 0;
    private static int MODE_READ = 1;
    private static String CHARSET = "UTF-8";
    private byte[] data = null;
    /**
     * In read mode this is the next byte to read, starting at 0.
     */
    private int position = 0;	// 可用数据的长度，正好代表data实际的位置
    /**
     * Always equal to data.length; every bounds check compares against it.
     */
    private int size = 0;
    private int mode = MODE_WRITE;	// 如果是正在写则为0，只读则为1。只读的时候 不能再进行写操作，只能进行 读操作

    public SimpleBuffer() {
        data = new byte[DEFAULT_CAPACITY];
        size = data.length;
        resetPosition();
        mode = MODE_WRITE;
    }

    public SimpleBuffer(int capacity) {
        data = new byte[capacity];
        size = data.length;
        resetPosition();
        mode = MODE_WRITE;
    }

    public SimpleBuffer(byte[] data) {
        // The array is used as given, without copying, so later changes by the caller show up in
        // reads.
        setData(data);
    }

    private void resetPosition() {
        position = 0;
    }

    private void setData(byte[] data) {
        this.data = data;
        size = this.data.length;
        resetPosition();
        mode = MODE_READ;
    }

    // 空间不足时按两倍扩容；只读模式下返回 true
    private boolean ensureSpace(int len) {
        // Returns true in read mode, and every write method returns on true, so writes to a read
        // buffer are silently dropped.
        if( mode != MODE_WRITE ) return true;

        while (position + len > size) {
            // Doubles until the write fits, e.g. size 64, position 62 and a 4-byte write grow it
            // once to 128; Math.max lets a zero-capacity buffer grow to 1 first.
            byte[] newData = new byte[Math.max(1, 2 * size)];
            System.arraycopy(data, 0, newData, 0, data.length);
            data = newData;
            size = data.length;
        }

        return false;
    }

    // 获取所有数据
    public byte[] toByteArray() {
        if( mode!=MODE_WRITE ){
            // A read buffer yields null instead of its contents.
            return null;
        }

        // Copies only the written prefix, so spare capacity is never returned.
        byte[] out = new byte[position];
        System.arraycopy(data, 0, out, 0, position);
        return out;
    }

    // 写整型数据
    public void writeInt(int n) {
        if (ensureSpace(4))
            return;
        // Big-endian: writeInt(0x01020304) stores 01 02 03 04.
        data[position] = (byte)((n >> 24) & 0xFF);
        data[position + 1] = (byte)((n >> 16) & 0xFF);
        data[position + 2] = (byte)((n >> 8) & 0xFF);
        data[position + 3] = (byte)(n & 0xFF);
        position += 4;
    }

    // 写一个字节
    public void writeByte(byte b) {
        if (ensureSpace(1))
            return;
        data[position] = b;
        position += 1;
    }

    // 写short类型数据
    public void writeShort(int s) {
        if (ensureSpace(2))
            return;
        // Only the low 16 bits are kept, e.g. 0x12345 stores 23 45.
        data[position] = (byte)((s >> 8) & 0xFF);
        data[position + 1] = (byte)(s & 0xFF);
        position += 2;
    }

    // 写little_endian的数据  高字节和低字节交换
    public void writeShortLE(int s) {
        if (ensureSpace(2))
            return;
        // Little-endian: 0x1234 stores 34 12, which readShort would read back as 0x3412.
        data[position] = (byte) (s & 0xFF);
        data[position + 1] = (byte) ((s >> 8) & 0xFF);
        position += 2;
    }

    public void writeIntLE(int n) {
        if (ensureSpace(4))
            return;
        // writeIntLE(0x01020304) stores 04 03 02 01, which readInt would read back as 0x04030201.
        data[position] = (byte)(n & 0xFF);
        data[position + 1] = (byte)((n >> 8) & 0xFF);
        data[position + 2] = (byte)((n >> 16) & 0xFF);
        data[position + 3] = (byte)((n >> 24) & 0xFF);
        position += 4;
    }

    // 写字节数组
    public void writeBytes(byte[] bytes) {
        // A null array throws here when its length is read.
        if (ensureSpace(bytes.length))
            return;

        System.arraycopy(bytes, 0, data, position, bytes.length);
        position += bytes.length;
    }

    // 写字符串
    public void writeString(String str) {
        byte[] strBytes = null;

        try {
            strBytes = str.getBytes(CHARSET);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return;
        }

        // The length prefix goes through writeShort, matching the readShort in readString.
        if (strBytes != null) {
            // 写入字符串的 长度 short类型
            writeShort(strBytes.length);
            // 写字节数组
            writeBytes(strBytes);
        }
    }

    private void checkReadable(int len) {
        // Reading a write-mode buffer logs and throws, unlike writing to a read buffer, which is
        // ignored.
        if( mode != MODE_READ ){
            AppLogger.logError("SimpleBuffer mode error");
            throw new RuntimeException();
        }

        // Throws when the read would pass the end, e.g. position 62 plus 4 against size 64,
        // leaving position unchanged.
        if (position + len > size) {
            AppLogger.logError("m_pos+_len>m_size(" +position+"+" + len + ">" + size + ")");
            throw new RuntimeException();
        }
    }

    // 读整型数据
    public int readInt() {
        checkReadable(4);
        // Masking with 0xFF stops sign extension, so byte 0xFF adds 255 rather than -1; the result
        // reverses writeInt.
        int n = (data[position + 3] & 0xFF) + ((data[position + 2] & 0xFF) << 8) +
                ((data[position + 1] & 0xFF) << 16) + ((data[position] & 0xFF) << 24);
        position += 4;
        return n;
    }

    public byte readByte() {
        checkReadable(1);
        byte b = data[position];
        position++;
        return b;
    }

    public int readShort() {
        checkReadable(2);
        // Returns an unsigned value from 0 to 65535, e.g. bytes FF FE give 65534.
        int n = (data[position + 1] & 0xFF) + ((data[position] & 0xFF) << 8);
        position += 2;
        return n;
    }

    public byte[] readBytes(int len) {
        // The array is allocated before the bounds check, so a negative len throws
        // NegativeArraySizeException instead of the RuntimeException from checkReadable.
        byte[] bytes = new byte[len];
        checkReadable(len);
        System.arraycopy(data, position, bytes, 0, len);
        position += len;
        return bytes;
    }

    // 读字符串
    public String readString() {
        // The length is read unsigned, so readBytes gets 0 to 65535 and fails through
        // checkReadable if fewer bytes remain.
        int len = readShort();
        // 在进行 len 的大小判断
        byte[] strBytes = readBytes(len);
        String str = null;

        try {
            str = new String(strBytes, CHARSET);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            str = null;
        }

        return str;
    }
}
