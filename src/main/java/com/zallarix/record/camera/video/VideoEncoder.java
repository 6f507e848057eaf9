package com.zallarix.record.camera.video;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;

import com.zallarix.record.utils.CMediaFormat;
import com.zallarix.record.utils.RecorderLogger;
import com.zallarix.record.utils.media.MediaPacket;

import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * Encodes the camera's NV21 frames to H.264 with Android's MediaCodec. The codec is set up at the
 * first frame, with that frame's size; each encoded buffer (the codec config first) goes to the
 * callback with its buffer info.
 */
public class VideoEncoder {
    private static final String TAG = "VideoEncoder";
    private static final String MIME = "video/avc";
    /** The frame rate that the camera preview is asked for. */
    public static int vFramerate = 25;

    public interface Callback {
        void onEncodedFrame(ByteBuffer codecData, MediaPacket packet);
    }

    private Callback callback;
    private int bitrate = 2000000;
    private MediaCodec codec;
    private CMediaFormat format;
    private byte[] nv12;
    private final MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();

    public static VideoEncoder createEncoder() {
        return new VideoEncoder();
    }

    public void setCallBack(Callback callback) {
        this.callback = callback;
    }

    public void configure(int frameRate, int bitrate) {
        if (frameRate > 0) {
            vFramerate = frameRate;
        }
        if (bitrate > 0) {
            this.bitrate = bitrate;
        }
    }

    /** The returned format gets the real frame size when the first frame arrives. */
    public synchronized CMediaFormat start(int rotation, int width, int height) {
        format = new CMediaFormat();
        format.rotation = rotation;
        format.width = width;
        format.height = height;
        format.frameRate = vFramerate;
        return format;
    }

    public synchronized void onProcessedFrame(byte[] data, int width, int height, long timestampUs, int rotation, boolean mirrored) {
        if (format == null) {
            return;
        }
        if (codec == null && !openCodec(width, height)) {
            return;
        }
        int frameSize = width * height * 3 / 2;
        if (nv12 == null || nv12.length != frameSize) {
            nv12 = new byte[frameSize];
        }
        // NV21 holds V before U; the codec's semi-planar input wants U first.
        int ySize = width * height;
        System.arraycopy(data, 0, nv12, 0, ySize);
        for (int i = ySize; i + 1 < frameSize; i += 2) {
            nv12[i] = data[i + 1];
            nv12[i + 1] = data[i];
        }
        try {
            int index = codec.dequeueInputBuffer(10000);
            if (index >= 0) {
                ByteBuffer input = codec.getInputBuffer(index);
                input.clear();
                if (input.remaining() < frameSize) {
                    RecorderLogger.logWarn(TAG, "frame " + frameSize + " > input " + input.remaining());
                    codec.queueInputBuffer(index, 0, 0, timestampUs, 0);
                } else {
                    input.put(nv12, 0, frameSize);
                    codec.queueInputBuffer(index, 0, frameSize, timestampUs, 0);
                }
            }
            drain();
        } catch (IllegalStateException e) {
            RecorderLogger.logWarnThrowable(TAG, "encode", e);
        }
    }

    private boolean openCodec(int width, int height) {
        try {
            MediaFormat mediaFormat = MediaFormat.createVideoFormat(MIME, width, height);
            mediaFormat.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar);
            mediaFormat.setInteger(MediaFormat.KEY_BIT_RATE, bitrate);
            mediaFormat.setInteger(MediaFormat.KEY_FRAME_RATE, vFramerate);
            mediaFormat.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 1);
            codec = MediaCodec.createEncoderByType(MIME);
            codec.configure(mediaFormat, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
            codec.start();
            format.width = width;
            format.height = height;
            return true;
        } catch (IOException | RuntimeException e) {
            RecorderLogger.logWarnThrowable(TAG, "open codec " + width + "x" + height, e);
            if (codec != null) {
                codec.release();
            }
            codec = null;
            return false;
        }
    }

    private void drain() {
        while (true) {
            int index = codec.dequeueOutputBuffer(info, 0);
            if (index < 0) {
                if (index == MediaCodec.INFO_TRY_AGAIN_LATER) {
                    return;
                }
                continue;
            }
            ByteBuffer output = codec.getOutputBuffer(index);
            if (info.size > 0 && callback != null) {
                byte[] copy = new byte[info.size];
                output.position(info.offset);
                output.get(copy);
                MediaPacket packet = MediaPacket.obtain();
                packet.setInfo(0, info.size, info.presentationTimeUs, info.flags);
                packet.setBuffer(ByteBuffer.wrap(copy));
                callback.onEncodedFrame(packet.buffer, packet);
            }
            codec.releaseOutputBuffer(index, false);
        }
    }

    public synchronized void stop() {
        if (codec != null) {
            try {
                codec.stop();
            } catch (IllegalStateException e) {
                RecorderLogger.logWarnThrowable(TAG, "stop", e);
            }
            codec.release();
            codec = null;
        }
        format = null;
    }
}
