/*
 * Wraps a VideoRecorder behind the VideoEditorBase interface and draws its preview on a
 * TextureView added to the container. Control calls from the base interface go straight to the
 * recorder: start, stop, record, flash, focus, zoom and camera switch. The recorder's events come
 * back through this class's EventCallback methods and are forwarded to the caller's callback. The
 * TextureView's listener hands the recorder each new surface texture and its size. Recording
 * settings sit on the CameraConfig instance, which setSpeed writes and applyBrightness reads.
 */
package com.jallenia.videolib.recorder;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.view.TextureView;
import android.view.ViewGroup;

import cain.camera.record.camera.CameraConfig;
import cain.camera.record.controller.VideoRecorder;
import com.jallenia.videolib.base.VideoEditorBase;
import com.jallenia.videolib.util.DisplayUtils;
import com.jallenia.videolib.util.EventCallback;

/**
 * 使用VideoRecorder预览和录制视频
 */
public class CameraRecordView extends VideoEditorBase implements EventCallback {

    /**
     * Created and initialised in the constructor, so the methods below call it without first
     * creating it.
     */
    private VideoRecorder recorder;
    private CameraConfig camera;
    private TextureView textureView;

    public CameraRecordView(Context context, ViewGroup container, EventCallback callback) {
        super(context, container, callback);
        // The recorder gets this view as its EventCallback, so its focus, capture, finished and
        // failure events come back here and are passed on to callback.
        recorder = new VideoRecorder(this);
        recorder.init(this.context);
        camera = CameraConfig.getInstance();
        textureView = new TextureView(this.context);
        // surfaceListener is a field initializer, and Java runs those after super() and before
        // this body, so it is already set here.
        textureView.setSurfaceTextureListener(surfaceListener);
        // The listener's callbacks start once the view is attached and its surface exists, which
        // is when the recorder first gets a texture.
        this.container.addView(textureView);
    }

    @Override
    public void setPaths(String videoPath, String audioPath, String picture, String thumbnail) {
        super.setPaths(videoPath, audioPath, picture, thumbnail);
        // Only videoPath reaches the recorder as its output path; the other paths stay with the base
        // class.
        recorder.setOutputPath(videoPath);
    }

    @Override
    protected void onLayoutReady() {

    }

    @Override
    public void start() {
        super.start();
        applyBrightness();
        // The recorder resumes only after the base start and the brightness change; stop mirrors
        // this with onPause after the base stop.
        recorder.onResume();
    }

    @Override
    public void startRecord() {
        super.startRecord();
        // The recorder writes to the path given in setPaths, so setPaths must run before this for
        // the file to land at videoPath.
        recorder.startRecording();
    }

    @Override
    public void startPreview() {
    }

    @Override
    public void stopRecord() {
        super.stopRecord();
        recorder.stopRecording();
    }

    @Override
    public void takePicture() {
        recorder.pausePreview();
    }

    @Override
    public void stopPreview() {
    }

    @Override
    public void cancelRecord() {
    }

    @Override
    public void release() {
        if (recorder != null) {
            recorder.release();
        }
    }

    @Override
    public void stop() {
        super.stop();
        recorder.onPause();
    }

    @Override
    public void switchCamera() {
        recorder.toggleCamera();
    }

    @Override
    public void setFlashMode(int mode) {
        recorder.setFlash(mode);
    }

    @Override
    public void focusAt(int x, int y) {
        recorder.onTouchFocus(x, y);
    }

    @Override
    public void zoom(boolean zoomIn) {
        recorder.zoom(zoomIn);
    }

    private void applyBrightness() {
        DisplayUtils.setScreenBrightness(context, camera.torchOn ? 255 : camera.orientation);
    }

    @Override
    public void setPreviewVisibility(int visibility) {
        textureView.setVisibility(visibility);
    }

    @Override
    public void setSpeed(int value) {
        // Both settings get the same ratio of value to 100. For example, 150 gives 1.5 and 50
        // gives 0.5, and the float divisor keeps 150 from truncating to 1.
        camera.settings.speed = value / 100f;
        camera.settings.factor = value / 100f;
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
    public void onCapture(Bitmap bitmap) {
        callback.onCapture(bitmap);
    }

    @Override
    public void onRecordFinished(String path, int length) {
        // currentIndex is updated before the callback runs, so it already holds the new length
        // when the caller is notified.
        currentIndex = length;
        callback.onRecordFinished(path, length);
    }

    @Override
    public void onFail(int code) {
        callback.onFail(code);
    }

    private TextureView.SurfaceTextureListener surfaceListener = new TextureView.SurfaceTextureListener() {
        @Override
        public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
            // The recorder gets the new texture first and then its size; later resizes only repeat
            // the size call.
            recorder.onPreviewTexture(surfaceTexture);
            recorder.onSizeChanged(width, height);
        }

        @Override
        public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {
            recorder.onSizeChanged(width, height);
        }

        @Override
        public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
            recorder.resumePreview();
            // Only the preview's surface goes; the recorder is kept, so a new surface (the view
            // shown again) and start or stop still reach it.
            recorder.stop();
            // Returning true lets the TextureView release the SurfaceTexture itself once this
            // returns.
            return true;
        }

        @Override
        public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {

        }
    };
}
