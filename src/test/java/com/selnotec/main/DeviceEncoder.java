package com.selnotec.main;

import android.graphics.SurfaceTexture;
import android.media.MediaCodec;
import android.media.MediaFormat;
import android.os.SystemClock;
import android.view.Surface;

import java.nio.ByteBuffer;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.Deflater;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.MediaCodecInfoBuilder;
import org.robolectric.shadows.ShadowMediaCodecList;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowMediaCodec;

/**
 * The device's H.264 and AAC encoders (robolectric.properties). Robolectric's MediaCodec turns
 * each input buffer into an output buffer (through the codec given to addEncoder) but has no input
 * surface: here createInputSurface gives one, each frame the GPU posts to it ({@link DeviceGpu}) goes
 * in as a picture (YUV 4:2:0 of the configured size, stamped with the clock's time, as a buffer queue
 * stamps a frame with none), and signalEndOfInputStream ends the input with an empty last buffer.
 * {@link #install()}: the H.264 encoder packs each picture into one frame (deflated, not H.264;
 * {@link #unpack} is its decoder), the AAC encoder takes 1024 samples (16-bit mono) a buffer, one AAC
 * frame's worth, and gives them through as the frame.
 */
@Implements(MediaCodec.class)
public class DeviceEncoder extends ShadowMediaCodec {
    /** The largest picture an encoder takes (1280x720). */
    private static final int PICTURE_BYTES = 1280 * 720 * 3 / 2;
    private static final Map<Surface, MediaCodec> inputs = new ConcurrentHashMap<>();

    @RealObject
    private MediaCodec real;
    private long lastTimeUs;

    /** The encoders this device has. */
    static void install() {
        // an H.264 encoder that takes a surface (the short-video recorder's need)
        ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder().setName("c2.android.avc.encoder").setIsEncoder(true)
                .setCapabilities(MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder()
                        .setMediaFormat(MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, 1280, 720)).setIsEncoder(true)
                        .setColorFormats(new int[] {android.media.MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface}).build())
                .build());
        ShadowMediaCodec.addEncoder(MediaFormat.MIMETYPE_VIDEO_AVC, new CodecConfig(PICTURE_BYTES, 64 * 1024, (in, out) -> {
            byte[] picture = new byte[in.remaining()];
            in.get(picture);
            Deflater deflater = new Deflater();
            deflater.setInput(picture);
            deflater.finish();
            byte[] frame = new byte[out.remaining()];
            int n = deflater.deflate(frame);
            deflater.end();
            out.put(frame, 0, n);
        }));
        ShadowMediaCodec.addEncoder(MediaFormat.MIMETYPE_AUDIO_AAC, new CodecConfig(2048, 2048, (in, out) -> out.put(in)));
    }

    /** The picture packed in a frame of the H.264 encoder. */
    static byte[] unpack(byte[] frame, int width, int height) throws java.util.zip.DataFormatException {
        java.util.zip.Inflater inflater = new java.util.zip.Inflater();
        inflater.setInput(frame);
        byte[] picture = new byte[width * height * 3 / 2];
        inflater.inflate(picture);
        inflater.end();
        return picture;
    }

    @Implementation
    protected Surface createInputSurface() {
        Surface surface = new Surface(new SurfaceTexture(false));
        inputs.put(surface, real);
        return surface;
    }

    /** A frame posted to an input surface: the encoder takes it as a picture (blank: black). */
    static void picture(Surface surface) {
        MediaCodec codec = inputs.get(surface);
        if (codec == null) {
            return;
        }
        MediaFormat format = codec.getInputFormat();
        int luma = format.getInteger(MediaFormat.KEY_WIDTH) * format.getInteger(MediaFormat.KEY_HEIGHT);
        int index = codec.dequeueInputBuffer(0);
        if (index < 0) {
            return; // the encoder is behind: the frame is dropped
        }
        ByteBuffer in = codec.getInputBuffer(index);
        in.clear();
        in.put(new byte[luma]);
        byte[] chroma = new byte[luma / 2];
        java.util.Arrays.fill(chroma, (byte) 128);
        in.put(chroma);
        long timeUs = SystemClock.uptimeMillis() * 1000;
        ((DeviceEncoder) org.robolectric.shadow.api.Shadow.extract(codec)).lastTimeUs = timeUs;
        codec.queueInputBuffer(index, 0, luma * 3 / 2, timeUs, 0);
    }

    @Implementation
    protected void signalEndOfInputStream() {
        int index = real.dequeueInputBuffer(10000);
        if (index >= 0) {
            real.queueInputBuffer(index, 0, 0, lastTimeUs, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
        }
    }
}
