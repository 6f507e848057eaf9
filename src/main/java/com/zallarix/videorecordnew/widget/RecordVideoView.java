/*
 * A camera capture widget that joins a live preview, the capture controls in CaptureLayout, and
 * the playback of a just-taken photo or video. attachActivity wires the CameraController to the
 * host and builds the TextureView, and the surface callbacks pass it the preview surface and size.
 * Touches are routed to the capture layout, to tap-to-focus or to pinch zoom. The controller
 * reports results through setCapturedBitmap and onRecordFinished, which post to the main thread,
 * move cameraState from RECORDING to PAUSE and show the matching preview. Confirm, edit and cancel
 * then send the result to the CameraListener. The host must forward resume, pause, stop and
 * release.
 */
package com.zallarix.videorecordnew.widget;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.os.Handler;
import android.os.Looper;
import android.support.constraint.ConstraintLayout;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.TextureView;
import android.view.View;
import android.widget.RelativeLayout;

import com.zallarix.videomodule.common.CameraCallback;
import com.zallarix.videomodule.common.FileUtil;
import com.zallarix.videomodule.common.LogUtil;
import com.zallarix.videorecordnew.R;
import com.zallarix.videorecordnew.camera.CameraManager;
import com.zallarix.videorecordnew.controller.CameraController;

