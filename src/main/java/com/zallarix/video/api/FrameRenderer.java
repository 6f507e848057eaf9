package com.zallarix.video.api;

import android.opengl.GLSurfaceView;

import com.zallarix.video.frame.BaseFrame;

/**
 * Draws the decoded remote frames on a GLSurfaceView (GlVideoRenderer).
 */
public interface FrameRenderer {
    void attachView(GLSurfaceView view);

    void detachView();

    boolean isRunning();

    /** Queues a frame for drawing; the renderer recycles it. */
    void enqueueFrame(BaseFrame frame);

    void start();

    void release();
}
