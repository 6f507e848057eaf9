package com.zallarix.video.frame;

import com.zallarix.video.util.ObjectPool;

/**
 * A camera preview frame in NV21 with the rotation and mirroring the encoder must apply.
 */
public class RawFrame extends BaseFrame {
    private static final ObjectPool.SynchronizedPool<RawFrame> framePool = new ObjectPool.SynchronizedPool<>();

    private byte[] data;
    private int rotate;
    private boolean flip;

    /** A pooled frame holding a copy of the preview bytes. */
    public static RawFrame obtain(byte[] nv21, int width, int height, int rotate, boolean flip) {
        RawFrame frame = framePool.acquire();
        if (frame == null) {
            frame = new RawFrame();
        }
        if (frame.data == null || frame.data.length != nv21.length) {
            frame.data = new byte[nv21.length];
        }
        System.arraycopy(nv21, 0, frame.data, 0, nv21.length);
        frame.width = width;
        frame.height = height;
        frame.rotate = rotate;
        frame.flip = flip;
        frame.timestamp = System.currentTimeMillis();
        return frame;
    }

    public byte[] getData() {
        return data;
    }

    public int getRotate() {
        return rotate;
    }

    public boolean isFlip() {
        return flip;
    }

    @Override
    public void recycle() {
        framePool.release(this);
    }
}
