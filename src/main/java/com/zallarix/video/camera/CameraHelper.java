package com.zallarix.video.camera;

import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.zallarix.video.api.VideoSource;
import com.zallarix.video.frame.RawFrame;
import com.zallarix.video.util.CameraUtils;
import com.zallarix.video.util.Log2;

import java.io.IOException;
import java.util.List;

/**
 * The local camera of a video call: it previews on the bound SurfaceView and, while recording,
 * hands each preview frame to the callback with the rotation that makes it upright (and mirrored
 * for the front camera).
 */
public class CameraHelper implements VideoSource, SurfaceHolder.Callback, Camera.PreviewCallback {
    private static final String TAG = "CameraHelper";
    private static final int PREVIEW_WIDTH = 640;
    private static final int PREVIEW_HEIGHT = 480;

    private VideoSourceCallback callback;
    private SurfaceView surfaceView;
    private SurfaceHolder holder;
    private Camera camera;
    private int cameraId = -1;
    private int fps = 15;
    private boolean recording;
    private int previewWidth;
    private int previewHeight;

    @Override
    public void setCallback(VideoSourceCallback callback) {
        this.callback = callback;
    }

    @Override
    public void bindSurface(SurfaceView view) {
        surfaceView = view;
        holder = view.getHolder();
        holder.addCallback(this);
    }

    @Override
    public void unbindSurface() {
        if (holder != null) {
            holder.removeCallback(this);
        }
        holder = null;
        surfaceView = null;
    }

    @Override
    public void setFps(int fps) {
        this.fps = fps;
    }

    @Override
    public void startPreviewWithId(int cameraId) {
        stopCamera();
        this.cameraId = Math.min(cameraId, Math.max(0, Camera.getNumberOfCameras() - 1));
        openCamera();
    }

    @Override
    public void startPreviewIfIdle() {
        if (camera == null && cameraId >= 0) {
            openCamera();
        }
    }

    @Override
    public void switchCamera() {
        if (Camera.getNumberOfCameras() > 1) {
            startPreviewWithId(cameraId == 0 ? 1 : 0);
        }
    }

    @Override
    public void startRecording() {
        recording = true;
    }

    @Override
    public void stopRecording() {
        recording = false;
    }

    @Override
    public void stopCamera() {
        if (camera != null) {
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    @Override
    public void release() {
        recording = false;
        stopCamera();
        unbindSurface();
        cameraId = -1;
    }

    private void openCamera() {
        try {
            camera = Camera.open(cameraId);
        } catch (RuntimeException e) {
            Log2.logThrowable(TAG, e);
            camera = null;
        }
        if (!CameraUtils.isCameraAvailable(camera)) {
            if (camera != null) {
                camera.release();
                camera = null;
            }
            if (callback != null) {
                callback.onOpenCameraFailed(cameraId);
            }
            return;
        }
        Camera.Parameters parameters = camera.getParameters();
        parameters.setPreviewFormat(ImageFormat.NV21);
        Camera.Size size = CameraUtils.determinePreviewSize(camera, PREVIEW_WIDTH / (float) PREVIEW_HEIGHT,
                PREVIEW_WIDTH, 176);
        if (size != null) {
            parameters.setPreviewSize(size.width, size.height);
        }
        List<int[]> ranges = parameters.getSupportedPreviewFpsRange();
        if (ranges != null && !ranges.isEmpty()) {
            int[] range = CameraUtils.findClosestRange(fps, ranges);
            parameters.setPreviewFpsRange(range[0], range[1]);
        }
        camera.setParameters(parameters);
        Camera.Size preview = camera.getParameters().getPreviewSize();
        previewWidth = preview.width;
        previewHeight = preview.height;
        camera.setDisplayOrientation(CameraUtils.getCameraDisplayOrientation(cameraId, 0));
        camera.setPreviewCallback(this);
        if (holder != null && holder.getSurface() != null && holder.getSurface().isValid()) {
            startPreview();
        }
        if (callback != null) {
            callback.onOpenCameraSuccess(cameraId);
        }
    }

    private void startPreview() {
        try {
            camera.setPreviewDisplay(holder);
            camera.startPreview();
        } catch (IOException e) {
            Log2.logThrowable(TAG, e);
        }
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        if (recording && callback != null && data != null) {
            callback.onFrame(RawFrame.obtain(data, previewWidth, previewHeight,
                    CameraUtils.getCameraRecordOrientation(cameraId, 0), CameraUtils.isFrontFacing(cameraId)));
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        if (camera != null) {
            startPreview();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        if (camera != null) {
            camera.stopPreview();
        }
    }
}
