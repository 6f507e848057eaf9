package com.zallarix.video.api;

import com.zallarix.video.frame.ReceiveFrame;
import com.zallarix.video.frame.YuvFrame;

/**
 * Takes the received video packets in order and decodes them (SinkFactory).
 */
public interface PacketSink {
    interface Callback {
        /** Frames are lost: the ones after sequence number lastSeq up to seq are dropped until the next key frame. */
        void onStartDropFrame(int lastSeq, int seq);

        void onFrame(YuvFrame frame);

        /** The key frame with this sequence number ends a run of dropped frames. */
        void onEndDropFrame(int seq);
    }

    /** Queues a received frame; the sink recycles it. */
    void push(ReceiveFrame frame);

    void setCallback(Callback callback);

    void start();

    boolean isRunning();

    void release();
}
