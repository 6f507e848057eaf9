/*
 * Builds outgoing packets. fill writes a header and then the encoded payload into one preallocated
 * buffer. Frames are pooled per size: obtain clears the pool when the size changes.
 */
package com.zallarix.video.frame;

import com.zallarix.video.util.ByteUtils;
import com.zallarix.video.util.ObjectPool;

public class SrsAvFrame extends BaseFrame {
    private final static ObjectPool.SynchronizedPool<SrsAvFrame> framePool = new ObjectPool.SynchronizedPool<>();

    private int realWidth = 0;
    private int realHeight = 0;

    private int reserved1 = 0;

    private int reserved2 = 0;
    private final int headerLength = 24;

    private int reserved3 = 18;

    private boolean keyFrame = false; // 1 byte

    private int sequenceNumber = 0; // 2byte

    private long timeStamp = 0; // 4byte

    private int frameLength = 0;

    private byte[] data = null;

    private long extraTime = 0;

    private int dataLength = 0;

    public SrsAvFrame(int width, int height) {
        // Room for a 4:2:0 frame plus the largest header; 544x960 gives 783360 + 24 = 783384
        // bytes.
        data = new byte[width * height * 3 / 2 + headerLength];
    }

    public void fill(byte[] nv12, int nv12FrameLength, int frameLength, boolean keyFrame,
            int width, int height, int seqNum, long timestamp) {
        this.frameLength = frameLength;
        this.keyFrame = keyFrame;
        this.realWidth = reserved1 = width;
        this.realHeight = reserved2 = height;
        sequenceNumber = seqNum;
        timeStamp = timestamp;
        // Non-key frames leave out the 8-byte size block, so a 5000-byte payload gives 5024 bytes
        // for a key frame and 5016 for any other frame.
        dataLength = nv12FrameLength + (keyFrame ? headerLength : headerLength - 8);

        // Layout: frame length as 4 little-endian bytes, a byte holding 18, a flags byte with bit
        // 2 for key frames, 2-byte sequence, 4-byte timestamp and 4-byte extra time. Key frames
        // then add width, height and their copies, 2 bytes each.
        int startPos = 0;
        // frame length
        ByteUtils.writeIntLittleEndian(frameLength, data, startPos, startPos += 4);
        // reserved
        ByteUtils.writeIntBigEndian(reserved3, data, startPos,
                startPos += 1);
        // flags
        data[startPos] = ByteUtils.setBit(keyFrame, (byte) 0, 2);
        // setBit writes the byte in place, so the offset is advanced separately.
        startPos += 1;
        // Sequence Num
        ByteUtils.writeLongBigEndian(sequenceNumber, data, startPos,
                startPos += 2);
        // Timestamp
        ByteUtils.writeLongBigEndian(timeStamp, data, startPos,
                startPos += 4);
        // extra time
        ByteUtils.writeLongBigEndian(extraTime, data, startPos,
                startPos += 4);
        if (keyFrame) {
            ByteUtils.writeLongBigEndian(realWidth, data, startPos,
                    startPos += 2);
            ByteUtils.writeLongBigEndian(realHeight, data, startPos,
                    startPos += 2);
            ByteUtils.writeLongBigEndian(reserved1, data, startPos,
                    startPos += 2);
            ByteUtils.writeLongBigEndian(reserved2, data, startPos,
                    startPos += 2);
        }
        // data
        System.arraycopy(nv12, 0, data, startPos, nv12FrameLength);
    }

    public int getDataLength() {
        return dataLength;
    }

    public byte[] getData() {
        return data;
    }

    public int getRealWidth() {
        return realWidth;
    }

    public int getRealHeight() {
        return realHeight;
    }

    public int getSequenceNumber() {
        return sequenceNumber;
    }

    public long getTimeStamp() {
        return timeStamp;
    }

    @Override
    public String toString() {
        return "SrsAvFrame: getSequenceNumber:" + getSequenceNumber() + " getTimeStamp:"
                + getTimeStamp()
                + " getRealWidth:" + getRealWidth() + " getRealHeight:" + getRealHeight();
    }

    private static int LAST_WIDTH;
    private static int LAST_HEIGHT;

    public static SrsAvFrame obtain(int width, int height) {
        // The size is shared by all callers. A new size empties the pool, and new frames take the
        // current size.
        if (width != LAST_WIDTH || height != LAST_HEIGHT) {
            framePool.clear();
            LAST_WIDTH = width;
            LAST_HEIGHT = height;
        }
        SrsAvFrame frame = framePool.acquire();
        return frame == null ? new SrsAvFrame(LAST_WIDTH, LAST_HEIGHT) : frame;
    }

    /**
     * The data buffer is kept for reuse while it fits the current size, and its contents are not
     * cleared.
     */
    @Override
    public void recycle() {
        realWidth = 0;
        realHeight = 0;
        reserved1 = 0;
        reserved2 = 0;
        reserved3 = 18;

        keyFrame = false;

        sequenceNumber = 0;

        timeStamp = 0;
        frameLength = 0;
        extraTime = 0;
        dataLength = 0;

        // A frame made at 544x960 (783384 bytes) and recycled after a change to 720x1280 (1382424)
        // is not pooled.
        if (data.length == LAST_WIDTH * LAST_HEIGHT * 3 / 2 + headerLength) {
            framePool.release(this);
        }
    }
}
