package com.zallarix.record;

import android.content.Context;
import android.graphics.SurfaceTexture;

import com.zallarix.build.BuildInfo;
import com.zallarix.record.callback.CameraCallback;
import com.zallarix.record.camera.CameraHelper;
import com.zallarix.record.config.CameraConfig;
import com.zallarix.record.utils.RecorderLogger;

/**
 * The recording library's entry: camera preview, MP4 recording (with a thumbnail at the cover
 * path), pictures, flash, zoom and focus, all through one CameraHelper.
 */
public class RecordEngine {
    private static final int ZOOM_STEP = 2;

    private final CameraHelper helper;
    private final String coverPath;
    private static boolean loggerReady;

    /** Settings of a recording (see CameraConfig). */
    public static class RecorderConfig extends CameraConfig {
    }

    public RecordEngine(Context context, String coverPath) {
        this.coverPath = coverPath;
        synchronized (RecordEngine.class) {
            if (!loggerReady) {
                RecorderLogger.initLogger(BuildInfo.JAVA_BUILD_TIME, null, null);
                loggerReady = true;
            }
        }
        helper = new CameraHelper(context);
    }

    public void setCameraCallback(CameraCallback callback) {
        helper.setCallback(callback);
    }

    public void setConfig(RecorderConfig config) {
        helper.configure(config);
    }

    public void startPreview(SurfaceTexture surfaceTexture) {
        helper.setPreviewTexture(surfaceTexture);
        helper.resume();
    }

    /** Stops the preview; the camera stays open. */
    public void stopPreview() {
        helper.release();
    }

    /** Releases the camera and pauses the muxer until the next preview. */
    public void stopCamera() {
        helper.stopCamera();
    }

    /** Records to videoPath (audio and video in one MP4); the first frame goes to the cover path. */
    public void startRecord(String videoPath, String audioPath, int orientation) {
        helper.startRecording(videoPath, coverPath, orientation);
    }

    public void stopRecord() {
        helper.stopRecording();
    }

    public void takePicture(String picturePath, int orientation) {
        helper.takePicture(picturePath, orientation);
    }

    /** Switches to the next camera (the switch-camera button). */
    public void switchCamera() {
        helper.switchCamera();
    }

    /** Sets the flash mode (0 off, 1 auto, 3 torch) that the flash button chose. */
    public void setFlashMode(int mode) {
        helper.setFlashMode(mode);
    }

    /** One pinch step in or out. */
    public void zoom(boolean zoomIn) {
        helper.zoomBy(zoomIn ? ZOOM_STEP : -ZOOM_STEP);
    }

    public void focusAt(int x, int y) {
        helper.focusAt(x, y, false);
    }

    /** Releases the camera and stops any recording. */
    public void release() {
        helper.pause();
    }
}
