/*
 * Encodes NV21 frames to H.264 with a platform MediaCodec encoder. The constructor picks the first
 * AVC encoder and a YUV 4:2:0 layout. start configures the codec from the base class's size,
 * bitrate and frame rate, then starts the shared encode thread. On that thread each frame is
 * converted into yuvBuffer and queued to the codec, and the ready output is handed to the
 * listener, with cached SPS/PPS placed before key frames. yuvBuffer serves both as input staging
 * and as output assembly, so configure must run before frames arrive.
 */
package com.zallarix.video.encoder;

import android.annotation.TargetApi;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.media.MediaFormat;
import android.os.Build;

import com.zallarix.video.util.Log2;
import com.zallarix.video.jni.Libyuv;

import java.io.IOException;
import java.nio.ByteBuffer;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
public class HardEncoder extends VideoEncoder {
    private static final String TAG = "HardEncoder";

    /**
     * Null until start creates it and again after stop; the buffer helpers return null while it is
     * null.
     */
    private MediaCodec codec;
    /**
     * Reused for every dequeueOutputBuffer call; the codec fills it with the size and flags of the
     * buffer just dequeued.
     */
    private MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();

    /**
     * Holds COLOR_FormatYUV420Planar, COLOR_FormatYUV420SemiPlanar, or 0 when the encoder offers
     * neither; convertFrame switches on it.
     */
    private int colorFormat;
    // the SPS PPS for avc stream.

    private byte[] spsPps = null;

    // the codec for video stream.
    private MediaCodecInfo vmci;

    public HardEncoder() {
        Log2.info(TAG, "HardEncoder");
        colorFormat = chooseVideoEncoder();
    }

