/*
 * Owns the single camera used for preview, photos and hand-off to video recording, with
 * previewState tying the steps together. openCamera opens the current camera. startPreview
 * configures sizes, focus and format and draws into a SurfaceTexture (state 1). startRecord
 * unlocks the camera and passes it on with rotation and preview size (state 0). stopCamera
 * releases it (state -1). An accelerometer listener, added by registerSensor and removed by
 * release, keeps the orientation that photo and recording rotation are computed from.
 */
package com.jallenia.videolib.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.hardware.Camera.Size;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Build;
import android.support.annotation.NonNull;
import android.view.Surface;

import java.io.IOException;

/**
 * 相机工具类
 */

@SuppressWarnings("deprecation")
public class CameraRecorder {

    private static CameraRecorder instance;
    /**
     * Starts as the back camera id; it is -1 when no back camera was reported.
     */
    private int currentCameraId = -1;

    /**
     * Static and filled by the constructor; an id stays -1 when no camera faces that way.
     */
    private static int backCameraId = -1;
    private static int frontCameraId = -1;
    private int previewState = -1; // 0 record  1 preview   -1 deafult

    private Camera camera;

    private Camera.Parameters parameters;    

    private SensorManager sensorManager = null;    // 加速度感应器
    /**
     * Last tilt-derived rotation, read by takePicture and startRecord.
     */
    private int orientation = 0;

    /**
     * Remembered so switchCamera can restart preview without the caller passing them again.
     */
    private SurfaceTexture surfaceTexture = null;
    private float screenRatio = -1;


    private CameraRecorder() {
        initCameraIds();
        currentCameraId = backCameraId;

    }

    public static synchronized CameraRecorder getInstance() {
        if (instance == null) {
            instance = new CameraRecorder();
        }
        return instance;
    }

    /**
     * 初始化相机Ids
     */
    private void initCameraIds() {
        // One CameraInfo is reused for every index; when two cameras face the same way, the higher
        // index wins.
        Camera.CameraInfo info = new Camera.CameraInfo();
        int numCameras = android.hardware.Camera.getNumberOfCameras();
        for (int i = 0; i < numCameras; i++) {
            android.hardware.Camera.getCameraInfo(i, info);
            switch (info.facing) {
                case Camera.CameraInfo.CAMERA_FACING_FRONT:
                    frontCameraId = i;
                    break;
                case Camera.CameraInfo.CAMERA_FACING_BACK:
                    backCameraId = i;
                    break;
            }
        }
    }

    /**
     * 切换摄像头，先停止再打开
     */
    public synchronized void switchCamera() {

        // Any current id other than the back id, including -1, switches to the back camera.
        if (currentCameraId == backCameraId) {
            currentCameraId = frontCameraId;
        } else {
            currentCameraId = backCameraId;
        }
        //先停止再打开
        stopCamera();
        // Opened directly rather than through openCamera, so an exception from Camera.open reaches
        // the caller instead of being logged.
        camera = Camera.open(currentCameraId);
        startPreview(surfaceTexture,screenRatio);
    }

