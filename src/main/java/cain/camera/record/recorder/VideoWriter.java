package cain.camera.record.recorder;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.opengl.EGLContext;
import android.opengl.EGLSurface;
import android.view.Surface;

import cain.camera.record.preview.EglCore;
import cain.camera.record.preview.OesDrawer;

import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * Encodes the camera texture to an H.264 MP4 file: frames are drawn (on the GL thread, with a
 * context shared with the preview's) into the input surface of a MediaCodec encoder.
 */
public class VideoWriter {
    static final String MIME = "video/avc";
    private static final float[] IDENTITY = {1, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1};
    String outputPath;
    private int width = 720;
    private int height = 1280;
    private EGLContext sharedContext;
    private MediaCodec codec;
    private Surface inputSurface;
    private MediaMuxer muxer;
    private int track = -1;
    private EglCore egl;
    private EGLSurface surface;
    private final OesDrawer drawer = new OesDrawer();
    private final MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();

    public void setOutputPath(String path) {
        outputPath = path;
    }

    /** Even sizes, as the encoder needs. */
    public void setSize(int width, int height) {
        this.width = width & ~1;
        this.height = height & ~1;
    }

    public void setEglContext(EGLContext context) {
        sharedContext = context;
    }

    synchronized void start() throws IOException {
        MediaFormat format = MediaFormat.createVideoFormat(MIME, width, height);
        format.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface);
        format.setInteger(MediaFormat.KEY_BIT_RATE, width * height * 4);
        format.setInteger(MediaFormat.KEY_FRAME_RATE, 30);
        format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 1);
        codec = MediaCodec.createEncoderByType(MIME);
        codec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
        inputSurface = codec.createInputSurface();
        codec.start();
        try {
            muxer = new MediaMuxer(outputPath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
        } catch (IOException | RuntimeException e) {
            codec.stop();
            codec.release();
            codec = null;
            inputSurface.release();
            inputSurface = null;
            throw e;
        }
        track = -1;
    }

    /** Draws one camera frame (on the GL thread) and takes what the encoder gave back. */
    synchronized void writeFrame(int texture, long timestampNs) {
        if (codec == null) {
            return;
        }
        if (egl == null && sharedContext != null) {
            EglCore core = new EglCore();
            if (core.init(sharedContext)) {
                egl = core;
                surface = egl.createSurface(inputSurface);
            }
        }
        if (egl != null && egl.makeCurrent(surface)) {
            drawer.draw(texture, IDENTITY, width, height);
            egl.swap(surface, timestampNs);
        }
        drain(false);
    }

    /** At the end, waits up to a second for the encoder's last buffers. */
    private void drain(boolean end) {
        int waits = 0;
        while (true) {
            int index = codec.dequeueOutputBuffer(info, end ? 10000 : 0);
            if (index == MediaCodec.INFO_TRY_AGAIN_LATER) {
                if (!end || ++waits > 100) {
                    return;
                }
                continue;
            }
            if (index == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                track = muxer.addTrack(codec.getOutputFormat());
                muxer.start();
                continue;
            }
            if (index < 0) {
                continue;
            }
            ByteBuffer output = codec.getOutputBuffer(index);
            boolean config = (info.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0;
            if (info.size > 0 && !config && track >= 0) {
                output.position(info.offset);
                output.limit(info.offset + info.size);
                muxer.writeSampleData(track, output, info);
            }
            codec.releaseOutputBuffer(index, false);
            if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                return;
            }
        }
    }

    /** Ends the stream and closes the file; returns true when the file holds a video track. */
    synchronized boolean stop() {
        if (codec == null) {
            return false;
        }
        boolean written = track >= 0;
        try {
            codec.signalEndOfInputStream();
            drain(true);
            written = track >= 0;
            codec.stop();
        } catch (IllegalStateException e) {
            written = false;
        }
        codec.release();
        codec = null;
        if (track >= 0) {
            muxer.stop();
        }
        muxer.release();
        muxer = null;
        if (egl != null) {
            egl.releaseSurface(surface);
            egl.release();
            egl = null;
        }
        inputSurface.release();
        return written;
    }
}