    @Override
    public void start() {
        try {
            // If creation fails the method returns here, before super.start, so no encode thread
            // is started.
            codec = MediaCodec.createByCodecName(vmci.getName());
        } catch (IOException e) {
            Log2.debug(TAG, "create vencoder failed.");
            e.printStackTrace();
            return;
        }
        MediaFormat format = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, width,
                height);
        format.setInteger(MediaFormat.KEY_COLOR_FORMAT, colorFormat);
        format.setInteger(MediaFormat.KEY_MAX_INPUT_SIZE, 0);
        format.setInteger(MediaFormat.KEY_BIT_RATE, bitrate);
        format.setInteger(MediaFormat.KEY_FRAME_RATE, frameRate);
        // An I-frame interval of 1 asks for a key frame every second; drainOutput prefixes each
        // one with SPS/PPS.
        format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 1);
        codec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
        codec.start();
        // The encode thread starts only after codec.start, because that thread feeds the codec
        // right away.
        super.start();
        Log2.debug(TAG, "create vencoder succeed.");
    }

    @Override
    public void stop() {
        // Cleared so that a later session waits for its own codec-config buffer before it emits
        // key frames.
        spsPps = null;
        super.stop();
        if (codec != null) {
            codec.release();
            codec = null;
        }
    }

    @Override
    protected void encodeFrame(byte[] frameData, int frameWidth, int frameHeight, long timestamp,
            int rotate, boolean flip) {
        if (convertFrame(frameData, frameWidth, frameHeight, rotate, flip)) {
            // Timestamps arrive as milliseconds since start, and MediaCodec takes microseconds, so
            // 40 ms becomes 40000. A failed conversion drops the frame.
            queueFrame(yuvBuffer, timestamp * 1000); // us
        }
    }

    private boolean convertFrame(byte[] frameData, int frameWidth, int frameHeight, int rotate,
            boolean flip) {
        boolean done = true;
        // The NV21 input is scaled, rotated and optionally flipped to width x height, in either
        // planar I420 or semi-planar NV12 layout. When colorFormat is 0, the default branch
        // throws.
        switch (colorFormat) {
            case MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar:
                done = Libyuv.NV21ToI420(frameData, frameWidth, frameHeight, flip,
                        rotate, yuvBuffer, width, height);
                break;
            case MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar:
                done = Libyuv.NV21ToNV12(frameData, frameWidth, frameHeight, flip, rotate,
                        yuvBuffer, width, height);
                break;
            default:
                throw new IllegalStateException("Unsupported color format!");
        }
        return done;
    }

    private ByteBuffer getInputBuffer(int index) {
        if (codec == null || index < 0) {
            return null;
        }

        // Before Lollipop only the buffer-array accessor exists; later levels fetch a single
        // buffer by index.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return codec.getInputBuffers()[index];
        } else {
            return codec.getInputBuffer(index);
        }
    }

    private ByteBuffer getOutputBuffer(int index) {
        if (codec == null || index < 0) {
            return null;
        }

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return codec.getOutputBuffers()[index];
        } else {
            return codec.getOutputBuffer(index);
        }
    }

    private void queueFrame(byte[] yuvFrame, long duration) {
        for (; ; ) {
            // A timeout of -1 blocks until an input buffer is free. Any negative index gives a
            // null buffer and the frame is skipped. The loop body runs at most once.
            int inBufferIndex = codec.dequeueInputBuffer(-1);
            ByteBuffer inBuffer = getInputBuffer(inBufferIndex);
            if (inBuffer == null) {
                break;
            }
            // encode to video stream.
            inBuffer.clear();
            // Copies the whole yuvBuffer, width*height*3/2 bytes, which both conversions fill.
            inBuffer.put(yuvFrame, 0, yuvFrame.length);
            codec.queueInputBuffer(inBufferIndex, 0, yuvFrame.length, duration, 0);
            break;
        }

        for (; ; ) {
            // A zero timeout only polls, so this drains output that is already finished. Any
            // negative status, such as try-again-later, ends the drain until the next frame.
            int index = codec.dequeueOutputBuffer(bufferInfo, 0);
            ByteBuffer buffer = getOutputBuffer(index);
            if (buffer == null) {
                break;
            }
            drainOutput(buffer, bufferInfo);

            // Every output buffer must go back to the codec after its bytes are copied out, or the
            // codec runs out of output buffers.
            codec.releaseOutputBuffer(index, false);
        }
    }

    private void drainOutput(ByteBuffer mediaBuffer, MediaCodec.BufferInfo bufferInfo) {
        if (listener == null) {
            return;
        }
        int size = 0;
        boolean sync = false;
        // Handle dynamic frame parameters
        switch (bufferInfo.flags) {
            // The whole flags value is compared, so a buffer with other bits set alongside these
            // goes to the default branch and is sent as a non-sync frame.
            case MediaCodec.BUFFER_FLAG_KEY_FRAME: {
                // Until a codec-config buffer is cached, key frames are logged and dropped,
                // because size stays 0. For example, 30 bytes of SPS/PPS before a 5000-byte key
                // frame give 5030 bytes, sent as sync.
                if (spsPps != null) {
                    // insert sps/pps
                    System.arraycopy(spsPps, 0, yuvBuffer, 0, spsPps.length);
                    mediaBuffer.get(yuvBuffer, spsPps.length, bufferInfo.size);
                    sync = true;
                    size = spsPps.length + bufferInfo.size;
                } else {
                    Log2.warn(TAG, "SPS PPS No init!");
                }
                break;
            }
            case MediaCodec.BUFFER_FLAG_CODEC_CONFIG: {
                // The config buffer is cached rather than forwarded; it reaches the listener only
                // as the prefix of key frames.
                spsPps = new byte[bufferInfo.size];
                mediaBuffer.get(spsPps, 0, bufferInfo.size);
                return;
            }
            default:
                mediaBuffer.get(yuvBuffer, 0, bufferInfo.size);
                size = bufferInfo.size;
                break;
        }
        if (size > 0) {
            listener.onEncodedFrame(yuvBuffer, size, sync, width, height);
        }
    }

    @Override
    public void release() {
        // Releases the codec through stop, then only logs.
        stop();
        Log2.info(TAG, "release");
    }

    /**
     * Picks the first AVC encoder, and from its formats the higher of
     * COLOR_FormatYUV420Planar and COLOR_FormatYUV420SemiPlanar. Returns 0 if neither is
     * offered.
     */
    private int chooseVideoEncoder() {
        // choose the encoder "video/avc":
        // select default one when type matched.
        vmci = findEncoder(null);

        MediaCodecInfo.CodecCapabilities cap = vmci.getCapabilitiesForType(MediaFormat.MIMETYPE_VIDEO_AVC);
        int matchedColorFormat = 0;
        // COLOR_FormatYUV420Planar is 19 and COLOR_FormatYUV420SemiPlanar is 21, so when both are
        // listed the semi-planar format is chosen.
        for (int i = 0; i < cap.colorFormats.length; i++) {
            int cf = cap.colorFormats[i];
            Log2.info(TAG,
                    String.format("vencoder %s supports color fomart 0x%x(%d)", vmci.getName(), cf,
                            cf));
            // choose YUV for h.264, prefer the bigger one.
            if (cf == MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar
                    || cf == MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar) {
                if (cf > matchedColorFormat) {
                    matchedColorFormat = cf;
                }
            }
        }

        // Profile and level entries are only logged and play no part in the choice.
        for (int i = 0; i < cap.profileLevels.length; i++) {
            MediaCodecInfo.CodecProfileLevel pl = cap.profileLevels[i];
            Log2.info(TAG, String.format("vencoder %s support profile %d, level %d", vmci.getName(),
                    pl.profile, pl.level));
        }

        Log2.info(TAG, String.format("vencoder %s choose color format 0x%x(%d)", vmci.getName(),
                matchedColorFormat, matchedColorFormat));
        return matchedColorFormat;
    }

    /**
     * Walks the platform codec list in order, looking for an encoder whose types include
     * video/avc, matched case-insensitively. A null name returns the first such encoder; otherwise
     * it returns the first whose name contains the text. Returns null when nothing matches.
     */
    private MediaCodecInfo findEncoder(String encoderName) {
        int count = MediaCodecList.getCodecCount();
        for (int i = 0; i < count; i++) {
            MediaCodecInfo mediaCodecInfo = MediaCodecList.getCodecInfoAt(i);
            if (!mediaCodecInfo.isEncoder()) {
                continue;
            }

            String[] types = mediaCodecInfo.getSupportedTypes();
            for (int j = 0; j < types.length; j++) {
                if (types[j].equalsIgnoreCase(MediaFormat.MIMETYPE_VIDEO_AVC)) {
                    Log2.info(TAG,
                            String.format("vencoder %s types: %s", mediaCodecInfo.getName(),
                                    types[j]));
                    if (encoderName == null) {
                        return mediaCodecInfo;
                    }

                    if (mediaCodecInfo.getName().contains(encoderName)) {
                        return mediaCodecInfo;
                    }
                }
            }
        }

        return null;
    }
}
