package com.zallarix.video.api;

import com.zallarix.video.frame.RawFrame;

/**
 * Encodes camera frames for sending (VideoEncoder: the hardware or the software encoder).
 */
public interface Encoder {
    interface Listener {
        void onEncodedFrame(byte[] data, int length, boolean keyframe, int width, int height);
    }

    void configure(int bitrateKbps, int frameRate);

    void start();

    boolean isRunning();

    void setListener(Listener listener);

    /** Queues a frame; the encoder recycles it. */
    void enqueue(RawFrame frame);

    void release();
}
