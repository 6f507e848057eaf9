package com.selnotec.main;

import android.media.MediaRecorder;
import android.os.SystemClock;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.util.ReflectionHelpers;

/**
 * The device's microphone and audio decoder (robolectric.properties), which
 * Robolectric lacks. A MediaRecorder set to AMR-NB writes, when stopped, an AMR file of silent
 * 20 ms frames for the time it recorded (the paused clock); amrInfo() reads the length of an AMR file
 * from its frames for MediaPlayer, as the device's decoder does, and soundInfo() the length of one of the app's
 * sounds (a WAV in res/raw, such as a call's tones); pcm() gives an AudioRecord the microphone's silence as the clock runs.
 */
@Implements(MediaRecorder.class)
public class DeviceMicrophone extends ShadowMediaRecorder {
    /** Bytes of an AMR-NB frame by its mode (the frame header's bits 3..6), header included. */
    private static final int[] FRAME_BYTES = {13, 14, 16, 18, 20, 21, 27, 32, 6, 1, 1, 1, 1, 1, 1, 1};

    private long startedAt;

    @Override
    @Implementation
    protected void start() {
        super.start();
        startedAt = SystemClock.uptimeMillis();
    }

    @Override
    @Implementation
    protected void stop() {
        super.stop();
        if (getOutputFormat() != MediaRecorder.OutputFormat.AMR_NB || getOutputPath() == null) {
            return;
        }
        try (FileOutputStream out = new FileOutputStream(getOutputPath())) {
            out.write(silence(SystemClock.uptimeMillis() - startedAt));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** An AMR-NB file of silence lasting millis (in 20 ms frames), as the microphone records it. */
    public static byte[] silence(long millis) {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        out.writeBytes("#!AMR\n".getBytes(java.nio.charset.StandardCharsets.US_ASCII));
        byte[] frame = new byte[FRAME_BYTES[0]];
        frame[0] = 0x04; // mode 0 (4.75 kbit/s), quality bit set
        for (long i = 0; i < millis / 20; i++) {
            out.writeBytes(frame);
        }
        return out.toByteArray();
    }

    /**
     * MediaPlayer's length of one of the app's sounds, a WAV in res/raw named by its android.resource:// uri (the
     * call's ring and tones) or given by a file descriptor ("path@offset", DeviceMp4: the message sound): its data's
     * bytes by the byte rate of its format; null for another source.
     */
    static ShadowMediaPlayer.MediaInfo soundInfo(org.robolectric.shadows.util.DataSource source) {
        String uri = ReflectionHelpers.getField(source, "dataSource");
        if (uri == null) {
            return null;
        }
        boolean resource = uri.startsWith(android.content.ContentResolver.SCHEME_ANDROID_RESOURCE + "://");
        byte[] b;
        try (java.io.InputStream in = resource ? org.robolectric.RuntimeEnvironment.getApplication().getResources()
                .openRawResource(Integer.parseInt(uri.substring(uri.lastIndexOf('/') + 1)))
                : new java.io.FileInputStream(uri.substring(0, uri.lastIndexOf('@')))) {
            in.skip(resource ? 0 : Long.parseLong(uri.substring(uri.lastIndexOf('@') + 1)));
            b = in.readAllBytes();
        } catch (IOException | RuntimeException notASound) {
            return null;
        }
        java.nio.ByteBuffer wav = java.nio.ByteBuffer.wrap(b).order(java.nio.ByteOrder.LITTLE_ENDIAN);
        int byteRate = 0;
        // the RIFF header, then chunks: "fmt " (its byte rate at 8 bytes in) and "data"
        for (int at = 12; at + 8 <= b.length; at += 8 + wav.getInt(at + 4) + (wav.getInt(at + 4) & 1)) {
            String chunk = new String(b, at, 4, java.nio.charset.StandardCharsets.US_ASCII);
            if (chunk.equals("fmt ")) {
                byteRate = wav.getInt(at + 16);
            } else if (chunk.equals("data") && byteRate > 0) {
                return new ShadowMediaPlayer.MediaInfo((int) (wav.getInt(at + 4) * 1000L / byteRate), 0);
            }
        }
        return null;
    }

    /**
     * AudioRecord's microphone (Robolectric's reads return at once, endlessly): silent 16-bit PCM as
     * the paused clock runs since the first read, in periods of 1024 samples; a read waits for a
     * period up to a period's time (23 ms), then gives none.
     */
    public static void pcm() {
        java.util.Map<android.media.AudioRecord, long[]> read = java.util.Collections.synchronizedMap(new java.util.WeakHashMap<>());
        org.robolectric.shadows.ShadowAudioRecord.setSourceProvider(record -> new org.robolectric.shadows.ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
                long[] startAndGiven = read.computeIfAbsent(record, r -> new long[] {SystemClock.uptimeMillis(), 0});
                int frame = 2 * record.getChannelCount();
                int period = 1024 * frame;
                for (int wait = 0; ; wait += 5) {
                    long due = (SystemClock.uptimeMillis() - startAndGiven[0]) * record.getSampleRate() / 1000 * frame;
                    int n = (int) Math.min((due - startAndGiven[1]) / period * period, size / period * period);
                    if (n > 0 || wait >= 25 || record.getRecordingState() != android.media.AudioRecord.RECORDSTATE_RECORDING) {
                        java.util.Arrays.fill(data, offset, offset + Math.max(n, 0), (byte) 0);
                        startAndGiven[1] += Math.max(n, 0);
                        return Math.max(n, 0);
                    }
                    try {
                        Thread.sleep(5);
                    } catch (InterruptedException e) {
                        return 0;
                    }
                }
            }
        });
    }

    /** MediaPlayer's length of a local AMR file: its frames times 20 ms; null for another source. */
    static ShadowMediaPlayer.MediaInfo amrInfo(org.robolectric.shadows.util.DataSource source) {
        {
            String path = ReflectionHelpers.getField(source, "dataSource");
            File f = path == null ? null : new File(path);
            if (f == null || !f.isFile()) {
                return null;
            }
            try {
                byte[] b = Files.readAllBytes(f.toPath());
                if (b.length < 6 || !new String(b, 0, 6, "US-ASCII").equals("#!AMR\n")) {
                    return null;
                }
                int frames = 0;
                for (int i = 6; i < b.length; i += FRAME_BYTES[(b[i] >> 3) & 0x0f]) {
                    frames++;
                }
                return new ShadowMediaPlayer.MediaInfo(frames * 20, 0);
            } catch (IOException e) {
                return null;
            }
        }
    }
}
