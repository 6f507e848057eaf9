/*
 * Holds an I420 image split into Y, U and V arrays. Frames are pooled per size: obtain sets the
 * current size and clears the pool when it changes, and recycle returns only frames of that size.
 */
package com.zallarix.video.frame;

import com.zallarix.video.util.ObjectPool;

public class YuvFrame extends BaseFrame {
    private final static ObjectPool.SynchronizedPool<YuvFrame> framePool = new ObjectPool.SynchronizedPool<>();

    public byte[] yPlane;

    public byte[] uPlane;

    public byte[] vPlane;

    public YuvFrame() {
        // The size comes from the last obtain call, so create frames through obtain. U and V are
        // each a quarter of Y.
        width = LAST_WIDTH;
        height = LAST_HEIGHT;
        yPlane = new byte[width * height];
        uPlane = new byte[yPlane.length / 4];
        vPlane = new byte[yPlane.length / 4];
    }

    private static int LAST_WIDTH;
    private static int LAST_HEIGHT;

    public static YuvFrame obtain(int width, int height) {
        if (width != LAST_WIDTH || height != LAST_HEIGHT) {
            framePool.clear();
            LAST_WIDTH = width;
            LAST_HEIGHT = height;
        }
        YuvFrame frame = framePool.acquire();
        return frame == null ? new YuvFrame() : frame;
    }

    public void fillPlanes(byte[] data) {
        if (data == null || data.length == 0) {
            return;
        }
        // data must hold width*height*3/2 bytes in Y, U, V order. At 4x4, Y is bytes 0-15, U is
        // 16-19 and V is 20-23.
        System.arraycopy(data, 0, yPlane, 0, yPlane.length);
        System.arraycopy(data, yPlane.length, uPlane, 0, uPlane.length);
        System.arraycopy(data, yPlane.length + uPlane.length, vPlane, 0, vPlane.length);
    }

    @Override
    public void recycle() {
        if (width != LAST_WIDTH || height != LAST_HEIGHT) {
            return;
        }
        framePool.release(this);
    }
}
