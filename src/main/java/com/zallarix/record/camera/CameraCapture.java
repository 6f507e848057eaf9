/*
 * Drives a legacy android.hardware.Camera for recording. It opens a camera, configures an NV21
 * preview (size, frame rate, focus, scene and flash), binds it to a SurfaceTexture or
 * SurfaceHolder, and passes each preview frame to a CameraStateListener. Preview starts once
 * setPreviewTexture supplies a target, and switchCamera, stopPreview, release and stopCamera tear
 * it down or rebuild it. Most public operations do their camera work while holding the lock
 * object. A single reusable callback buffer, sized for one NV21 frame, is queued with the camera,
 * so frames arrive one at a time and each must be queued again after its callback.
 */
package com.zallarix.record.camera;

import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.view.SurfaceHolder;

import com.zallarix.record.camera.video.VideoEncoder;
import com.zallarix.record.callback.PreviewFrameListener;
import com.zallarix.record.utils.CameraUtils;
import com.zallarix.record.utils.RecorderLogger;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class CameraCapture implements Camera.PreviewCallback, PreviewFrameListener {

    private static final String TAG = "CameraCapture";

    private boolean frontFacing;
    /**
     * Holds 90 until configureCamera recomputes it for the current cameraId. It is passed to
     * setDisplayOrientation and to every frame callback.
     */
    private int displayOrientation = 90;

    /**
     * Remembered by setFlashMode and reapplied by initFlashMode whenever configureCamera builds
     * fresh parameters, so the choice survives a restart or camera switch.
     */
    private int flashMode = 0;

    /**
     * At most one preview target is used: setPreviewTexture clears surfaceHolder, and
     * applyPreviewTarget prefers the texture if both are set.
     */
    private SurfaceTexture surfaceTexture;

    private SurfaceHolder surfaceHolder;

    private Camera camera;
    /**
     * -1 means no camera has been chosen yet, and openCamera then picks a default and stores it
     * here. switchCamera cycles it: with two cameras it goes 0, 1, 0, and from -1 it becomes 0.
     */
    private int cameraId = -1;
    /**
     * Starts as the size requested through setPreviewSize. configureCamera overwrites it with the
     * best supported size, and that is the size reported with every frame and the size the next
     * configure starts from.
     */
    private int previewWidth;
    private int previewHeight;
    /**
     * Volatile because frames and public calls may arrive on different threads. It is set true
     * only after startPreview and cleared by releaseCamera and stopPreview, and
     * startPreviewIfNeeded uses it to avoid reconfiguring a running preview.
     */
    private volatile boolean previewing;
    private CameraStateListener cameraStateListener;

    /**
     * The only callback buffer. It is reallocated only when the computed frame size changes, so
     * repeated restarts at one size reuse it.
     */
    private byte[] previewBuffer;

    private Object lock = new Object();

    private boolean hasPreviewTarget() {
        if (surfaceTexture != null) {
            return true;
        }

        if (surfaceHolder != null) {
            return true;
        }

        return false;
    }

    /**
     * An IOException is only printed, and the caller still goes on to start the preview.
     */
    private void applyPreviewTarget() {
        if (!hasPreviewTarget()) {
            return;
        }
        if (camera == null) {
            return;
        }
        try {
            if (surfaceTexture != null) {
                camera.setPreviewTexture(surfaceTexture);
            } else if (surfaceHolder != null) {
                camera.setPreviewDisplay(surfaceHolder);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Detaches both kinds of target, because the camera may have been bound through either one.
     */
    private void clearPreviewTarget() {
        if (camera == null) {
            return;
        }

        try {
            camera.setPreviewTexture(null);
            camera.setPreviewDisplay(null);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Does nothing without a target or while a preview is already running. The success flag
     * returned by configureCamera is not checked here.
     */
    private void startPreviewIfNeeded() {
        synchronized (lock) {
            if (!hasPreviewTarget()) {
                RecorderLogger.logWarn(TAG, "No init preview View!");
                return;
            }
            RecorderLogger.logTagInfo(TAG, "[startPreview] " + previewing);

            if (previewing) {
                return;
            }

            configureCamera();
        }
    }

    /**
     * Called with the lock held. It opens the camera if needed, then probes it with a
     * getParameters/setParameters round trip; on a RuntimeException it releases and reopens once.
     * It then applies the size, format, fps, focus, flash and scene settings, binds the target and
     * starts the preview. It returns false only when the camera cannot be opened.
     */
    private boolean configureCamera() {
        Camera.Parameters parameters = null;
        if (camera == null) {
            camera = openCamera();
            if (camera == null) {
                return false;
            }
            try {
                parameters = camera.getParameters();
                camera.setParameters(parameters);
            } catch (RuntimeException e) {
                releaseCamera();
                camera = openCamera();
                if (camera == null) {
                    RecorderLogger.logWarnThrowable(TAG, "Open camera failure!", e);
                    return false;
                }
                RecorderLogger.logWarnThrowable(TAG, "Camera exception, reopen! ", e);
            }
        } else {
            try {
                parameters = camera.getParameters();
                camera.setParameters(parameters);
            } catch (RuntimeException e) {
                releaseCamera();
                camera = openCamera();
                if (camera == null) {
                    RecorderLogger.logWarnThrowable(TAG, "Open camera failure!", e);
                    return false;
                }
                RecorderLogger.logWarnThrowable(TAG, "Camera exception, reopen! ", e);
            }
        }
        Camera.CameraInfo camInfo = new Camera.CameraInfo();
        // Facing and orientation are read for whichever cameraId openCamera settled on, so both
        // stay correct after switchCamera.
        Camera.getCameraInfo(cameraId, camInfo);
        frontFacing = (camInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT);
        displayOrientation = CameraUtils.getCameraDisplayOrientation(cameraId, 1);
        RecorderLogger.logTagInfo(TAG, "setPreviewOrientation " + displayOrientation);
        // If no optimal size is returned, the requested previewWidth and previewHeight are used
        // unchanged.
        Camera.Size optimalPreviewSize = CameraUtils.getOptimalPreviewSize(camera, previewWidth, previewHeight);
        if (optimalPreviewSize != null) {
            previewWidth = optimalPreviewSize.width;
            previewHeight = optimalPreviewSize.height;
        }

        // An NV21 frame has a full-size Y plane plus an interleaved VU plane of half that size,
        // which gives width*height*3/2 bytes. For example, 1280x720 gives 921600 + 460800 =
        // 1382400 bytes.
        int previewBufferSize = previewWidth * previewHeight * 3 / 2;
        if (previewBuffer == null || previewBuffer.length != previewBufferSize) {
            previewBuffer = new byte[previewBufferSize];
        }

        // parameters is still null when getParameters threw during the probe, so it is fetched
        // from the reopened camera here.
        if (parameters == null) {
            parameters = camera.getParameters();
        }

        parameters.setPreviewSize(previewWidth, previewHeight);
        // The picture size is chosen to lie near the preview size, so still captures keep roughly
        // the preview's shape.
        Camera.Size previewSize = CameraUtils.getOptimalPictureSize(camera, previewWidth, previewHeight);
        parameters.setPictureSize(previewSize.width, previewSize.height);
        parameters.setPreviewSize(previewWidth, previewHeight);

        RecorderLogger.logTagInfo(TAG, "previewWidth:" + previewWidth + " previewHeight:" + previewHeight);
        RecorderLogger.logTagInfo(TAG, "pictureWidth:" + previewSize.width + " pictureHeight:" + previewSize.height);

        // Picks the supported range closest to the encoder frame rate; range[0] and range[1] are
        // the minimum and maximum given to setPreviewFpsRange.
        int[] range = CameraUtils.getClosestFpsRange(VideoEncoder.vFramerate, parameters.getSupportedPreviewFpsRange());
        parameters.setPreviewFpsRange(range[0], range[1]);

        parameters.setPreviewFormat(ImageFormat.NV21);
        // These are defaults only: initFlashMode below overrides the flash setting with the
        // remembered mode whenever the camera lists flash modes.
        parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
        parameters.setWhiteBalance(Camera.Parameters.WHITE_BALANCE_AUTO);

        // The helpers run after the fixed defaults, so their choices take effect. Each one picks
        // only from values the camera lists as supported.
        initFocusMode(parameters);
        initFlashMode(parameters, flashMode);
        initSceneMode(parameters);
        initPictureFormat(parameters);

        RecorderLogger.logTagInfo(TAG, parameters.flatten());

        // The buffer is queued before setPreviewCallbackWithBuffer, because with a buffered
        // callback frames are delivered only into buffers already queued.
        camera.addCallbackBuffer(previewBuffer);
        camera.setParameters(parameters);
        camera.setDisplayOrientation(displayOrientation);
        camera.setPreviewCallbackWithBuffer(this);

        // The target must be bound before startPreview, or there is no surface to render the
        // preview to.
        applyPreviewTarget();
        camera.startPreview();
        previewing = true;

        if (cameraStateListener != null) {
            // The listener receives a back-facing flag (the negation of frontFacing) plus zoom
            // support and the zoom range, so it can set up its controls.
            cameraStateListener.onPreviewStarted(!frontFacing, parameters.isZoomSupported(), parameters.getMaxZoom(), parameters.getZoom());
        }

        return true;
    }

    /**
     * Fully releases the camera and reopens it with the current cameraId. This is how switchCamera
     * moves to another camera, and it is skipped when there is no preview target.
     */
    private void restartCamera() {
        synchronized (lock) {
            if (!hasPreviewTarget()) {
                RecorderLogger.logWarn(TAG, "No init preview View!");
                return;
            }
            RecorderLogger.logTagInfo(TAG, "resetCamera");

            releaseCamera();
            configureCamera();
        }
    }

    /**
     * Takes no lock itself and relies on callers holding it. The preview and callbacks are stopped
     * and the target detached before release, and the field is set to null so openCamera opens a
     * fresh camera afterwards.
     */
    private void releaseCamera() {
        RecorderLogger.logTagInfo(TAG, "[_stopCamera] " + (camera != null));
        if (camera != null) {
            previewing = false;
            camera.cancelAutoFocus();
            camera.stopPreview();
            camera.setPreviewCallback(null);
            camera.setPreviewCallbackWithBuffer(null);
            clearPreviewTarget();
            camera.release();
            camera = null;
        }
    }

    /**
     * Returns an existing camera unchanged. Otherwise it chooses a default id when none is set
     * (back camera preferred, then front, then 0). For example, with cameras [front, back] the
     * scan stops at index 0, so cameraId becomes 0; with [back, front] it also becomes 0, but as
     * the back camera.
     */
    private Camera openCamera() {
        RecorderLogger.logTagInfo(TAG, "[_openCamera] 1 " + (camera != null));
        if (camera != null) {
            return camera;
        }
        if (cameraId < 0) {
            Camera.CameraInfo info = new Camera.CameraInfo();
            int n = Camera.getNumberOfCameras();
            int backCameraId = -1;
            int frontCameraId = -1;
            // the scan stops at the first front camera; a back camera seen before it wins
            for (int i = 0; i < n; i++) {
                Camera.getCameraInfo(i, info);
                if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                    backCameraId = i;
                } else if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                    frontCameraId = i;
                    break;
                }
            }
            if (backCameraId != -1) {
                this.cameraId = backCameraId;
            } else if (frontCameraId != -1) {
                this.cameraId = frontCameraId;
            } else {
                this.cameraId = 0;
            }
        }
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraId, info);
        // Facing is read before opening, so the listener can be told which facing failed even if
        // Camera.open throws.
        boolean backFacing = info.facing == Camera.CameraInfo.CAMERA_FACING_BACK;
        try {
            camera = Camera.open(cameraId);
        } catch (Exception e) {
            RecorderLogger.logWarnThrowable(TAG, "Open camera failed " + cameraId, e);
            releaseCamera();
        }

        // If CameraUtils.hasPermission rejects the result, any opened camera is released and the
        // field cleared, so the method reports failure.
        if (!CameraUtils.hasPermission(camera)) {
            RecorderLogger.logWarn(TAG, "Open camera failed " + cameraId);
            if (camera != null) {
                try {
                    camera.release();
                } catch (RuntimeException e) {
                    RecorderLogger.logWarnThrowable(TAG, "Permission denied!", e);
                }
            }
            camera = null;
        }

        // cameraStateListener is called here without a null check, so setCameraStateListener must
        // be called before the first preview starts.
        if (camera != null) {
            cameraStateListener.onCameraOpened(backFacing);
        } else {
            cameraStateListener.onCameraOpenFailed(backFacing);
        }
        RecorderLogger.logTagInfo(TAG, "[_openCamera] 2 " + (camera != null));
        return camera;
    }

    /**
     * Selects JPEG only if the camera lists it; findSupportedInt's -1 leaves the current picture
     * format in place.
     */
    private void initPictureFormat(Camera.Parameters parameters) {
        List<Integer> mSupportedPictureFormats = parameters.getSupportedPictureFormats();
        if (mSupportedPictureFormats == null) {
            return;
        }

        int findFormat = CameraUtils.findSupportedInt(mSupportedPictureFormats, new int[]{ImageFormat.JPEG});
        if (findFormat != -1) {
            parameters.setPictureFormat(findFormat);
        }

        RecorderLogger.logTagInfo(TAG, "[initPictureFormat]" + findFormat);
    }

    /**
     * The focus mode is chosen in order of preference: AUTO, then MACRO or EDOF, then the first
     * mode listed. A null list leaves the focus mode untouched.
     */
    private void initFocusMode(Camera.Parameters parameters) {
        List<String> mSupportedFocusModes = parameters.getSupportedFocusModes();
        if (mSupportedFocusModes == null) {
            return;
        }
        String mFocusMode = CameraUtils.findSupportedString(mSupportedFocusModes, new String[]{Camera.Parameters.FOCUS_MODE_AUTO});

        if (mFocusMode == null) {
            mFocusMode = CameraUtils.findSupportedString(mSupportedFocusModes, new String[]{Camera.Parameters.FOCUS_MODE_MACRO, Camera.Parameters.FOCUS_MODE_EDOF});
        }

        if (mFocusMode == null) {
            mFocusMode = mSupportedFocusModes.get(0);
        }

        if (mFocusMode != null) {
            parameters.setFocusMode(mFocusMode);
        }
        RecorderLogger.logTagInfo(TAG, "[initFocusMode]" + mFocusMode);
    }


    /**
     * The scene mode is chosen as AUTO, then ACTION, then the first mode listed. A null or empty
     * list only logs a warning.
     */
    private void initSceneMode(Camera.Parameters parameters) {
        List<String> mSupportedSceneModes = parameters.getSupportedSceneModes();
        if (mSupportedSceneModes == null || mSupportedSceneModes.isEmpty()) {
            RecorderLogger.logWarn(TAG, "SupportedSceneModes is Empty!");
            return;
        }

        String mSceneMode = CameraUtils.findSupportedString(mSupportedSceneModes, new String[]{Camera.Parameters.SCENE_MODE_AUTO});

        if (mSceneMode == null) {
            mSceneMode = CameraUtils.findSupportedString(mSupportedSceneModes, new String[]{Camera.Parameters.SCENE_MODE_ACTION});
        }

        if (mSceneMode == null) {
            mSceneMode = mSupportedSceneModes.get(0);
        }

        if (mSceneMode != null) {
            parameters.setSceneMode(mSceneMode);
        }
        RecorderLogger.logTagInfo(TAG, "[initSceneMode]" + mSceneMode);
    }

    private Camera.Parameters initFlashMode(Camera.Parameters parameters, int mode) {
        List<String> mSupportedFlashModes = parameters.getSupportedFlashModes();
        // A null list means the camera reports no flash support, so no flash mode is set.
        if (mSupportedFlashModes == null) {
            RecorderLogger.logWarn(TAG, "[initFlashMode] No has flashModes!");
            return parameters;
        }
        String findFlashMode = null;
        // The int mode is mapped by CameraController.flashModeName; if that mode is unsupported, the
        // first listed flash mode is used instead. The same parameters object is returned so
        // setFlashMode can apply it directly.
        findFlashMode = CameraUtils.findSupportedString(mSupportedFlashModes, new String[]{cain.camera.record.camera.CameraController.flashModeName(mode)});
        if (findFlashMode != null) {
            parameters.setFlashMode(findFlashMode);
        } else {
            if (!mSupportedFlashModes.isEmpty()) {
                findFlashMode = mSupportedFlashModes.get(0);
                parameters.setFlashMode(findFlashMode);
            }
        }
        RecorderLogger.logTagInfo(TAG, "[initFlashMode] mode:" + mode + " - " + findFlashMode);

        return parameters;
    }

    /**
     * Builds one focus area and one metering area around (x, y), each with weight 300. Each is set
     * only if the camera accepts at least one area of that kind. It then applies the parameters
     * and starts autofocus, returning false if there is no camera or the parameters cannot be read
     * or applied.
     */
    private boolean focusAtPoint(int x, int y, Camera.AutoFocusCallback callback) {
        if (camera == null) {
            return false;
        }

        Camera.Parameters parameters;
        try {
            parameters = camera.getParameters();
        } catch (Exception e) {
            RecorderLogger.logWarnThrowable(TAG, "getParameters failed!", e);
            return false;
        }

        RecorderLogger.logTagInfo(TAG, "onCameraFocus:" + x + "," + y);
        List<Camera.Area> mSections = new ArrayList<>();
        Rect update = CameraUtils.calculateFocusRect(x, y, 300);

        List<Camera.Area> mMeteringAreas = new ArrayList<>();
        Rect updateMetering = CameraUtils.calculateFocusRect(x, y, 300);
        if (parameters.getMaxNumMeteringAreas() > 0) {
            mMeteringAreas.add(new Camera.Area(updateMetering, 300));
            parameters.setMeteringAreas(mMeteringAreas);
        }
        if (parameters.getMaxNumFocusAreas() > 0) {
            mSections.add(new Camera.Area(update, 300));
            parameters.setFocusAreas(mSections);
        }

        try {
            camera.setParameters(parameters);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return autoFocus(callback);
    }

    /**
     * The callback runs later, from the camera, once focusing finishes. Any exception thrown when
     * starting focus is turned into a false result.
     */
    private boolean autoFocus(Camera.AutoFocusCallback callback) {
        try {
            RecorderLogger.logTagInfo(TAG, "focus running!");
            camera.autoFocus(callback);
            return true;
        } catch (Exception e) {
            RecorderLogger.logWarnThrowable(TAG, "focus failed!", e);
            return false;
        }
    }

    public void setCameraStateListener(CameraStateListener cameraStateListener) {
        this.cameraStateListener = cameraStateListener;
    }

    /**
     * 设置预览宽高
     */
    public void setPreviewSize(int width, int height) {
        this.previewWidth = width;
        this.previewHeight = height;
    }

    public void setFlashMode(int mode) {
        // Stored before applying, so the mode is kept even when no camera is open and is used at
        // the next configure.
        this.flashMode = mode;
        synchronized (lock) {
            if (camera != null) {
                Camera.Parameters parameters = initFlashMode(camera.getParameters(), mode);
                camera.setParameters(parameters);
            }
        }
    }

    /**
     * 设置预览 SurfaceTexture
     */
    public void setPreviewTexture(SurfaceTexture surfaceTexture) {
        // Clearing the holder makes the texture the only target. If no preview is running, this
        // configures the camera and starts it.
        this.surfaceHolder = null;
        this.surfaceTexture = surfaceTexture;
        startPreviewIfNeeded();
    }

    /**
     * Keeps the camera open and keeps the stored target fields. A later setPreviewTexture then
     * finds previewing false and reconfigures and restarts the open camera.
     */
    public void stopPreview() {
        synchronized (lock) {
            RecorderLogger.logTagInfo(TAG, "[stopPreview] " + previewing);
            if (camera != null && previewing) {
                previewing = false;
                camera.cancelAutoFocus();
                camera.stopPreview();
                clearPreviewTarget();
            }
        }
    }

    /**
     * Clearing both targets means a later startPreviewIfNeeded does nothing until a new target is
     * set.
     */
    public void release() {
        RecorderLogger.logTagInfo(TAG, "[release]");
        synchronized (lock) {
            surfaceTexture = null;
            surfaceHolder = null;
            releaseCamera();
        }
    }

    public void stopCamera() {
        RecorderLogger.logTagInfo(TAG, "[stopCamera]");
        synchronized (lock) {
            surfaceTexture = null;
            surfaceHolder = null;
            releaseCamera();
        }
    }

    public int switchCamera() {
        // Moves to the next camera index, wrapping to 0 after the last one, and then rebuilds the
        // preview on that camera.
        cameraId = (cameraId + 1) % Camera.getNumberOfCameras();
        restartCamera();
        return 1;
    }

    /**
     * Holding the lock keeps the camera from being released partway through setting the focus
     * parameters.
     */
    public boolean focusAt(int x, int y, Camera.AutoFocusCallback callback) {
        synchronized (lock) {
            return focusAtPoint(x, y, callback);
        }
    }

    /**
     * scale is a relative step, clamped so the result stays within 0 and maxZoom. For example,
     * with zoom 28, maxZoom 30 and scale 5, the step becomes 2 and zoom becomes 30. A step that
     * would leave 0 or maxZoom returns early without notifying the listener. The camera is checked
     * again inside the lock because it may have been released after the first check.
     */
    public void zoom(int scale) {
        if (camera == null) {
            RecorderLogger.logWarn(TAG, "onZoom failed! no camera.");
            return;
        }

        if (scale == 0) {
            RecorderLogger.logWarn(TAG, "onZoom failed! no change.");
            return;
        }

        RecorderLogger.logTagInfo(TAG, "[onZoom] " + scale);
        synchronized (lock) {
            if (camera == null) {
                RecorderLogger.logWarn(TAG, "onZoom failed! no camera.");
                return;
            }
            Camera.Parameters parameters = camera.getParameters();
            if (parameters.isZoomSupported()) {
                int maxZoom = parameters.getMaxZoom();
                int zoom = parameters.getZoom();
                if (zoom >= maxZoom && scale > 0) {
                    return;
                }
                if (zoom <= 0 && scale < 0) {
                    return;
                }
                if (scale > 0) {
                    if (zoom + scale > maxZoom) {
                        scale = maxZoom - zoom;
                    }
                }
                if (scale < 0) {
                    if (zoom + scale < 0) {
                        scale = -zoom;
                    }
                }

                zoom += scale;
                parameters.setZoom(zoom);
                RecorderLogger.logTagInfo(TAG, "[onZoom] result:" + zoom);
                camera.setParameters(parameters);
                if (cameraStateListener != null) {
                    cameraStateListener.onZoomChanged(parameters.getZoom());
                }
            } else {
                RecorderLogger.logWarn(TAG, "zoom not supported");
            }
        }
    }

    @Override
    public final void onPreviewFrame(byte[] data, Camera camera) {
        // Returning false from onPreviewFrame keeps the buffer out of the queue, so no further frames
        // arrive until configureCamera queues it again.
        if (cameraStateListener != null) {
            // data is previewBuffer itself. When the listener returns true, the same buffer is
            // queued again and overwritten by the next frame, so the listener must finish with it
            // or copy it before returning.
            if (!cameraStateListener.onPreviewFrame(data, previewWidth, previewHeight, displayOrientation, frontFacing)) {
                return;
            }
        }

        // this.camera is the field, not the callback's camera argument. Once releaseCamera has
        // cleared it, the buffer is not queued again.
        if (this.camera != null) {
            this.camera.addCallbackBuffer(previewBuffer);
        }
    }
}
