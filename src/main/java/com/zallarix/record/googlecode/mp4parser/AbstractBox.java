package com.zallarix.record.googlecode.mp4parser;

import com.zallarix.record.mp4.iso.ByteWriter;
import com.zallarix.record.mp4.iso.boxes.Box;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.WritableByteChannel;

/**
 * Base of the boxes: a subclass gives its content size (getContentSize) and writes its content
 * (getContent); the 8-byte size and type header is written here.
 */
public abstract class AbstractBox implements Box {

    protected final String type;

    protected AbstractBox(String type) {
        this.type = type;
    }

    protected abstract long getContentSize();

    protected abstract void getContent(ByteBuffer byteBuffer);

    @Override
    public String getType() {
        return type;
    }

    @Override
    public long getSize() {
        return 8 + getContentSize();
    }

    @Override
    public void getBox(WritableByteChannel writableByteChannel) throws IOException {
        ByteBuffer bb = ByteBuffer.allocate((int) getSize());
        ByteWriter.writeUInt32(bb, getSize());
        ByteWriter.writeFourCC(bb, type);
        getContent(bb);
        if (bb.position() != bb.limit()) {
            throw new IllegalStateException(type + " wrote " + bb.position() + " of " + bb.limit() + " bytes");
        }
        bb.rewind();
        writableByteChannel.write(bb);
    }
}