    /**
     * 切换闪光灯
     */
    public void toggleFlash() {
        try {
            // Works on the parameters cached by the last preview; any exception, including a null
            // parameters object before a preview, is only logged.
            if ("off".equals(parameters.getFlashMode())) {
                parameters.setFlashMode("torch");
            } else{
                parameters.setFlashMode("off");
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            LogUtil.logError("SHORT_VIDEO", "CameraRecordUtil(openFlashLight) : ex =" + ex.getMessage());
        }
    }

    @SuppressLint("NewApi")
    public void startPreview(SurfaceTexture surfaceTexture, float screenProp) {
        // Stored only on the first call; later calls keep that ratio, though this call still sizes
        // with screenProp.
        if(this.screenRatio < 0) {
            this.screenRatio = screenProp;
        }
        if (surfaceTexture == null) {
            return;
        }
        this.surfaceTexture = surfaceTexture;
        // 之前没有停止
        if(previewState == 1){
            // A running preview is stopped before its parameters and texture change.
            camera.stopPreview();
            previewState = -1;
        }
        // 期间停止了则跳过设置
        if (camera != null) {
            // Skipped when the camera was never opened or was stopped in between; only the final
            // log line then runs.
            try {
                parameters = camera.getParameters();
                // The preview must be wider than 1000 pixels and the picture wider than 1200, each
                // close to screenProp as width over height.
                Size previewSize = CameraParamUtil.getInstance().getPreviewSize(
                        parameters.getSupportedPreviewSizes(), 1000, screenProp);
                Size pictureSize = CameraParamUtil.getInstance().getPictureSize(
                        parameters.getSupportedPictureSizes(), 1200, screenProp);
                parameters.setPreviewSize(previewSize.width, previewSize.height);
                LogUtil.logInfo("SHORT_VIDEO", "CameraRecordUtil(doStartPreview) :w1=" + previewSize.width + ",h1=" + previewSize.height + ",w2=" + pictureSize.width + ",h2=" + pictureSize.height + ",screenProp=" + screenProp);
                parameters.setPictureSize(pictureSize.width, pictureSize.height);
                if (CameraParamUtil.getInstance().isSupportedFocusMode(parameters.getSupportedFocusModes(), Camera.Parameters.FOCUS_MODE_AUTO)) {
                    parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
                }
                if (CameraParamUtil.getInstance().isSupportedPictureFormat(parameters.getSupportedPictureFormats(), ImageFormat.JPEG)) {
                    parameters.setPictureFormat(ImageFormat.JPEG);
                    parameters.setJpegQuality(100);
                }
                camera.setParameters(parameters);
                // Read back so the cache holds what the camera accepted, which toggleFlash and
                // startRecord use.
                parameters = camera.getParameters();

                // Texture buffers match the chosen preview size.
                surfaceTexture.setDefaultBufferSize(previewSize.width, previewSize.height);
                camera.setPreviewTexture(surfaceTexture);
                // A fixed 90-degree display rotation, whichever camera is active.
                camera.setDisplayOrientation(90);
                camera.startPreview();
                // Reached only when every step succeeded; an IOException leaves the state at -1.
                previewState = 1;

            } catch (IOException e) {
                LogUtil.logError("SHORT_VIDEO", e.toString());
            }
        }
        LogUtil.logInfo("SHORT_VIDEO", "CameraListener(doStartPreview) : === Start Preview ===");
    }

    /**
     * 打开相机
     */
    public void openCamera(OpenCallback openCallback) {
        // Opens only when no camera is held, so repeated calls reuse it.
        if (camera == null) {
            try {
                camera = Camera.open(currentCameraId);
                if(Build.VERSION.SDK_INT > 17)
                    camera.enableShutterSound(false);
            } catch (RuntimeException ex) {
                // A failure leaves camera null, yet the callback below still runs, so it must cope
                // with an unopened camera.
                LogUtil.logError("SHORT_VIDEO", "CameraRecordUtil(doOpenCamera) :error  e= " + ex.getMessage());
            }
        }
        LogUtil.logInfo("SHORT_VIDEO", "CameraRecordUtil(doOpenCamera) : ");
        openCallback.onOpened();
    }

    public interface OpenCallback{
        void onOpened();
    }

    /**
     * 停止相机
     */
    public void stopCamera() {
        LogUtil.logInfo("SHORT_VIDEO", "CameraRecordUtil(doStopCamera) : mCamera=" + camera);
        if (camera != null) {
            // Reset first so isPreviewing turns false; with no camera held this method does
            // nothing.
            previewState = -1;
            camera.stopPreview();
            camera.release();
            camera = null;
            LogUtil.logInfo("SHORT_VIDEO", "CameraListener(doStopCamera) : === Stop Camera ===");
        }
    }

    /**
     * 拍照
     */
    public void takePicture(PictureCallback callback) {
        // 0  270  180   90
        int rotation = (orientation + 90) % 360;// 为了将图片转为正
        // The rotation above is fixed at call time: orientation 0 gives 90, and 270 gives 0. A
        // null camera returns without calling the callback.
        if (camera == null) {
            LogUtil.logError("SHORT_VIDEO", "CameraRecordUtil(takePicture) : mCamera = null !");
            return;
        }
        camera.takePicture(null, null, new Camera.PictureCallback() {
            @Override
            public void onPictureTaken(byte[] data, Camera camera) {
                final Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
                LogUtil.logInfo("SHORT_VIDEO", "CameraRecordUtil(onPictureTaken) : w=" + bitmap.getWidth() + ",h=" + bitmap.getHeight());
                Matrix matrix = new Matrix();
                // The back camera uses the captured rotation; the front camera uses a fixed 270
                // plus a horizontal mirror. Any other id leaves the image unrotated.
                if (currentCameraId == backCameraId) {
                    matrix.setRotate(rotation);
                } else if (currentCameraId == frontCameraId) {
                    matrix.setRotate(270);
                    matrix.postScale(-1, 1); //镜像水平翻转
                }

                Bitmap rotaBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);

                if (callback != null) {
                    callback.onPictureReady(rotaBitmap);
                }
            }
        });
    }

