package com.zallarix.video.api;

import android.view.SurfaceView;

import com.zallarix.video.frame.RawFrame;

/**
 * The local camera (CameraHelper): it shows the preview and, while recording, hands each preview
 * frame to the callback.
 */
public interface VideoSource {
    interface VideoSourceCallback {
        /** A preview frame while recording; the receiver recycles it. */
        void onFrame(RawFrame frame);

        /** The camera could not be opened; source is the camera index asked for. */
        void onOpenCameraFailed(int source);

        /** The camera with this index is open and previewing. */
        void onOpenCameraSuccess(int source);
    }

    void setCallback(VideoSourceCallback callback);

    void bindSurface(SurfaceView view);

    void unbindSurface();

    void setFps(int fps);

    /** Opens camera 0 (back) or 1 (front) and starts its preview. */
    void startPreviewWithId(int cameraId);

    void startPreviewIfIdle();

    void switchCamera();

    void startRecording();

    void stopRecording();

    void stopCamera();

    void release();
}
