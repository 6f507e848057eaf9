/*
 * Presents a ByteBuffer as a ByteChannel, so channel-based readers and writers can work on bytes
 * in memory. Reads and writes move the wrapped buffer's position, and close has no effect.
 */
package com.zallarix.record.googlecode.mp4parser.util;

import java.io.EOFException;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.ByteChannel;

public class ByteBufferChannel implements ByteChannel {

    ByteBuffer buffer;

    public ByteBufferChannel(ByteBuffer buffer) {
        this.buffer = buffer;
    }


    @Override
    public int read(ByteBuffer dst) throws IOException {
        // dst must be backed by an array, because the bytes are copied straight into that array at
        // dst's position.
        byte[] buf = dst.array();
        final int rem = dst.remaining();

        // A read is all or nothing: if fewer than dst.remaining() bytes are left, it throws
        // EOFException and copies nothing.
        if (buffer.remaining() < rem) {
            throw new EOFException("Reading beyond end of stream");
        } else {
            buffer.get(buf, dst.position(), rem);
            return rem;
        }
    }

    @Override
    public int write(ByteBuffer src) throws IOException {
        final int rem = src.remaining();
        // Copies all of src, and throws BufferOverflowException if the wrapped buffer has less
        // room.
        buffer.put(src);
        return rem;
    }

    @Override
    public void close() throws IOException {

    }

    @Override
    public boolean isOpen() {
        // The channel always reports itself open, even after close.
        return true;
    }
}
