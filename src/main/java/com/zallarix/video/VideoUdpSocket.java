/*
 * Implements the video socket over a native RTP library. send packs each encoded frame into a
 * pooled SrsAvFrame that carries the user id, a 16-bit sequence number and a millisecond
 * timestamp. A background thread polls for packets and hands each parsed ReceiveFrame to the
 * callback. release stops and joins that thread before closing the native library.
 */
package com.zallarix.video;

import com.zallarix.video.api.VideoSocket;
import com.zallarix.video.frame.ReceiveFrame;
import com.zallarix.video.frame.SrsAvFrame;
import com.zallarix.video.jni.Librtp;
import com.zallarix.video.util.Log2;

public class VideoUdpSocket implements VideoSocket {

    /**
     * Volatile so the receive loop sees a stop requested from another thread.
     */
    private volatile boolean receiving = false;

    private Thread receiveThread;

    private int userId = 0;

    private VideoSocket.VideoSocketCallback receiveCallback;
    
    private int sequence = 0;
    
    private boolean sendEnabled = false;

    private Librtp rtp = new Librtp();

    @Override
    public void initSendSession(String address, int userId, int port) {
        this.userId = userId;
        // The native init signals success with 1. Any other result leaves sending disabled, and
        // send then returns 0.
        sendEnabled = rtp.initSendSession(address, port) == 1;
        StringBuilder builder = new StringBuilder();
        builder.append("initSendSession").append(" address:").append(address).append(" userId:");
        builder.append(userId).append(" port:").append(port);
        builder.append(" sendEnabled:").append(sendEnabled);
        Log2.info("VideoUDPSocket", builder.toString());
    }

    @Override
    public void initReceiveSession(String address, int port) {
        int result = rtp.initRecevieSession(address, port);
        StringBuilder builder = new StringBuilder();
        builder.append("initReceiveSession").append(" address:").append(address);
        builder.append(" port:").append(port).append(" code:").append(result);
        Log2.info("VideoUDPSocket", builder.toString());
    }

    @Override
    public void setReceiveCallback(final VideoSocket.VideoSocketCallback callback) {
        this.receiveCallback = callback;
    }

    @Override
    public int send(byte[] data, int length, boolean keyframe, int width, int height) {
        int count = 0;
        if (sendEnabled && rtp != null) {
            int sequence = nextSequence();
            long time = System.currentTimeMillis();
            SrsAvFrame frame = SrsAvFrame.obtain(width, height);
            frame.fill(data, length, userId, keyframe, width, height, sequence, time);
            // On success, the reported count is the packed frame's length, not the caller's
            // length.
            count = rtp.sendPacket(frame.getData(), frame.getDataLength());
            if (count < 0) {
                Log2.warn("VideoUDPSocket", "vrtp send data to server is failed! code:" + count);
            } else {
                count = frame.getDataLength();
            }
            // The pooled frame is recycled whether the send succeeded or failed.
            frame.recycle();
        }
        return count;
    }
    
    // sequence numbers wrap around at 16 bits
    private int nextSequence() {
        // For example, a counter at 65535 returns 65535 and wraps to 0 for the next call.
        int result = sequence++;
        if (sequence >= 65536) {
            sequence = 0;
        }
        return result;
    }

    @Override
    public void startReceiving() {
        // Every call starts a new thread, so callers must check isReceiving first.
        receiving = true;
        receiveThread = new Thread(this);
        receiveThread.start();
    }
    
    public void stopReceiving() {
        receiving = false;
    }
    
    @Override
    public boolean isReceiving() {
        return receiving;
    }

    @Override
    public void run() {
        // The buffer is sized for one 1280x720 YUV 4:2:0 frame, which is 1,382,400 bytes. It is
        // reused for every packet.
        byte[] buffer = new byte[1280 * 720 * 3 / 2];
        while (receiving) {
            if (rtp != null) {
                int length = rtp.getPacket(buffer);
                if (length > 0) {
                    ReceiveFrame frame = ReceiveFrame.obtain();
                    frame.parseHeader(buffer, length, false);
                    if (receiveCallback != null) {
                        receiveCallback.onFrame(frame);
                    } else {
                        // The frame is returned to its pool when there is no callback to take it.
                        frame.recycle();
                    }
                } else {
                    try {
                        // When no packet is ready, the loop waits 20 ms instead of spinning. An
                        // interrupt is only logged, and polling goes on while receiving stays
                        // true.
                        Thread.sleep(20);
                    } catch (InterruptedException e) {
                        Log2.logThrowable("VideoUDPSocket", e);
                    }
                }
            }
        }
        receiving = false;
        Log2.warn("VideoUDPSocket", "Receive thread is over!");
    }

    @Override
    public int sendActivate(byte[] data, int length) {
        return rtp != null ? rtp.sendActivatePacket(data, length) : 0;
    }

    @Override
    public void release() {
        stopReceiving();
        Thread thread = receiveThread;
        // The join is skipped when release runs on the receive thread itself, which would
        // otherwise wait forever. Interrupts during the join are remembered and restored
        // afterwards.
        if (thread != null && thread != Thread.currentThread()) {
            boolean interrupted = false;
            while (thread.isAlive()) {
                try {
                    thread.join();
                } catch (InterruptedException e) {
                    interrupted = true;
                }
            }
            if (interrupted) {
                Thread.currentThread().interrupt();
            }
        }
        if (rtp != null) {
            rtp.close();
            // Once rtp is null, send and sendActivate return 0, and any poll loop still running
            // skips its reads.
            rtp = null;
        }
        Log2.info("VideoUDPSocket", "release");
    }
}
