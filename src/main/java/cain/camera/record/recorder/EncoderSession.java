package cain.camera.record.recorder;

import cain.camera.record.camera.CameraConfig;

import java.io.IOException;

/**
 * One recording: the video writer (and the audio writer unless muted) start together; when they
 * stop each finished track is handed to the listener, which muxes them.
 */
public class EncoderSession {
    private final RecorderListener listener;
    private VideoWriter videoWriter;
    private AacWriter audioWriter;
    private volatile boolean started;
    private boolean withAudio;
    private long firstTimestamp = -1;

    public EncoderSession(RecorderListener listener) {
        this.listener = listener;
    }

    public void start(VideoWriter videoWriter, AacWriter audioWriter) {
        this.videoWriter = videoWriter;
        this.audioWriter = audioWriter;
        firstTimestamp = -1;
        withAudio = !CameraConfig.getInstance().muted;
        try {
            videoWriter.start();
            if (withAudio) {
                try {
                    audioWriter.start();
                } catch (IOException | RuntimeException e) {
                    videoWriter.stop();
                    throw e;
                }
            }
            started = true;
        } catch (IOException | RuntimeException e) {
            throw new IllegalStateException("recording not started", e);
        }
    }

    public boolean isStarted() {
        return started;
    }

    /** Whether the output needs an audio track as well as the video one. */
    public boolean requiresBothTracks() {
        return withAudio;
    }

    /** One camera frame (GL thread): texture and its time in ns. */
    public void writeFrame(int texture, long timestampNs) {
        if (!started) {
            return;
        }
        videoWriter.writeFrame(texture, timestampNs);
        if (firstTimestamp < 0) {
            firstTimestamp = timestampNs;
        }
        listener.onTimestamp((timestampNs - firstTimestamp) / 1000);
    }

    public void stop() {
        if (!started) {
            return;
        }
        started = false;
        boolean audio = withAudio && audioWriter.stop();
        if (withAudio && !audio) {
            withAudio = false;
        }
        if (videoWriter.stop()) {
            listener.onTrackAdded(new TrackSource(MediaType.VIDEO, videoWriter.outputPath));
        }
        if (audio) {
            listener.onTrackAdded(new TrackSource(MediaType.AUDIO, audioWriter.outputPath));
        }
        listener.onRecordStopped();
    }

    public void release() {
        stop();
    }
}
