package cain.camera.record;

import android.media.MediaMetadataRetriever;

/**
 * Reads facts of a recorded file (its length) for the recorder.
 */
public class MediaInfo {
    /** Length of the media file in ms, 0 when it can't be read. */
    public static float getDuration(String path) {
        MediaMetadataRetriever reader = new MediaMetadataRetriever();
        try {
            reader.setDataSource(path);
            String duration = reader.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            return duration == null ? 0 : Float.parseFloat(duration);
        } catch (RuntimeException e) {
            return 0;
        } finally {
            try {
                reader.release();
            } catch (Exception ignored) {
                // already released
            }
        }
    }

    /** Nothing is held between look-ups, so there is nothing to free. */
    public void release() {
    }
}
