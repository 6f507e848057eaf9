/*
 * Records video through a RecordEngine that draws its preview on a TextureView and reports back
 * through this class's CameraCallback methods. The engine is built in onLayoutReady, together with
 * an orientation listener that keeps the device rotation rounded to a multiple of 90 degrees for
 * recordings and pictures. Preview starts through startPreview once the engine exists and the
 * texture is available, and start and stop restart or stop the engine's camera. Engine callbacks
 * for finished recordings, pictures, focus and failures are forwarded to the caller's callback,
 * while the others log, set cameraOpened or do nothing.
 */
package com.jallenia.videolib.recorder;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.hardware.SensorManager;
import android.view.OrientationEventListener;
import android.view.TextureView;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.zallarix.record.RecordEngine;
import com.zallarix.record.callback.CameraCallback;
import com.jallenia.videolib.base.VideoEditorBase;
import com.jallenia.videolib.util.EventCallback;
import com.jallenia.videolib.util.LogUtil;
import com.jallenia.videolib.util.MediaUtils;

/**
 * 使用录制SDK录制视频
 */
public class VideoLibRecorder extends VideoEditorBase implements TextureView.SurfaceTextureListener, CameraCallback {
    private RecordEngine recorder;
    /**
     * Latest rounded device rotation in degrees (0, 90, 180 or 270), written by
     * OrientationListener and passed with each recording and picture; it is 0 until the first
     * reading.
     */
    private int orientation = 0;
    private OrientationListener orientationListener;
    private TextureView textureView;
    /**
     * Holds the time in ms of the last focusAt call that was accepted. cancelRecord resets it to 0
     * so the next call always goes through.
     */
    private long lastFocusTime = 0;
    /**
     * The texture from onSurfaceTextureAvailable, kept so start can restart preview without
     * waiting for a new surface; release clears it.
     */
    private SurfaceTexture mSurfaceTexture;
    /**
     * Set by onCameraOpened and cleared only by release. It gates the camera switch in switchCamera.
     */
    private boolean cameraOpened = false;

    public VideoLibRecorder(Context context, ViewGroup container, EventCallback callback) {
        super(context, container, callback);
        LinearLayout.LayoutParams flp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        textureView = new TextureView(context);
        textureView.setLayoutParams(flp);
        textureView.setSurfaceTextureListener(this);
        container.addView(textureView);
    }

    @Override
    public void onLayoutReady() {
        // startPreview needs the engine, and this method does not start preview itself. A surface
        // that was already available gets preview only from a later start.
        ensureRecorder();
        // The listener is disabled and dropped in release.
        orientationListener = new OrientationListener(context, SensorManager.SENSOR_DELAY_NORMAL);
        // Without a usable sensor the listener stays off, and orientation stays at its last value,
        // 0 if none was ever read.
        if (orientationListener.canDetectOrientation()) {
            orientationListener.enable();
        } else {
            LogUtil.logInfo("SHORT_VIDEO", "VideoLibRecorder(initData) :Can't detect orientation ");
        }
    }

    /**
     * This does nothing while a recorder exists. A new one is built only after release has
     * cleared the old one.
     */
    private void ensureRecorder() {
        if (recorder == null) {
            // coverPath comes from the base class, and the engine gets a RecorderConfig built with
            // its defaults and left unchanged.
            recorder = new RecordEngine(context, coverPath);
            recorder.setCameraCallback(this);
            RecordEngine.RecorderConfig config = new RecordEngine.RecorderConfig();
            recorder.setConfig(config);
        }
    }

    @Override
    public void startPreview() {
        // Preview needs both the recorder and an available surface. This runs from
        // onSurfaceTextureAvailable and from start, so whichever of the two comes last starts the
        // preview.
        if (recorder != null && mSurfaceTexture != null && textureView != null && textureView.isAvailable()) {
            LogUtil.logInfo("SHORT_VIDEO", "VideoLibRecorder(startPreview) : ");
            recorder.startPreview(mSurfaceTexture);
        }
    }

    @Override
    public void stopPreview() {
        if (recorder != null) {
            recorder.stopPreview();
        }
    }

    @Override
    public void startRecord() {
        // Without an engine the call is ignored, and the base class's startRecord does not run
        // either.
        if (recorder != null) {
            super.startRecord();
            LogUtil.logInfo("SHORT_VIDEO", "VideoLibRecorder(startRecord) : ");
            // The orientation passed is the value held at the moment of this call.
            recorder.startRecord(videoPath, audioPath, orientation);
        }
    }

    @Override
    public void stopRecord() {
        if (recorder != null) {
            super.stopRecord();
            LogUtil.logInfo("SHORT_VIDEO", "VideoLibRecorder(stopRecord) : ");
            recorder.stopRecord();
        }
    }

    @Override
    public void takePicture() {
        LogUtil.logInfo("SHORT_VIDEO", "VideoLibRecorder(takePicture) : ");
        if (recorder != null) {
            // The picture is written to the base class's outputPath and comes back through
            // onTakePictureFinished.
            recorder.takePicture(outputPath, orientation);
        }
    }

    @Override
    public void switchCamera() {
        if (recorder != null && cameraOpened) {
            recorder.switchCamera();
        }
    }

    @Override
    public void setSpeed(int value) {

    }

    @Override
    public void setFlashMode(int mode) {
        if (recorder != null) {
            recorder.setFlashMode(mode);
        }
    }

