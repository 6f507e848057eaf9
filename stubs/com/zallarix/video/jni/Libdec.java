/*
 * Stand-in for the video library's H.264 decoder wrapper (com.zallarix.video.jni.Libdec; the
 * native decoder is not served and is not rebuilt here): frames from the Libenc stand-in are
 * I420 already, so "decoding" copies them out.
 */
package com.zallarix.video.jni;

public final class Libdec {
    private static int frameSize;

    private Libdec() {
    }

    /** 0 once the decoder expects width x height frames. */
    public static int initDecoder(int width, int height) {
        frameSize = width * height * 3 / 2;
        return 0;
    }

    public static int releaseDecoder() {
        frameSize = 0;
        return 0;
    }

    /** The bytes of the frame written to out, or -1 when it is not a whole frame of the set size. */
    public static int decodeH264Frame(byte[] data, int length, byte[] out) {
        if (frameSize == 0 || length < frameSize || out.length < frameSize) {
            return -1;
        }
        System.arraycopy(data, length - frameSize, out, 0, frameSize);
        return frameSize;
    }
}
