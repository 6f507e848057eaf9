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
 * Test set-up (a test's @Config shadows): the device's microphone and audio decoder, which
 * Robolectric lacks. A MediaRecorder set to AMR-NB writes, when stopped, an AMR file of silent
 * 20 ms frames for the time it recorded (the paused clock); install() lets MediaPlayer read the
 * length of an AMR file from its frames, as the device's decoder does.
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

    /** MediaPlayer's length of a local AMR file: its frames times 20 ms. */
    public static void install() {
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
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
        });
    }
}