    @Override
    public void focusAt(int x, int y) {
        if (recorder != null) {
            long now = System.currentTimeMillis();
            // Taps closer than 300 ms to the last accepted one are dropped. With a tap at 1000 ms
            // accepted, one at 1200 ms is ignored and one at 1300 ms goes through.
            if ((now - lastFocusTime) >= 300) {
                lastFocusTime = now;
                recorder.focusAt(x, y);
            }
        }
    }

    @Override
    public void zoom(boolean zoomIn) {
        if (recorder != null) {
            recorder.zoom(zoomIn);
        }
    }

    @Override
    public void setPreviewVisibility(int visibility) {
        if (textureView != null) {
            textureView.setVisibility(visibility);
        }
    }

    @Override
    public void cancelRecord() {
        lastFocusTime = 0;
        LogUtil.logInfo("SHORT_VIDEO", "VideoLibRecorder(reset) : ");
    }

    @Override
    public void release() {
        // cancelRecord only resets the focus throttle; the engine release below does the teardown.
        cancelRecord();
        if (recorder != null) {
            recorder.release();
        }
        if (orientationListener != null) {
            orientationListener.disable();
            orientationListener = null;
        }
        // With recorder null, every engine call in this class is skipped until onLayoutReady
        // builds a new engine.
        recorder = null;
        mSurfaceTexture = null;
        cameraOpened = false;
    }

    @Override
    public void start() {
        super.start();
        if (recorder != null) {
            // startPreview below does nothing while the texture is unavailable; in that case
            // onSurfaceTextureAvailable starts preview later.
            recorder.stopCamera();
            startPreview();
        }
    }

    @Override
    public void stop() {
        super.stop();
        if (recorder != null) {
            recorder.stopCamera();
        }
    }

    @Override
    public void onRecordPause() {
        LogUtil.logInfo("SHORT_VIDEO", "VideoLibRecorder(OnRecordPause) : ");
    }

    @Override
    public void onRecordResume() {
        LogUtil.logInfo("SHORT_VIDEO", "VideoLibRecorder(OnRecordResume) : ");
    }

    @Override
    public void onRecordFinished(String outputPath, int width, int height, int duration) {
        // The output size goes into the base class fields before the caller is notified.
        outputHeight = height;
        outputWidth = width;
        // The duration goes into currentIndex and, together with the output path, is reported
        // through callback.onRecordFinished.
        currentIndex = duration;
        callback.onRecordFinished(outputPath, duration);
        LogUtil.logInfo("SHORT_VIDEO", "VideoLibRecorder(onRecordFinished) : mOutputHeight=" + outputHeight
                + ",mOutputWidth=" + outputWidth + ",mDuration=" + currentIndex);
    }

    @Override
    public void onUpdateZoom(int currentZoom) {
        LogUtil.logInfo("SHORT_VIDEO", "VideoLibRecorder(OnUpdateZoom) : currentZoom=" + currentZoom);
    }

    @Override
    public void onCameraOpened(boolean isBackCamera) {
        // This is set to true whichever camera opened, back or front.
        cameraOpened = true;
        LogUtil.logInfo("SHORT_VIDEO", "VideoLibRecorder(OpenCameraSuccess) : ");
    }

    @Override
    public void onStartPreviewed(boolean isBackCamera, boolean zoomSupported, int zoomMax, int zoom) {
        LogUtil.logInfo("SHORT_VIDEO", "VideoLibRecorder(OnStartPreviewed) : isBackCamera=" + isBackCamera);
    }

    @Override
    public void onFail(int code) {
        // Of the forwarders, only this one checks callback for null.
        if (callback != null) {
            callback.onFail(code);
        }
    }

    @Override
    public void onFocusStarted(int x, int y) {
        callback.onFocusStarted(x, y);
    }

    @Override
    public void onFocusResult(boolean success) {
        callback.onFocusResult(success);
    }

    @Override
    public void onTakePictureFinished(Bitmap bitmap, boolean mirror, int degree, String picturePath) {
        LogUtil.logInfo("SHORT_VIDEO", "VideoLibRecorder(TakePictureFinished) : ");
        // The engine's bitmap, mirror flag and degree go through MediaUtils.rotateAndFlipBitmap,
        // and only its result reaches the caller; picturePath is not forwarded.
        callback.onCapture(MediaUtils.rotateAndFlipBitmap(bitmap, mirror, degree));
    }

    @Override
    public void onStatusChanged(String path) {
    }

    @Override
    public void onOutputPathSet(String path) {
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        // The texture is stored before startPreview so its check sees it. If the engine does not
        // exist yet, a later start uses this stored texture.
        mSurfaceTexture = surface;
        startPreview();
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        if (recorder != null) {
            recorder.stopPreview();
        }
        // Returning false tells the TextureView not to release the SurfaceTexture itself.
        return false;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
    }

    public class OrientationListener extends OrientationEventListener {

        public OrientationListener(Context context, int rate) {
            super(context, rate);
        }

        @Override
        public void onOrientationChanged(int orientation) {
            // -1 is OrientationEventListener.ORIENTATION_UNKNOWN, reported when the device lies
            // roughly flat; the last rounded value is kept then.
            if (orientation == -1) {
                return;
            }
            // 取整到最接近的90度
            VideoLibRecorder.this.orientation = ((orientation + 45) / 90 * 90) % 360;
        }
    }
}
