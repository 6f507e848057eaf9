/*
 * Serialises an MP4 visual sample entry of a caller-given box type. It writes fixed fields for
 * width, height, resolution, frame count, compressor name and depth, followed by the child boxes
 * held by the container. getContentSize counts the fixed part as 78 bytes plus each child's size,
 * and getContent must write exactly that many bytes.
 */
package com.zallarix.record.mp4.iso.boxes.sampleentry;

import com.zallarix.record.mp4.iso.ByteWriter;
import com.zallarix.record.mp4.iso.Utf8;
import com.zallarix.record.mp4.iso.boxes.Box;
import com.zallarix.record.mp4.iso.boxes.Container;

import java.nio.ByteBuffer;

public class VideoSampleEntry extends SampleEntry implements Container {

    static final boolean $assertionsDisabled$;
    /**
     * Written as a length byte followed by its UTF-8 bytes, zero-padded to 31. The name must fit
     * in 31 bytes for the 78-byte count to hold.
     */
    private String compressorName;
    private int width;
    private int height;
    /**
     * Each resolution is written through writeFixedPoint and takes 4 of the 70 fixed bytes.
     */
    private double horizontalResolution = 72D;
    private double verticalResolution = 72D;
    private int frameCount = 1;
    private int depth = 24;
    /**
     * Three 32-bit values, zero unless changed, written just before width.
     */
    private long[] predefined = new long[3];

    public VideoSampleEntry(String type) {
        super(type);
    }

    public int getWidth() {
        return this.width;
    }

    public int getHeight() {
        return this.height;
    }

    public double getHorizontalResolution() {
        return this.horizontalResolution;
    }

    public double getVerticalResolution() {
        return this.verticalResolution;
    }

    public int getFrameCount() {
        return this.frameCount;
    }


    public String getCompressorName() {
        return this.compressorName;
    }

    public int getDepth() {
        return this.depth;
    }

    public void setCompressorName(String compressorName) {
        this.compressorName = compressorName;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void setHorizontalResolution(double horizontalResolution) {
        this.horizontalResolution = horizontalResolution;
    }

    public void setVerticalResolution(double verticalResolution) {
        this.verticalResolution = verticalResolution;
    }

    public void setFrameCount(int frameCount) {
        this.frameCount = frameCount;
    }

    public void setDepth(int depth) {
        this.depth = depth;
    }

    @Override
    protected long getContentSize() {
        // 78 is the 70 fixed bytes getContent() writes after writeEntryHeader plus 8 for that header;
        // the child boxes follow and are added below.
        long size = 78;
        for (Box box : boxes) {
            size += box.getSize();
        }

        return size;
    }

    @Override
    protected void getContent(ByteBuffer byteBuffer) {
        writeEntryHeader(byteBuffer);
        // The two 16-bit zeros and the three predefined words fill the 16 bytes between the entry
        // header and the width.
        ByteWriter.writeUInt16(byteBuffer, 0);
        ByteWriter.writeUInt16(byteBuffer, 0);
        ByteWriter.writeUInt32(byteBuffer, predefined[0]);
        ByteWriter.writeUInt32(byteBuffer, predefined[1]);
        ByteWriter.writeUInt32(byteBuffer, predefined[2]);
        ByteWriter.writeUInt16(byteBuffer, getWidth());
        ByteWriter.writeUInt16(byteBuffer, getHeight());
        ByteWriter.writeFixedPoint(byteBuffer, getHorizontalResolution());
        ByteWriter.writeFixedPoint(byteBuffer, getVerticalResolution());
        // A 4-byte zero separates the resolutions from the frame count.
        ByteWriter.writeUInt32(byteBuffer, 0L);
        ByteWriter.writeUInt16(byteBuffer, getFrameCount());
        ByteWriter.writeUInt8(byteBuffer, Utf8.utf8Length(getCompressorName()));
        byteBuffer.put(Utf8.toUtf8Bytes(getCompressorName()));
        int b = Utf8.utf8Length(getCompressorName());
        // pad the compressor name field to 31 bytes
        while(b < 31) {
            b++;
            byteBuffer.put((byte)0);
        }
        ByteWriter.writeUInt16(byteBuffer, getDepth());
        // An all-ones 16-bit field closes the fixed part.
        ByteWriter.writeUInt16(byteBuffer, 65535);
        // The child boxes are appended after the fixed fields; their sizes are the ones added in
        // getContentSize.
        writeBoxes(byteBuffer);
    }

    static  {
        $assertionsDisabled$ = !VideoSampleEntry.class.desiredAssertionStatus();
    }
}
