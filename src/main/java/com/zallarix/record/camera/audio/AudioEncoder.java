package com.zallarix.record.camera.audio;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.media.MediaRecorder;

import com.zallarix.record.utils.CMediaFormat;
import com.zallarix.record.utils.RecorderLogger;

import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * Records the microphone (44.1 kHz mono PCM) on its own thread and hands each buffer to
 * onEncoding; encodeAACFrame turns PCM into AAC LC frames with MediaCodec, reported through
 * onAACFrame. onError is called when the microphone can't be opened.
 */
public class AudioEncoder implements Runnable {
    private static final String TAG = "AudioEncoder";
    private static final String MIME = "audio/mp4a-latm";
    private static final int SAMPLE_RATE = 44100;
    private static final int CHANNELS = 1;

    public interface Callback {
        void onError();

        void onEncoding(byte[] outData, int length);

        void onAACFrame(byte[] data, long timestamp);
    }

    private Callback callback;
    private AudioRecord audioRecord;
    private MediaCodec codec;
    private Thread thread;
    private volatile boolean running;
    private final MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
    private final Object codecLock = new Object();

    public void setCallBack(Callback callback) {
        this.callback = callback;
    }

    public CMediaFormat start() {
        CMediaFormat format = new CMediaFormat();
        format.sampleRate = SAMPLE_RATE;
        format.channelCount = CHANNELS;
        stop();
        synchronized (codecLock) {
            try {
                MediaFormat mediaFormat = MediaFormat.createAudioFormat(MIME, SAMPLE_RATE, CHANNELS);
                mediaFormat.setInteger(MediaFormat.KEY_AAC_PROFILE, MediaCodecInfo.CodecProfileLevel.AACObjectLC);
                mediaFormat.setInteger(MediaFormat.KEY_BIT_RATE, 64000);
                codec = MediaCodec.createEncoderByType(MIME);
                codec.configure(mediaFormat, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
                codec.start();
            } catch (IOException | RuntimeException e) {
                RecorderLogger.logWarnThrowable(TAG, "open codec", e);
                if (codec != null) {
                    codec.release();
                }
                codec = null;
            }
        }
        running = true;
        thread = new Thread(this, TAG);
        thread.start();
        return format;
    }

    @Override
    public void run() {
        int minSize = AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
        int size = Math.max(minSize, 2048);
        try {
            audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
                    AudioFormat.ENCODING_PCM_16BIT, size * 2);
            if (audioRecord.getState() != AudioRecord.STATE_INITIALIZED) {
                throw new IllegalStateException("AudioRecord not initialized");
            }
            audioRecord.startRecording();
        } catch (RuntimeException e) {
            RecorderLogger.logWarnThrowable(TAG, "open microphone", e);
            releaseRecord();
            if (running && callback != null) {
                callback.onError();
            }
            return;
        }
        byte[] buffer = new byte[size];
        while (running) {
            int read = audioRecord.read(buffer, 0, buffer.length);
            if (read > 0 && running && callback != null) {
                callback.onEncoding(buffer, read);
            } else if (read < 0) {
                break;
            }
        }
        releaseRecord();
    }

    private void releaseRecord() {
        if (audioRecord != null) {
            try {
                audioRecord.stop();
            } catch (IllegalStateException ignored) {
                // never started
            }
            audioRecord.release();
            audioRecord = null;
        }
    }

    /** Encodes length bytes of PCM stamped at timestamp (microseconds). */
    public void encodeAACFrame(byte[] data, int length, long timestamp) {
        synchronized (codecLock) {
            if (codec == null) {
                return;
            }
            try {
                int offset = 0;
                while (offset < length) {
                    int index = codec.dequeueInputBuffer(10000);
                    if (index < 0) {
                        break;
                    }
                    ByteBuffer input = codec.getInputBuffer(index);
                    input.clear();
                    int chunk = Math.min(input.remaining(), length - offset);
                    input.put(data, offset, chunk);
                    long pts = timestamp + (offset / 2) * 1000000L / SAMPLE_RATE;
                    codec.queueInputBuffer(index, 0, chunk, pts, 0);
                    offset += chunk;
                    drain();
                }
            } catch (IllegalStateException e) {
                RecorderLogger.logWarnThrowable(TAG, "encode", e);
            }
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
            boolean config = (info.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0;
            if (info.size > 0 && !config && callback != null) {
                byte[] frame = new byte[info.size];
                output.position(info.offset);
                output.get(frame);
                callback.onAACFrame(frame, info.presentationTimeUs);
            }
            codec.releaseOutputBuffer(index, false);
        }
    }

    /** Stops the microphone thread and releases the codec; safe to call again. */
    public void stop() {
        running = false;
        Thread old = thread;
        thread = null;
        if (old != null && old != Thread.currentThread()) {
            try {
                old.join(1000);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        synchronized (codecLock) {
            if (codec != null) {
                try {
                    codec.stop();
                } catch (IllegalStateException e) {
                    RecorderLogger.logWarnThrowable(TAG, "stop", e);
                }
                codec.release();
                codec = null;
            }
        }
    }
}
