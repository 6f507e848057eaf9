package cain.camera.record.recorder;

/**
 * One finished track file of a recording, audio or video, waiting to be muxed.
 */
public class TrackSource {
    private final MediaType type;
    private final String path;

    public TrackSource(MediaType type, String path) {
        this.type = type;
        this.path = path;
    }

    public MediaType getType() {
        return type;
    }

    public String getPath() {
        return path;
    }
}
