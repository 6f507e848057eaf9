/*
 * A video frame holder with image bytes, size, rotation, mirroring and timestamp, reused through a
 * shared object pool. Callers get an instance from obtain, fill it with set and hand it back with
 * recycle; clearPool drops the pooled instances.
 */
package com.zallarix.record.utils;

/**
 * 帧数据,通过对象池复用
 **/

public class FrameData {
    private static Pools.SynchronizedPool<FrameData> pool = new Pools.SynchronizedPool<FrameData>();
    /**
     * This static lock also serializes pool access across obtain, clearPool and recycle, on top of
     * the pool's own lock.
     */
    private static Object lock = new Object();

    public byte[] data;
    public int width;
    public int height;
    public int rotation;
    public boolean mirrored;
    public long timestamp;

    /**
     * Reuses a pooled frame when one is available, so its fields and data may still hold an
     * earlier frame's values until set is called.
     */
    public static FrameData obtain() {
        synchronized (lock) {
            FrameData poolData = pool.acquire();
            if (poolData == null) {
                poolData = new FrameData();
            }
            return poolData;
        }
    }

    public static void clearPool(){
        synchronized (lock) {
            pool.clear();
        }
    }

    /**
     * @param yuv data is in format YUV420sp (NV21).
     */
    public void set(byte[] yuv, int width, int height, int rotation, boolean mirrored) {
        this.width = width;
        this.height = height;
        this.rotation = rotation;
        this.mirrored = mirrored;
        // An NV21 frame is a full-size Y plane plus half-size interleaved chroma, so 640x480 needs
        // 640*480*3/2 = 460800 bytes.
        int outputLength = width * height * 3 / 2;
        // The existing array is kept when its length already fits, which avoids allocating a new
        // one for each frame of the same size.
        if (this.data == null || this.data.length != outputLength) {
            this.data = new byte[outputLength];
        }
        // Copies only the first outputLength bytes, so yuv must hold at least that many or
        // arraycopy throws.
        System.arraycopy(yuv, 0, this.data, 0, outputLength);
    }

    /** Return this frame data object to the pool. */
    public void recycle() {
        synchronized (lock) {
            // Recycling the same frame twice throws IllegalStateException, because the pool
            // rejects an instance it already holds.
            pool.release(this);
        }
    }
}
