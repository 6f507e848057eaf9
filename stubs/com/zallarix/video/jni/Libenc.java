/*
 * Stand-in for the video library's x264 wrapper (com.zallarix.video.jni.Libenc; the native
 * encoder is not served and is not rebuilt here): the "encoded" frame is the I420 frame itself,
 * which the Libdec stand-in takes back as it is. Every gop-th frame counts as a key frame.
 */
package com.zallarix.video.jni;

public class Libenc {
    public interface X264EncodeCallBack {
        void onSoftEncodedData(int size, long currentFrameDTS, boolean isKeyFrame);
    }

    private X264EncodeCallBack callBack;
    private int width;
    private int height;
    private int gop = 1;
    private boolean open;
    private long frames;

    public void setCallBack(X264EncodeCallBack callBack) {
        this.callBack = callBack;
    }

    public void setOutputResolution(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public void setEncoderFps(int fps) {
    }

    public void setEncoderGop(int gop) {
        this.gop = Math.max(1, gop);
    }

    public void setEncoderBitrate(int bitrate) {
    }

    public void setEncoderPreset(String preset) {
    }

    /** False when no output size was set. */
    public boolean openSoftEncoder() {
        open = width > 0 && height > 0;
        frames = 0;
        return open;
    }

    public void closeSoftEncoder() {
        open = false;
    }

    /** Copies the width x height I420 frame into out and reports it to the callback. */
    public void encode(byte[] i420, byte[] out, int width, int height, long timestamp) {
        int size = width * height * 3 / 2;
        if (!open || i420.length < size || out.length < size) {
            return;
        }
        System.arraycopy(i420, 0, out, 0, size);
        boolean key = frames % gop == 0;
        frames++;
        if (callBack != null) {
            callBack.onSoftEncodedData(size, timestamp, key);
        }
    }
}
