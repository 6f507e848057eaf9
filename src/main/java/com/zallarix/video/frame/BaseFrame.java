package com.zallarix.video.frame;

/**
 * A video frame that travels between the camera, encoder, socket, decoder and renderer. Frames
 * are pooled: recycle() hands one back to its pool when its holder is done with it.
 */
public abstract class BaseFrame {
    public int width;
    public int height;
    /** Capture time in milliseconds; the renderer paces frames by it. */
    public long timestamp;

    /** Clears the fields kept here; each kind of frame then hands itself back to its own pool. */
    public void recycle() {
        width = 0;
        height = 0;
        timestamp = 0;
    }
}
