/*
 * Base class for the encoders. It holds the encoding parameters and a short queue of raw frames,
 * and runs one thread that paces frames into the subclass's encodeFrame, stamped in milliseconds
 * since start. Callers configure, start, enqueue and finally stop.
 */
package com.zallarix.video.encoder;

import com.zallarix.video.api.Encoder;
import com.zallarix.video.frame.RawFrame;
import com.zallarix.video.util.CodecUtils;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.concurrent.ConcurrentLinkedQueue;

public abstract class VideoEncoder implements Encoder {

    // encode mode
    @Retention(RetentionPolicy.SOURCE)
    public @interface EncodeMode {
        /**
         * 自动模式，当支持硬编时使用硬编，否则使用软编
         */
        int ENCODE_AUTO = 0;

        /**
         * 使用硬件编码
         */
        int ENCODE_HARD = 2;

        /**
         * 软件编码
         */
        int ENCODE_SOFT = 1;
    }

    private final int encodeMode = EncodeMode.ENCODE_HARD;

    private int frameIntervalMs = 60;

    protected Listener listener;

    protected int bitrate = 800 * 1024 * 3 / 2;

    protected int frameRate = 24;

    protected int gop = frameRate;

    protected byte[] yuvBuffer = null;

    protected int width = 544;

    protected int height = 960;

    private volatile boolean running = false;
    private long startTime;

    private ConcurrentLinkedQueue<RawFrame> frameQueue = new ConcurrentLinkedQueue<>();

    @Override
    public void configure(int bitrateKbps, int frameRate) {
        // Kilobits become bits with a factor of 1024, so 800 gives 819200. frameRate must be
        // positive, because the division throws on zero. At 25 fps the interval is 40 ms and gop
        // is 25.
        bitrate = bitrateKbps * 1024;
        this.frameRate = frameRate;

        gop = frameRate;
        frameIntervalMs = 1000 / this.frameRate;

        int yuvSize = width * height * 3 / 2;
        if (yuvBuffer == null || yuvBuffer.length != yuvSize) {
            yuvBuffer = new byte[yuvSize];
        }

    }

    public static Encoder createEncoder(@EncodeMode int encodeMode) {
        // AUTO and HARD use HardEncoder when a hardware codec exists; SOFT, or the lack of a
        // hardware codec, gives SoftEncoder.
        boolean isHardMode = encodeMode == EncodeMode.ENCODE_HARD || encodeMode == EncodeMode.ENCODE_AUTO;
        boolean supportHD = CodecUtils.hasHardwareCodec();
        return isHardMode && supportHD ? new HardEncoder() : new SoftEncoder();
    }

    private volatile Thread encodeThread;

    @Override
    public synchronized void start() {
        running = true;
        startTime = System.currentTimeMillis();
        // Every start makes a new thread. An older thread sees it is no longer encodeThread and
        // leaves its loop.
        encodeThread = new Thread(encodeLoop);
        encodeThread.start();
    }

    public void stop() {
        running = false;
    }

    @Override
    public final boolean isRunning() {
        return running;
    }

    @Override
    public final void setListener(Listener listener) {
        this.listener = listener;
    }

    private void trimQueue(ConcurrentLinkedQueue<RawFrame> queue, int trimQueueSize) {
        while (queue.size() > trimQueueSize) {
            RawFrame frame = queue.poll();
            frame.recycle();
        }
    }

    @Override
    public final void enqueue(RawFrame frame) {
        if (!isRunning()) {
            frame.recycle();
            return;
        }
        frameQueue.add(frame);
        // Keeps only the two newest frames and recycles older ones from the head, so a slow
        // encoder drops frames instead of falling behind.
        trimQueue(frameQueue, 2);
    }

    private Runnable encodeLoop = new Runnable() {
        @Override
        public void run() {
            while (running && Thread.currentThread() == encodeThread) {
                long sleepTime = frameIntervalMs;
                RawFrame frame = frameQueue.poll();
                if (frame != null) {
                    long encodeStart = System.currentTimeMillis();
                    long timestamp = encodeStart - startTime;
                    encodeFrame(frame.getData(), frame.width, frame.height, timestamp, frame.getRotate(), frame.isFlip());
                    // Sleeps out the rest of the frame interval: with 40 ms and a 30 ms encode it
                    // sleeps 10 ms, and a longer encode still sleeps 5 ms. With an empty queue it
                    // sleeps the whole interval.
                    sleepTime = frameIntervalMs - (System.currentTimeMillis() - encodeStart);
                    if (sleepTime <= 0) {
                        sleepTime = 5;
                    }
                    frame.recycle();
                }
                try {
                    Thread.sleep(sleepTime);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            synchronized (VideoEncoder.this) {
                // Locked with start so a new thread can't be installed between this check and the
                // drain. Only the current thread clears the queue, which leaves a newer session's
                // frames alone.
                if (Thread.currentThread() == encodeThread) {
                    running = false;
                    trimQueue(frameQueue, 0);
                }
            }
        }
    };

    protected abstract void encodeFrame(byte[] data, int frameWidth,
            int frameHeight, long timestamp, int rotate, boolean flip);
}
