package com.zallarix.record.utils.media;

import com.zallarix.record.utils.Pools;

import java.nio.ByteBuffer;

/**
 * One encoded sample on its way to the muxer: its bytes and the codec's buffer info (offset,
 * size, presentation time and flags). Pooled like FrameData.
 */
public class MediaPacket {
    private static final Pools.SynchronizedPool<MediaPacket> pool = new Pools.SynchronizedPool<MediaPacket>();

    public ByteBuffer buffer;
    public int offset;
    public int size;
    public long timestampUs;
    public int flags;

    public static MediaPacket obtain() {
        MediaPacket packet = pool.acquire();
        return packet != null ? packet : new MediaPacket();
    }

    public void setInfo(int offset, int size, long timestampUs, int flags) {
        this.offset = offset;
        this.size = size;
        this.timestampUs = timestampUs;
        this.flags = flags;
    }

    public void setBuffer(ByteBuffer buffer) {
        this.buffer = buffer;
    }

    public void recycle() {
        buffer = null;
        pool.release(this);
    }
}
