package standin.server;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

/**
 * Stand-in server: one packet of the node server protocol, in the framing of the app's
 * WriteBuffer/ReadBuffer/CCProtocolHandler: a 13-byte big-endian header (u16 length including the
 * header, u16 command, i32 reserved, i32 param, u8 flag), then the body; strings are a u16 length
 * and GBK or UTF-8 bytes. A received Frame reads its body; a Frame built with the write methods
 * becomes a packet through toPacket.
 */
public final class Frame {
    public static final int HEAD_LEN = 13;
    private static final Charset GBK = Charset.forName("GBK");

    public final int cmd;
    public final int param;
    private final ByteBuffer body;
    private final ByteArrayOutputStream out = new ByteArrayOutputStream();

    public Frame(int cmd, int param, byte[] body) {
        this.cmd = cmd;
        this.param = param;
        this.body = ByteBuffer.wrap(body);
    }

    /** A reply to build with the write methods. */
    public Frame() {
        this(0, 0, new byte[0]);
    }

    public int remaining() {
        return body.remaining();
    }

    public byte readByte() {
        return body.get();
    }

    public int readShort() {
        return body.getShort() & 0xffff;
    }

    public int readInt() {
        return body.getInt();
    }

    public byte[] readBytes(int n) {
        byte[] b = new byte[n];
        body.get(b);
        return b;
    }

    public String readGbk() {
        return new String(readBytes(readShort()), GBK);
    }

    public String readUtf8() {
        return new String(readBytes(readShort()), StandardCharsets.UTF_8);
    }

    public Frame writeByte(int v) {
        out.write(v);
        return this;
    }

    public Frame writeShort(int v) {
        out.write(v >> 8);
        out.write(v);
        return this;
    }

    public Frame writeInt(int v) {
        return writeShort(v >>> 16).writeShort(v);
    }

    public Frame writeBytes(byte[] b) {
        out.write(b, 0, b.length);
        return this;
    }

    public Frame writeGbk(String s) {
        byte[] b = s.getBytes(GBK);
        return writeShort(b.length).writeBytes(b);
    }

    public Frame writeUtf8(String s) {
        byte[] b = s.getBytes(StandardCharsets.UTF_8);
        return writeShort(b.length).writeBytes(b);
    }

    /** The whole packet: header for command cmd and param, then what was written. */
    public byte[] toPacket(int cmd, int param) {
        byte[] b = out.toByteArray();
        int len = HEAD_LEN + b.length;
        if (len > 0xffff) {
            throw new IllegalArgumentException("packet too long for a u16 length: " + len);
        }
        ByteBuffer p = ByteBuffer.allocate(len);
        p.putShort((short) len).putShort((short) cmd).putInt(0).putInt(param).put((byte) 0).put(b);
        return p.array();
    }
}
