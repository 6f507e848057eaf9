package com.zallarix.record.callback;

import android.graphics.Bitmap;

/**
 * What the recording engine reports to its user (CameraHelper calls it, VideoLibRecorder
 * implements it).
 */
public interface CameraCallback {

    /** The muxer started writing. */
    void onRecordResume();

    /** The muxer stopped writing. */
    void onRecordPause();

    /** The recording file is complete: its path, video width and height, and length in ms. */
    void onRecordFinished(String outputPath, int width, int height, int duration);

    void onUpdateZoom(int currentZoom);

    /** A camera opened; true for a back camera. */
    void onCameraOpened(boolean isBackCamera);

    void onStartPreviewed(boolean isBackCamera, boolean zoomSupported, int zoomMax, int zoom);

    /** An error code: 256 microphone, 512/513 camera (back/front) not opened, 769/770 file. */
    void onFail(int code);

    /** A focus started at this point. */
    void onFocusStarted(int x, int y);

    /** The result of a focus. */
    void onFocusResult(boolean success);

    void onTakePictureFinished(Bitmap bitmap, boolean mirror, int degree, String picturePath);

    /** The recording's thumbnail was saved at this path. */
    void onStatusChanged(String path);

    /** The recording file was created at this path. */
    void onOutputPathSet(String path);
}
