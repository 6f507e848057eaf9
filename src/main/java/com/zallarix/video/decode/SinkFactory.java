/*
 * Base for frame decoders. push queues received frames, and a thread started by start takes them
 * one at a time. It checks that sequence numbers run on without gaps and passes accepted frames to
 * the subclass's decodeFrame. After a gap it drops frames until the next key frame, telling the
 * Callback when dropping starts and ends. The queue is capped at 40 by discarding the oldest
 * frames. stop only clears running; the thread notices on its next pass, empties the queue and
 * calls closeDecoder.
 */
package com.zallarix.video.decode;

import com.zallarix.video.frame.ReceiveFrame;
import com.zallarix.video.api.PacketSink;
import com.zallarix.video.util.Log2;

import java.util.Vector;

public abstract class SinkFactory implements PacketSink, Runnable {

    private static final String TAG = "H264Decoder";
    
    private static final int MAX_VECTOR_SIZE = 40;

    /**
     * Zero-length array used only as the monitor guarding frameQueue between push and pollFrame.
     */
    private byte[] queueLock = new byte[0];

    private volatile boolean running = false;
    
    private Vector<ReceiveFrame> frameQueue = new Vector<ReceiveFrame>();
    
    /**
     * Identifies the current worker. A second start replaces it, so the older thread leaves its
     * loop and skips cleanup.
     */
    private volatile Thread thread;
    
    protected Callback listener;
    
    public static SinkFactory create() {
      return new SoftDecoder();
    }
    
    
    /**
     * Trims after adding, so the new frame stays and the oldest ones go. At 41 frames the head is
     * recycled, leaving 40.
     */
    @Override
    public void push(ReceiveFrame frame) {
        synchronized (queueLock) {
            frameQueue.addElement(frame);
            if (frameQueue.size() > MAX_VECTOR_SIZE) {
                Log2.warn(TAG, "超过最大缓冲" + MAX_VECTOR_SIZE + ",开始丢帧:" + frameQueue.size());
                trimQueue(frameQueue, MAX_VECTOR_SIZE);
            }
        }

    }
    
    protected final void trimQueue(Vector<ReceiveFrame> queue, int maxLeft) {
        while (queue.size() > maxLeft) {
            ReceiveFrame frame = queue.elementAt(0);
            queue.removeElementAt(0);
            frame.recycle();
        }
    }
    
    
    /**
     * Key frames always pass; otherwise seq must be exactly one above the previous number, with
     * 65535 followed by 0. A previous 10 with seq 12 is a gap. Since run starts lastSeq at
     * Integer.MAX_VALUE, the first frame passes only if it is a key frame or is numbered one above
     * that value.
     */
    private final boolean isNextFrame(ReceiveFrame frame, long previousSeqNum) {
        long seq = frame.getSequenceNumber();

        // 关键帧总是新的。
        if (frame.isKeyFrame()) {
            return true;
        }

        // 序号从65535回绕后,下一帧应为0.
        if (previousSeqNum == 65535)  return (seq == 0);

        return (seq - previousSeqNum == 1);
    }

    /**
     * Synchronized with run's cleanup block. A replaced thread therefore either finishes its
     * cleanup first, or sees that it is no longer current and skips it.
     */
    @Override
    public final synchronized void start() {
        running = true;
        thread = new Thread(this);
        thread.start();
    }

    public final void stop() {
        running = false;
    }
    
    /**
     * onRelease runs right away, before the worker has stopped; closeDecoder runs later on the
     * worker thread.
     */
    @Override
    public final void release() {
        stop();
        onRelease();
        Log2.info(TAG, "release");
    } 
    @Override
    public final boolean isRunning() {
        return running;
    }
    
    private ReceiveFrame pollFrame() {
        ReceiveFrame frame = null;
        synchronized (queueLock) {
            if (frameQueue.size() > 0) {   
                frame = frameQueue.elementAt(0);
                frameQueue.removeElementAt(0);
            }
        }
        return frame;
    }
    
    @Override
    public void run() {
        ReceiveFrame frame = null;
        int lastSeq = Integer.MAX_VALUE;
        long seq = 0;
        int dropSeq = 0;
        long waitSeqTime = 0;
        int realWidth = 0,realHeight = 0;
        boolean waitKeyState = false;

        while (running && Thread.currentThread() == thread) {
            frame = pollFrame();
            if (frame != null) {
                // The size is taken from the latest key frame and stamped on each decoded frame
                // through setRealSize.
                if (frame.isKeyFrame()) {
                    realWidth = frame.getRealWidth();
                    realHeight = frame.getRealHeight();
                }
                seq = frame.getSequenceNumber();
                if (seq == 0) {
                    Log2.error(TAG, frame.toString());
                }

                /**
                 * After a gap in the sequence, discard everything
                 * up to the next key frame
                 */
                if (waitKeyState) {
                    if (frame.isKeyFrame()) {
                        if(listener != null){
                            listener.onEndDropFrame((int)seq);
                        }
                        waitKeyState = false;
                        Log2.warn(TAG, "结束等待关键帧状态:" + seq + " 共用时:" + (System.currentTimeMillis() - waitSeqTime) + "ms 共丢帧:"
                                + (seq - dropSeq));
                    } else {
                        frame.recycle();
                        frame = null;
                        continue;
                    }
                } else {
                    // The frame that breaks the sequence is dropped too. Its number is kept so
                    // that the end log can count: a gap at 15 ended by a key frame at 30 reports
                    // 15 dropped.
                    if (!isNextFrame(frame, lastSeq)) {
                        waitKeyState = true;
                        waitSeqTime = System.currentTimeMillis();
                        dropSeq = (int)seq;
                        frame.recycle();
                        frame = null;
                        if(listener != null){
                            listener.onStartDropFrame(lastSeq, (int)seq);
                        }
                        Log2.warn(TAG, "检测到丢帧.开始等待>> curr:" + seq + " last:" + lastSeq);
                        continue;
                    }
                }
                frame.setRealSize(realWidth, realHeight);
                decodeFrame(frame);
                lastSeq = (int)seq;
            }

            /* Dispose the current frame and look for another */
            if (frame != null) {
                frame.recycle();
                frame = null;
            }

            /* Relax */
            try {
                // Dropped frames reach continue and skip this pause, so a drop run drains quickly.
                // Each decoded frame or empty poll costs 30 ms, which limits decoding to about 33
                // frames a second.
                Thread.sleep(30);
            } catch (InterruptedException e) {
                Log2.logThrowable(TAG, e);
            }
        }
        if (frame != null) {
            frame.recycle();
        }
        synchronized (this) {
            if (Thread.currentThread() == thread) {
                running = false;
                synchronized (queueLock) {
                    // Frames still queued are recycled before the decoder closes.
                    trimQueue(frameQueue, 0);
                }
                closeDecoder();
            }
        }
        Log2.info(TAG, "Decoder thread is over!");
    }
    
    @Override
    public void setCallback(Callback listener) {
        this.listener = listener;
    }

    
    public abstract void decodeFrame(ReceiveFrame frame);
    
    
    public abstract void closeDecoder();
    
    
    public abstract void onRelease();
}
