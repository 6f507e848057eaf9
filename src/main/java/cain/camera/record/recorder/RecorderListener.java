package cain.camera.record.recorder;

/**
 * What an EncoderSession reports: each finished track, the time of each written frame, the end.
 */
public interface RecorderListener {

    void onTrackAdded(TrackSource track);

    void onTimestamp(long timestamp);

    void onRecordStopped();
}
