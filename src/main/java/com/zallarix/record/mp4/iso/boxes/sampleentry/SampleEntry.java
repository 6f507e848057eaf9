package com.zallarix.record.mp4.iso.boxes.sampleentry;

import com.zallarix.record.googlecode.mp4parser.AbstractBox;
import com.zallarix.record.googlecode.mp4parser.util.ByteBufferChannel;
import com.zallarix.record.mp4.iso.ByteWriter;
import com.zallarix.record.mp4.iso.boxes.Box;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

/**
 * A sample description entry: six reserved bytes and the data reference index, then the entry's
 * own fields and its child boxes (such as avcC).
 */
public abstract class SampleEntry extends AbstractBox {

    protected List<Box> boxes = new ArrayList<Box>();
    private int dataReferenceIndex = 1;

    protected SampleEntry(String type) {
        super(type);
    }

    public void addBox(Box box) {
        boxes.add(box);
    }

    public List<Box> getBoxes() {
        return boxes;
    }

    protected void writeEntryHeader(ByteBuffer byteBuffer) {
        byteBuffer.put(new byte[6]);
        ByteWriter.writeUInt16(byteBuffer, dataReferenceIndex);
    }

    protected void writeBoxes(ByteBuffer byteBuffer) {
        ByteBufferChannel channel = new ByteBufferChannel(byteBuffer);
        try {
            for (Box box : boxes) {
                box.getBox(channel);
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
