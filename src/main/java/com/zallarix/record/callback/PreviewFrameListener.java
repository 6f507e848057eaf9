package com.zallarix.record.callback;

/**
 * The camera source (CameraCapture) and what it reports to the engine (CameraHelper).
 */
public interface PreviewFrameListener {

    interface CameraStateListener {

        /** A camera opened; true for a back camera. */
        void onCameraOpened(boolean isBackCamera);

        /** A camera could not be opened; true for a back camera. */
        void onCameraOpenFailed(boolean isBackCamera);

        /** One NV21 preview frame; false keeps the camera's buffer from being queued again. */
        boolean onPreviewFrame(byte[] data, int width, int height, int rotation, boolean mirror);

        /** Preview started: back camera, zoom supported, maximum zoom and current zoom. */
        void onPreviewStarted(boolean isBackCamera, boolean zoomSupported, int maxZoom, int zoom);

        void onZoomChanged(int zoom);
    }
}
