package cain.camera.record.media.encoder.config;

/**
 * Recording settings: the playback speed chosen for the clip and its time factor (1 is normal).
 */
public class RecordSettings {
    public float speed = 1f;
    public float factor = 1f;
}
