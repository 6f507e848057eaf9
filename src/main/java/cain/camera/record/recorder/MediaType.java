package cain.camera.record.recorder;

public enum MediaType {
    AUDIO,
    VIDEO
}