    public void startRecord(@NonNull RecordCallback recordCallback) {
        // Does nothing without a camera or while already recording.
        if(camera == null || previewState == 0)
            return;
        // parameters is null when no preview has configured this camera, so it is read fresh.
        if(parameters == null){
            parameters = camera.getParameters();
        }
        if (parameters.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO)) {
            parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
            camera.setParameters(parameters);
        }
        try{
            // Unlocking lets another user of the camera, such as a MediaRecorder, take it; a
            // failure is only logged and the hand-off continues.
            camera.unlock();
        }catch (Exception ex){
            LogUtil.logError("SHORT_VIDEO", "CameraRecordUtil(startRecord)ERROR0 : " + ex.getMessage());
        }
        // The front camera uses a fixed 270 and others use the tilt value, so orientation 90 gives
        // 180.
        int rotation = (currentCameraId == frontCameraId) ? 270 : (orientation + 90) % 360;
        Camera.Size previewSize = parameters.getPreviewSize();  //在此处获取
        if(recordCallback != null)
            recordCallback.onRecordStart(camera,rotation,previewSize,new Surface(surfaceTexture));
        // Marked as recording only after the callback returns; stopCamera or a successful
        // startPreview changes it again.
        previewState = 0;
    }

    public interface PictureCallback {
        void onPictureReady(Bitmap bitmap);
    }

    public interface RecordCallback {
        void onRecordStart(Camera camera, int orientation, Camera.Size previewSize, Surface surface);
    }

    public void release() {
        stopCamera();
        if (sensorManager != null)
            sensorManager.unregisterListener(sensorListener);
        sensorManager = null;
    }

    public void registerSensor(Context context) {
        if (sensorManager == null) {
            sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        }
        // Each call registers the listener again; unregistering in release removes it.
        sensorManager.registerListener(sensorListener, sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_NORMAL);

    }
    private SensorEventListener sensorListener = new SensorEventListener() {

        @Override
        public void onSensorChanged(SensorEvent event) {
            switch (event.sensor.getType()) {
                case Sensor.TYPE_ACCELEROMETER:
                    float[] values = event.values;
                    // The x and y accelerometer components give the rotation stored for later
                    // captures.
                    int rotation = MediaUtils.getRotationFromTilt(values[0], values[1]);
                    // 0  270  180   90
                    orientation = rotation;
                    break;
            }
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {

        }
    };

    /**
     * True only in state 1, so it is false while recording.
     */
    public boolean isPreviewing() {
        return previewState == 1;
    }
}
