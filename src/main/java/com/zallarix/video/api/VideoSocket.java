package com.zallarix.video.api;

import com.zallarix.video.frame.ReceiveFrame;

/**
 * The media server link for video packets (VideoUdpSocket); its run() is the receiving loop.
 */
public interface VideoSocket extends Runnable {
    interface VideoSocketCallback {
        void onFrame(ReceiveFrame frame);
    }

    void initSendSession(String address, int userId, int port);

    void initReceiveSession(String address, int port);

    void setReceiveCallback(VideoSocketCallback callback);

    /** Sends one encoded frame; the bytes sent, 0 when sending is off, negative on failure. */
    int send(byte[] data, int length, boolean keyframe, int width, int height);

    void startReceiving();

    boolean isReceiving();

    int sendActivate(byte[] data, int length);

    void release();
}
