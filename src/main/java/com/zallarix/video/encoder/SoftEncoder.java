/*
 * Encodes NV21 frames to H.264 in software through the native Libenc wrapper, driven by the base
 * class's encode thread. Each frame is converted to I420 in i420Buffer and then encoded into
 * yuvBuffer. Libenc reports each result through onSoftEncodedData, which passes yuvBuffer to the
 * listener.
 */
package com.zallarix.video.encoder;

import com.zallarix.video.util.Log2;
import com.zallarix.video.jni.Libenc;
import com.zallarix.video.jni.Libyuv;

public class SoftEncoder extends VideoEncoder implements Libenc.X264EncodeCallBack {
    private final String preset = "ultrafast";

    private Libenc x264Encoder;
    private volatile boolean opened = false;
    private Object lock = new Object();
    private byte[] i420Buffer = null;

    public SoftEncoder() {
        Log2.info("SoftEncoder", "SoftEncoder");
        x264Encoder = new Libenc();
        x264Encoder.setCallBack(this);
    }

    @Override
    public void configure(int bitrateKbps, int frameRate) {
        super.configure(bitrateKbps, frameRate);

        int yuvSize = width * height * 3 / 2;
        // Sized like yuvBuffer at width*height*3/2 bytes, 783360 at 544x960; it is reallocated
        // only when that size changes.
        if (i420Buffer == null || i420Buffer.length != yuvSize) {
            i420Buffer = new byte[yuvSize];
        }
    }

    @Override
    public void start() {
        x264Encoder.setOutputResolution(width, height);
        x264Encoder.setEncoderFps(frameRate);
        x264Encoder.setEncoderGop(gop);
        x264Encoder.setEncoderBitrate(bitrate);
        x264Encoder.setEncoderPreset(preset);

        // The encode thread starts only if the native encoder opened; otherwise running stays
        // false and enqueue recycles incoming frames.
        opened = x264Encoder.openSoftEncoder();
        if (opened) {
            super.start();
        } else {
            Log2.debug("SoftEncoder", "openSoftEncoder faild! code:" + opened);
        }
    }

    @Override
    public void stop() {
        // running is cleared before the lock is taken. An encodeFrame that enters the lock after
        // the close therefore sees isRunning false and never touches the closed encoder.
        super.stop();
        if (opened) {
            synchronized (lock) {
                Log2.info("SoftEncoder", "[stop]");
                opened = false;
                x264Encoder.closeSoftEncoder();
            }
        }
    }

    @Override
    public void onSoftEncodedData(int size, long currentFrameDTS, boolean isKeyFrame) {
        if (listener != null) {
            listener.onEncodedFrame(yuvBuffer, size, isKeyFrame, width, height);
        }
    }

    @Override
    protected void encodeFrame(byte[] data, int frameWidth, int frameHeight, long timestamp,
            int rotate, boolean flip) {
        synchronized (lock) {
            if (!isRunning()) {
                return;
            }
            boolean done = Libyuv.NV21ToI420(
                    data, frameWidth, frameHeight, flip, rotate, i420Buffer, width, height);
            if (done) {
                x264Encoder.encode(i420Buffer, yuvBuffer, width, height, timestamp);
            }
        }
    }

    @Override
    public void release() {
        stop();
        Log2.info("SoftEncoder", "release");
    }
}
