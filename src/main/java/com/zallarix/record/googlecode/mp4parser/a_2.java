package com.zallarix.record.googlecode.mp4parser;

import com.zallarix.record.mp4.iso.ByteWriter;
import com.zallarix.record.mp4.iso.boxes.Box;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.WritableByteChannel;

/**
 * Base of the boxes: a subclass gives its content size (c_) and writes its content (a); the
 * 8-byte size and type header is written here.
 */
public abstract class a_2 implements Box {

    protected final String type;

    protected a_2(String type) {
        this.type = type;
    }

    protected abstract long c_();

    protected abstract void a(ByteBuffer byteBuffer);

    @Override
    public String getType() {
        return type;
    }

    @Override
    public long getSize() {
        return 8 + c_();
    }

    @Override
    public void getBox(WritableByteChannel writableByteChannel) throws IOException {
        ByteBuffer bb = ByteBuffer.allocate((int) getSize());
        ByteWriter.writeUInt32(bb, getSize());
        ByteWriter.writeFourCC(bb, type);
        a(bb);
        if (bb.position() != bb.limit()) {
            throw new IllegalStateException(type + " wrote " + bb.position() + " of " + bb.limit() + " bytes");
        }
        bb.rewind();
        writableByteChannel.write(bb);
    }
}