public class RecordVideoView extends ConstraintLayout implements View.OnTouchListener,
        CameraCallback, CaptureLayout.ButtonListener, CaptureLayout.CaptureListener {
    private Context context;
    private CameraController cameraController;
    private AttributeSet attrs;
    private CameraMeasureFrameLayout cameraPreviewLayout;
    private TextureView textureView;
    private CaptureLayout captureLayout;
    private RelativeLayout videoLayout;

    private CameraManager cameraManager;
    private Activity activity;
    private com.zallarix.videomodule.player.VideoPlayer videoRecorder; //录制结果播放
    private com.zallarix.videomodule.picture.PicturePreview pictureHelper;
    private com.zallarix.videomodule.common.CameraListener cameraListener; //相机状态监听
    /**
     * Main-thread handler, so that results reported by the controller change views on the UI
     * thread; release clears its pending posts.
     */
    private final Handler mainHandler;
    /**
     * Milliseconds; onRecordFinished compares it against durationSeconds * 1000.
     */
    private int minRecordDuration = 1000;//最小录制时间
    private static final int MODE_RECORD_PICTURE = 0;
    private static final int MODE_RECORD_VIDEO = 1;
    private static final int MODE_TWO_FUNCTION = 2;
    /**
     * Picks which one of the live preview, video player and picture preview is visible (see
     * setRecordUi); it starts in live preview.
     */
    private int recordMode = MODE_TWO_FUNCTION;
    private static final int STATE_IDLE = 0;//空闲
    private static final int STATE_PAUSE = 1;//已暂停
    private static final int STATE_RECORDING = 2;//正在录制

    /**
     * Capture state: IDLE goes to RECORDING when a photo or recording starts, RECORDING goes to
     * PAUSE once the result arrives, and it returns to IDLE on cancel, on confirm without edit, or
     * when a recording is too short.
     */
    private int cameraState = STATE_IDLE;
    private static final int TYPE_PICTURE = 0; //类型-图片
    private static final int TYPE_VIDEO = 1; //类型-视频
    /**
     * Set by whichever result arrived last; handleCaptureResult uses it to choose between the
     * picture branch and the video branch.
     */
    private int recordType = TYPE_PICTURE;
    /**
     * True from onConfirmState until its posted runnable runs; while true, onRecordStart and
     * onRecordFinished act only in their state-based case.
     */
    private boolean awaitingResult = false;
    private boolean isOriginalPhoto = false;
    /**
     * Baseline for the pinch comparison in handleZoom; it is updated on every move so each step
     * compares against the previous one.
     */
    private float lastFingerSpacing = 0f; //记录上次手指间距
    private Bitmap capturedBitmap = null;

    public RecordVideoView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RecordVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        this.attrs = attrs;
        cameraManager = CameraManager.getInstance();
        mainHandler = new Handler(Looper.getMainLooper());
        // The controller must exist before initView, which passes it the maximum duration.
        cameraController = new CameraController(this);
        initView();
    }

    private void initView() {
        inflate(context, R.layout.record_video_view, this);
        // Reads the XML attributes; the defaults are 1000 ms minimum, 10000 ms maximum and 500 ms
        // press duration.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.RecordVideoView, 0, 0);
        //最小录制时长
        minRecordDuration = typedArray.getInt(R.styleable.RecordVideoView_video_record_min, minRecordDuration);
        //最大录制时长
        int maxDurationInMs = typedArray.getInt(R.styleable.RecordVideoView_video_record_max, 10000);
        // 按压时长
        int pressDuration = typedArray.getInt(R.styleable.RecordVideoView_video_press_duration, 500);
        typedArray.recycle();
        // The controller receives the maximum divided by 100, so the default 10000 becomes 100.0.
        cameraController.setMaxDuration(maxDurationInMs / 100f);
        captureLayout = findViewById(R.id.captureLy);
        videoLayout = findViewById(R.id.videoRl);
        captureLayout.setButtonListener(this);
        captureLayout.setCaptureListener(this);
        captureLayout.setOnSeekBarProgressChangedListener(new ZoomSeekBar.SeekBarProgressListener() {
            @Override
            public void onProgressChanged(int progress) {
                // Slider progress maps to zoom by dividing by 100, e.g. 250 gives 2.5; current and
                // target are both set to that value.
                float zoomValue = (float) progress / 100f;
                cameraManager.zoomConfig.currentZoom = zoomValue;
                cameraManager.zoomConfig.targetZoom = zoomValue;
            }
        });
        captureLayout.setDuration(maxDurationInMs, pressDuration);
        // Both result viewers draw into videoLayout; setRecordUi decides which of them is visible.
        videoRecorder = new com.zallarix.videomodule.impl.VideoPlayerImpl(context, videoLayout, this);
        pictureHelper = new com.zallarix.videomodule.picture.PicturePreview(context, videoLayout);
        setOnTouchListener(this);
    }

    /**
     * 相机实例被创建
     *
     * @param activity 宿主Activity
     */
    public void attachActivity(Activity activity) {
        // The activity must be stored first because initTextureView creates the TextureView with
        // it; the camera starts only after the surface listener is installed.
        this.activity = activity;
        cameraController.attach(this.activity);
        initTextureView();
        cameraController.start();
    }

    /**
     * 恢复
     */
    public void resume() {
        cameraController.onStart();
    }

    public void prepareCapture() {
        // Re-checks that the shown result still exists before it resumes; in live-preview mode
        // neither check runs.
        switch (recordMode) {
            case MODE_RECORD_PICTURE:
                if (capturedBitmap == null) {
                    showToast(R.string.video_recorder_exception_please_retry);
                    // A missing result ends the screen through the listener and skips the
                    // brightness update and the controller resume.
                    onExit();
                    return;
                }
                pictureHelper.onResume();
                break;
            case MODE_RECORD_VIDEO:
                String videoOutputPath = cameraController.getVideoPath();
                if (!FileUtil.isFileExists(videoOutputPath)) {
                    showToast(R.string.video_recorder_exception_please_retry);
                    onExit();
                    return;
                }
                videoRecorder.onResume();
                break;
        }
        updateWindowBrightness();
        cameraController.onResume();
    }

    private void showToast(int resId) {
        com.blankj.utilcode.util.ToastUtils.showShort(resId);
    }


    /**
     * 更新窗口亮度
     */
    private void updateWindowBrightness() {
        // Uses full brightness (255) when useMaxBrightness is set, otherwise the stored
        // screenBrightness.
        com.zallarix.uitls.display.BrightnessUtil.setWindowBrightness(activity,
                cameraManager.useMaxBrightness ? 255 : cameraManager.screenBrightness);
    }

    /**
     * 暂停
     */
    public void pause() {
        videoRecorder.onPause();
        pictureHelper.onPause();
        // A recording in progress is stopped, together with its progress ring, instead of only
        // pausing the controller.
        if (cameraState == STATE_RECORDING) {
            captureLayout.stopRecordProgress();
            cameraController.stopRecord();
        } else {
            cameraController.onPause();
        }
    }

    /**
     * 停止
     */
    public void stop() {
        cameraController.onStop();
    }

    /**
     * 相机实例被销毁
     */
    public void release() {
        activity = null;
        // The camera is released before the background thread is stopped, and pending mainHandler
        // posts are dropped so that queued results do not touch the fields cleared below.
        cameraController.releaseCamera();
        mainHandler.removeCallbacksAndMessages(null);
        cameraController.stopBackgroundThread();
        if (videoRecorder != null) {
            videoRecorder.release();
            videoRecorder = null;
        }
        if (pictureHelper != null) {
            pictureHelper.release();
            pictureHelper = null;
        }
        if (capturedBitmap != null) {
            capturedBitmap.recycle();
            capturedBitmap = null;
        }
        // Runs before captureLayout is nulled, because cancelCapture only releases a non-null
        // layout.
        cancelCapture();
        captureLayout = null;
    }

    public void cancelCapture() {
        if (captureLayout != null)
            captureLayout.release();
    }

    /**
     * 初始化TextureView
     */
    private void initTextureView() {
        cameraPreviewLayout = findViewById(R.id.layout_camera_preview);
        // The preview TextureView is created in code and added to the measuring frame; the measure
        // listener receives that frame's measurements.
        textureView = new TextureView(activity);
        textureView.setSurfaceTextureListener(surfaceTextureListener);
        cameraPreviewLayout.addView(textureView);
        cameraPreviewLayout.setOnMeasureListener(new PreviewMeasureListener(cameraPreviewLayout));
    }

    private TextureView.SurfaceTextureListener surfaceTextureListener = new TextureView.SurfaceTextureListener() {
        @Override
        public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
            // The surface is handed over before the size, so the controller has a target when it
            // gets the preview dimensions.
            cameraController.setSurfaceTexture(surface);
            cameraController.setPreviewSize(width, height);
        }

        @Override
        public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
            cameraController.setPreviewSize(width, height);
        }

        @Override
        public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
            // The camera is closed before the surface is released; returning true lets the
            // TextureView release the SurfaceTexture itself.
            cameraController.closeCamera();
            cameraController.releaseSurface();
            return true;
        }

        @Override
        public void onSurfaceTextureUpdated(SurfaceTexture surface) {

        }
    };

    /**
     * 设置录制模式UI
     *
     * @param newRecordMode 录制模式
     */
    private void setRecordUi(int newRecordMode) {
        // Exactly one of the three views is visible for any of the three mode values.
        this.recordMode = newRecordMode;
        cameraPreviewLayout.setVisibility(recordMode == MODE_TWO_FUNCTION ? VISIBLE : GONE);
        videoRecorder.setVisibility(recordMode == MODE_RECORD_VIDEO ? VISIBLE : GONE);
        pictureHelper.setVisibility(recordMode == MODE_RECORD_PICTURE ? VISIBLE : GONE);
        invalidate();
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        // Touches are handled only during live preview, and every event is consumed because the
        // method returns true.
        if (recordMode == MODE_TWO_FUNCTION && captureLayout != null && motionEvent != null) {
            int pointerCount = motionEvent.getPointerCount();
            if (pointerCount == 1) {
                // With one finger, CaptureLayout gets the first chance; if it does not take the
                // event, a recording zooms when the finger is above the bottom buttons, and
                // otherwise the tap focuses at screen coordinates.
                if (!captureLayout.handleTouch(motionEvent.getAction(), motionEvent.getRawX(), motionEvent.getRawY())) {
                    if (cameraState == STATE_RECORDING) {
                        if (isInCaptureArea(motionEvent)) {
                            handleZoom(motionEvent);
                        }
                    } else {
                        cameraController.focus((int) motionEvent.getRawX(), (int) motionEvent.getRawY());
                    }
                }
            } else if (pointerCount == 2) {
                // With two fingers during recording, the first finger keeps driving the capture
                // button and the second sets focus; otherwise the two fingers pinch-zoom.
                if (cameraState == STATE_RECORDING) {
                    captureLayout.handleTouch(motionEvent.getAction(), motionEvent.getX(0), motionEvent.getY(0));
                    cameraController.focus((int) motionEvent.getX(1), (int) motionEvent.getY(1));
                } else {
                    handleZoom(motionEvent);
                }
            }
        }
        return true;
    }

    private boolean isInCaptureArea(MotionEvent motionEvent) {
        // True when the finger's screen Y is at or above the top edge of the bottom buttons.
        return captureLayout != null && motionEvent.getRawY() <= captureLayout.getBottomBtnTop();
    }

    private void handleZoom(MotionEvent motionEvent) {
        // Masking removes the pointer-index bits so that a second finger going down matches
        // ACTION_POINTER_DOWN.
        switch (motionEvent.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_POINTER_DOWN:
                lastFingerSpacing = getFingerSpacing(motionEvent);
                break;
            case MotionEvent.ACTION_MOVE:
                float fingerSpacing = getFingerSpacing(motionEvent);
                // Only the direction counts: each move zooms one step in or out, and equal spacing
                // does nothing.
                if (fingerSpacing > lastFingerSpacing) {
                    cameraController.zoom(true);
                } else if (fingerSpacing < lastFingerSpacing) {
                    cameraController.zoom(false);
                }
                lastFingerSpacing = fingerSpacing;
                break;
        }
    }

    private float getFingerSpacing(MotionEvent motionEvent) {
        if (motionEvent.getPointerCount() == 2) {
            // Two fingers give their straight-line distance, e.g. dx 30 and dy 40 give 50.
            float x = motionEvent.getX(0) - motionEvent.getX(1);
            float y = motionEvent.getY(0) - motionEvent.getY(1);
            return (float) Math.sqrt(x * x + y * y);
        } else if (motionEvent.getPointerCount() == 1) {
            // One finger gives its height above the bottom buttons, so dragging upward from y 800
            // to 700 with the button top at 1000 raises the spacing from 200 to 300 and zooms in.
            return captureLayout.getBottomBtnTop() - motionEvent.getY(0);
        }
        return 0f;
    }

    public void setCameraListener(com.zallarix.videomodule.common.CameraListener cameraListener) {
        this.cameraListener = cameraListener;
    }

    /**
     * 设置保存路径
     *
     * @param dirPath       文件路径
     * @param picFileName   图片名称
     * @param videoFileName 视频名称
     * @param coverFileName 媒体封面文件名称
     */
    public void setPaths(String dirPath, String picFileName, String videoFileName, String coverFileName) {
        cameraController.setPaths(dirPath, picFileName, videoFileName, coverFileName);
    }

    /**
     * 处理图片或视频捕获结果
     *
     * @param type        预览类型
     * @param isConfirmed 是否确认
     * @param needEdit    是否需要编辑
     */
    private void handleCaptureResult(int type, boolean isConfirmed, boolean needEdit) {
        LogUtil.log("SHORT_VIDEO", "RecordVideoView(handlerPictureOrVideo) : mCameraListener=" + cameraListener + ",type=" + type + ",confirm=" + isConfirmed);
        // Without a listener nothing is delivered and the state is left unchanged.
        if (cameraListener != null) {
            switch (type) {
                case TYPE_PICTURE:
                    if (isConfirmed) {
                        // The bitmap is written to the picture path before the listener is given
                        // that path.
                        FileUtil.saveBitmap(capturedBitmap, cameraController.getPicturePath());
                        cameraListener.onPictureTaken(cameraController.getPicturePath(), needEdit, isOriginalPhoto);
                    }
                    break;
                case TYPE_VIDEO:
                    if (isConfirmed) {
                        String outputPath = cameraController.getVideoPath();
                        // The reported duration is divided by 1,000,000 and truncated, then
                        // multiplied by 1000, e.g. 4,700,000 becomes 4 and then 4000.
                        int durationInSeconds = (int) (com.zallarix.media.MediaInfoUtil.getDuration(outputPath) / 1000000f);
                        boolean isLandscape = context.getResources().getConfiguration().orientation ==
                                Configuration.ORIENTATION_LANDSCAPE;
                        // The size passed on is 960x540 in landscape and 540x960 otherwise, taken
                        // from the current orientation rather than from the file.
                        cameraListener.onVideoRecorded(cameraController.getVideoPath(), isLandscape ? 960 : 540, isLandscape ? 540 : 960,
                                durationInSeconds * 1000);
                    }
                    break;
            }
            // An edit keeps the state at PAUSE; a confirm or cancel without edit returns it to
            // IDLE.
            if (!needEdit) {
                cameraState = STATE_IDLE;
            }
        }
    }

    /**
     * 设置已拍摄的Bitmap
     *
     * @param bitmap 拍摄的照片
     */
    public void setCapturedBitmap(final Bitmap bitmap) {
        // The bitmap is stored right away, but the UI switch is posted and happens only if a
        // capture is still in RECORDING when the post runs.
        capturedBitmap = bitmap;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (cameraState == STATE_RECORDING && cameraController != null) {
                    recordType = TYPE_PICTURE;
                    cameraState = STATE_PAUSE;
                    // The type button, which onTakePicture disabled, is enabled again once the
                    // photo is shown.
                    captureLayout.setTypeButtonEnable(true);
                    pictureHelper.showBitmap(capturedBitmap);
                    setRecordUi(MODE_RECORD_PICTURE);
                }
            }
        });
    }

    /**
     * 录制结束
     *
     * @param outputPath      输出路径
     * @param durationSeconds 时长-秒
     */
    public void onRecordFinished(final String outputPath, final int durationSeconds) {
        LogUtil.log("SHORT_VIDEO", "测试 RecordVideoView(onRecordFinished) : ");
        // A result is accepted while recording, or whenever no onConfirmState post is pending.
        if (cameraState == STATE_RECORDING || !awaitingResult) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    // 录制时长不足最小录制时间时回到空闲状态
                    if (minRecordDuration > durationSeconds * 1000) {
                        cameraState = STATE_IDLE;
                        captureLayout.resetState();
                        captureLayout.setIdleState(true);
                        captureLayout.setCaptureIndicatorVisible(VISIBLE);
                    } else {
                        cameraState = STATE_PAUSE;
                        recordType = TYPE_VIDEO;
                        captureLayout.setIdleState(false);
                        LogUtil.log("SHORT_VIDEO", "RecordVideoView(run) : mCameraState=" + cameraState);
                        setRecordUi(MODE_RECORD_VIDEO);
                        videoRecorder.setVideoPath(outputPath);
                        videoRecorder.start();
                    }

                }
            });

        }
    }

    @Override
    public void onCameraOpened() {

    }

    @Override
    public void onCameraClosed() {

    }

    @Override
    public void onError(int message, int extra) {
        // The error can arrive off the main thread, so the toast is posted to the main looper.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                showToast(R.string.video_recorder_exception_please_retry);
            }
        });

    }

    @Override
    public void onPreviewStarted() {

    }

    @Override
    public void onSwitchCamera() {
        cameraController.switchCamera();
    }

    @Override
    public void onFlashModeChanged(int flashMode) {
        cameraController.setFlashMode(flashMode);
    }

    @Override
    public void onCancel() {
        // Clears whichever result is shown, returns to live preview, and reports an unconfirmed
        // result, which sends nothing but resets the state to IDLE when a listener is set.
        switch (recordMode) {
            case MODE_RECORD_PICTURE:
                pictureHelper.clear();
                break;
            case MODE_RECORD_VIDEO:
                videoRecorder.stop();
                break;
        }
        setRecordUi(MODE_TWO_FUNCTION);
        captureLayout.setCaptureIndicatorVisible(VISIBLE);
        handleCaptureResult(recordType, false, false);
    }

    @Override
    public void onConfirm() {
        // A paused result is delivered; in IDLE, with no capture taken, the listener is told to
        // confirm without a result.
        if (cameraState == STATE_PAUSE) {
            handleCaptureResult(recordType, true, false);
        } else if (cameraState == STATE_IDLE) {
            cameraListener.onConfirmWithoutResult(0);
        }
    }

    @Override
    public void onEdit() {
        // Only a paused result can be edited, and the state stays PAUSE afterwards.
        if (cameraState == STATE_PAUSE) {
            handleCaptureResult(recordType, true, true);
        }
    }

    @Override
    public void setIsOriginalPhoto(boolean isOriginalPhoto) {
        this.isOriginalPhoto = isOriginalPhoto;
    }

    @Override
    public void onExit() {
        if (cameraListener != null) {
            cameraListener.onQuit();
        }
    }

    @Override
    public void onTakePicture() {
        // A photo starts only from IDLE; RECORDING is what lets setCapturedBitmap accept the
        // bitmap, and the type button stays disabled until the bitmap arrives.
        if (cameraState == STATE_IDLE) {
            cameraState = STATE_RECORDING;
            captureLayout.setTypeButtonEnable(false);
            cameraController.takePicture();
        }
    }

    @Override
    public void onRecordStart() {
        // Moves to RECORDING and hides the photo indicator before the controller starts writing
        // the video.
        if (cameraState == STATE_IDLE || !awaitingResult) {
            //隐藏拍照指示器
            captureLayout.setCaptureIndicatorVisible(GONE);
            cameraState = STATE_RECORDING;
            cameraController.startRecord();
        }
    }

    @Override
    public void onConfirmState(boolean isPositive) {
        // The flag is raised at once and cleared on the main thread just before stopRecord; until
        // then, onRecordFinished accepts a result only while in RECORDING.
        awaitingResult = true;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                awaitingResult = false;
                //停止录制
                cameraController.stopRecord();
            }
        });
    }

    public void setFocusResult(boolean isSuccess) {
        // Focus feedback is drawn only while the live preview is showing.
        if (captureLayout != null && recordMode == MODE_TWO_FUNCTION) {
            captureLayout.setFocusResult(isSuccess);
        }
    }

    public void focusAt(int x, int y) {
        if (captureLayout != null && recordMode == MODE_TWO_FUNCTION) {
            captureLayout.showFocus(x, y);
        }
    }
}
