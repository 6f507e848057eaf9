package cain.camera.record.recorder;

import com.zallarix.record.camera.audio.AudioEncoder;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Records the microphone to an AAC file (ADTS frames, 44.1 kHz mono) through the recording
 * library's AudioEncoder.
 */
public class AacWriter implements AudioEncoder.Callback {
    String outputPath;
    private final AudioEncoder encoder = new AudioEncoder();
    private OutputStream out;
    private long startNs;
    private volatile boolean failed;
    private int frames;

    public AacWriter() {
        encoder.setCallBack(this);
    }

    public void setOutputPath(String path) {
        outputPath = path;
    }

    synchronized void start() throws IOException {
        out = new FileOutputStream(outputPath);
        failed = false;
        frames = 0;
        startNs = System.nanoTime();
        encoder.start();
    }

    /** Closes the file; true when it holds at least one frame. */
    boolean stop() {
        encoder.stop();
        synchronized (this) {
            try {
                if (out != null) {
                    out.close();
                }
            } catch (IOException e) {
                failed = true;
            }
            out = null;
            return !failed && frames > 0;
        }
    }

    @Override
    public void onError() {
        failed = true;
    }

    @Override
    public void onEncoding(byte[] outData, int length) {
        encoder.encodeAACFrame(outData, length, (System.nanoTime() - startNs) / 1000);
    }

    /** Each frame gets its 7-byte ADTS header (AAC LC, 44.1 kHz, one channel). */
    @Override
    public synchronized void onAACFrame(byte[] data, long timestamp) {
        if (out == null) {
            return;
        }
        int length = data.length + 7;
        byte[] header = {(byte) 0xFF, (byte) 0xF1, (byte) ((1 << 6) | (4 << 2)), (byte) ((1 << 6) | (length >> 11)),
                (byte) ((length >> 3) & 0xFF), (byte) (((length & 7) << 5) | 0x1F), (byte) 0xFC};
        try {
            out.write(header);
            out.write(data);
            frames++;
        } catch (IOException e) {
            failed = true;
        }
    }
}
