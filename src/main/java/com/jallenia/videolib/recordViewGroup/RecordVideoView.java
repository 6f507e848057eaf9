/*
 * Hosts a camera screen that shows one of three things in the same container: a live recorder
 * preview, a player looping the recorded video, or a cover image of a captured picture. Touches on
 * the view drive focus and zoom, and capture-button events from CaptureLayout start a picture or a
 * recording. Recorder callbacks such as onCapture, onRecordFinished and onFail are posted to the
 * main looper, where they move cameraState from 2 to 1 (captured) or back to 0 (idle) and switch
 * the visible target. Confirm, photo edit and cancel then either pass the result to the
 * VideoCallback or delete the files. onResume, onConfirm and onExit call the listener without a
 * null check, so setCameraListener and setPaths come before capture and release comes last.
 */
package com.jallenia.videolib.recordViewGroup;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.hardware.SensorManager;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.OrientationEventListener;
import android.view.View;
import android.widget.RelativeLayout;

import com.blankj.utilcode.util.ToastUtils;
import com.jallenia.common.ui.res.Ids;
import com.jallenia.common.ui.res.Layout;
import com.jallenia.common.ui.res.Strings;
import com.jallenia.common.ui.res.Styleable;
import com.jallenia.videolib.base.VideoEditorBase;
import com.jallenia.videolib.base.VideoRecorderBase;
import com.jallenia.videolib.view.CoverView;
import com.jallenia.videolib.player.SystemVideoPlayer;
import com.jallenia.videolib.recorder.CameraRecordView;
import com.jallenia.videolib.recorder.ShortVideoMediaRecorder;
import com.jallenia.videolib.recorder.VideoLibRecorder;
import com.jallenia.videolib.util.DialogHelper;
import com.jallenia.videolib.util.EventCallback;
import com.jallenia.videolib.util.LogUtil;
import com.jallenia.videolib.util.MediaUtils;
import com.jallenia.videolib.util.RecordListener;
import com.jallenia.videolib.util.VideoCallback;

import java.io.File;

/**
 * The view registers itself as its own touch listener, as the listener of the player and recorder
 * it builds, and as both listeners of captureLayout, so all input and results arrive through its
 * own overrides.
 */
public class RecordVideoView extends RelativeLayout implements View.OnTouchListener, RecordListener, EventCallback, CaptureLayout.CaptureListener, CaptureLayout.ButtonListener {

    private Context context = null;
    private VideoCallback callback = null;

    /**
     * Holds the SystemVideoPlayer built in initRecorder, through the VideoRecorderBase type; it
     * plays the recorded file after a long enough recording.
     */
    private VideoRecorderBase player = null;
    /**
     * One of three recorders chosen by recordMode; it owns the preview, capture, recording and
     * output paths that the rest of the class reads.
     */
    private VideoEditorBase editor = null;
    /**
     * Shows capturedBitmap while viewType is 1.
     */
    private CoverView coverView = null;
    /**
     * Container that the player, the cover and the editor all draw into; setRecordUI picks which
     * of them is visible.
     */
    private RelativeLayout videoLayout;

    /**
     * Distance measured by getZoomDistance at the previous zoom event; handleZoom only compares
     * against it, so only the direction of change matters.
     */
    private float lastDistance = 0;
    // 判断是否停止拍摄
    private boolean stopCamera = false;
    //是否原图
    private boolean isOriginalPhoto = false;

    /**
     * Holds one of the four codes below, which is the rotation last applied to captureLayout; only
     * OrientationListener and release change it. The codes are just compared with each other and
     * are never used as angles.
     */
    private int orientation = ORIENTATION_0;
    private static final int ORIENTATION_0 = 1;
    private static final int ORIENTATION_90 = 6;
    private static final int ORIENTATION_180 = 3;
    private static final int ORIENTATION_270 = 8;
    /**
     * Kept as a field so release can disable the sensor listener.
     */
    @SuppressWarnings("FieldCanBeLocal")
    private OrientationListener orientationListener;

    /**
     * defStyleAttr is not passed on to the superclass, and the attributes are read with style 0,
     * so only XML and theme values apply.
     */
    public RecordVideoView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Last bitmap delivered by onCapture; confirm saves it to the editor's output path, and
     * release recycles it.
     */
    private Bitmap capturedBitmap = null;
    /**
     * Chooses the editor in initRecorder: 0, 1 or 2. The constructor replaces this default with
     * the attribute value, whose own default is 2.
     */
    private int recordMode    = 0;
    // 0:空闲 1:已拍摄 2:录制中
    private int cameraState   = 0;
    // 0:图片 1:视频
    private int captureType   = 0;
    /**
     * A recording whose reported duration is less than or equal to this many milliseconds is
     * thrown away, so with 1000 a clip of exactly 1000 ms is rejected.
     */
    private int minDuration   = 1000;
    // 0:视频预览 1:图片预览 2:相机
    private int viewType      = 2;

    private CaptureLayout captureLayout;

    /**
     * With no attributes set, this gives recordMode 2 (CameraRecordView), minDuration 1000,
     * maxDuration 10000 and a press duration of 500, and passes the last two to captureLayout.
     */
    public RecordVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs);
        this.context   = context;

        TypedArray typedArray = context.getTheme().obtainStyledAttributes(
                attrs, Styleable.RecordVideoView, 0, 0);
        // A value outside 0 to 2 makes initRecorder throw, so inflating the view fails.
        recordMode = typedArray.getInt(Styleable.RecordVideoView_video_record_mode, 2);
        LogUtil.logError("RecordVideoView_video_record_mode ", "mRecordMode=" + recordMode);
        minDuration = typedArray.getInt(Styleable.RecordVideoView_video_record_min, 1000);
        int maxDuration =  typedArray.getInt(Styleable.RecordVideoView_video_record_max, 10000); //最大录制时间默认10s
        int pressDuration =  typedArray.getInt(Styleable.RecordVideoView_video_press_duration, 500);//长按时间默认500毫秒

        // initViews must run first because initRecorder and setDurations use captureLayout and
        // videoLayout. The typed array is recycled only after every value has been read.
        initViews();
        initRecorder();
        captureLayout.setDurations(maxDuration, pressDuration);

        typedArray.recycle();
    }

    /**
     * The layout is inflated straight into this view, so findViewById finds the capture layout and
     * the video container among its children. setWillNotDraw(false) lets this ViewGroup run its
     * own draw pass.
     */
    private void initViews() {
        setWillNotDraw(false);
        setBackgroundColor(Color.TRANSPARENT);
        LayoutInflater.from(context).inflate(Layout.camera_and_video_view, this, true);

        captureLayout = findViewById(Ids.captureLy);
        videoLayout   = findViewById(Ids.videoRl);
        orientationListener = new OrientationListener(context, SensorManager.SENSOR_DELAY_NORMAL);
        // Without an orientation sensor the listener is never enabled, and the capture buttons
        // keep their starting rotation.
        if (orientationListener.canDetectOrientation()) {
            orientationListener.enable();
        } else {
            LogUtil.logInfo("SHORT_VIDEO", "VideoLibRecorder(initData) :Can't detect orientation ");
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    private void initRecorder() {
        cameraState = 0;
        setOnTouchListener(this);
        captureLayout.setButtonListener(this);
        captureLayout.setCaptureListener(this);

        player    = new SystemVideoPlayer(context, videoLayout, this);
        coverView = new CoverView(context, videoLayout);

        switch (recordMode) {
            case 0:
                editor = new VideoLibRecorder(context, videoLayout, this);
                break;

            case 1:
                editor = new ShortVideoMediaRecorder(context, videoLayout, this);
                break;

            case 2:
                editor = new CameraRecordView(context, videoLayout, this);
                break;
        }

        // editor is still null only when recordMode matched no case.
        if (editor == null) {
            throw new IllegalArgumentException(" RecorderMode error !!!");
        }

        // The preview is made visible before it starts, and viewType becomes 2, so touches are
        // handled from the start.
        setRecordUI(2);
        editor.startPreview();
    }

    /**
     * Exactly one of the three targets gets VISIBLE: 2 the editor, 0 the player, 1 the cover.
     */
    private void setRecordUI(int type) {
        // Stored so that onTouch, onResume, onCancel, onFail and the focus callbacks can branch on
        // what is on screen; invalidate then requests a redraw.
        viewType = type;
        editor.setPreviewVisibility((type == 2)
                ? View.VISIBLE
                : View.GONE);
        player.setVideoVisibility((type == 0)
                ? View.VISIBLE
                : View.GONE);
        coverView.setImageVisibility((type == 1)
                ? View.VISIBLE
                : View.GONE);
        invalidate();
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        if (viewType != 2 || captureLayout == null || event == null) {
            return true;
        }

        // With one finger, touches outside the capture button go to handleZoom while recording,
        // limited to the area above the bottom buttons, and otherwise go to editor.focusAt at raw
        // screen coordinates.
        if (event.getPointerCount() == 1) {
            // captureLayout gets the action and the raw coordinates first; only when it does not
            // claim the touch is it used for zoom or focus here.
            if (!captureLayout.isTouchInCaptureButton(event.getAction(), event.getRawX(), event.getRawY())) {
                if (cameraState == 2) {
                    if (isTouchNearBottom(event)) {
                        // With one finger, handleZoom reacts only to ACTION_MOVE, and
                        // getZoomDistance measures from the top of the bottom buttons. Example:
                        // that top at 1500 and a finger moving from y 1200 to 1100 gives 300 and
                        // then 400, so the editor zooms in.
                        handleZoom(event);
                    }
                } else {
                    editor.focusAt((int) event.getRawX(), (int) event.getRawY());
                }
            }
        } else if (event.getPointerCount() == 2) {
            // While recording, the first finger stays with the capture button and the second goes
            // to focusAt; otherwise two fingers are treated as a pinch.
            if (cameraState == 2) {
                // The return value is ignored; the call only gives the first finger to the capture
                // button. The second finger's coordinates are view-relative, unlike the raw ones
                // used for one-finger focus.
                captureLayout.isTouchInCaptureButton(event.getAction(), event.getX(0), event.getY(0));
                editor.focusAt((int) event.getX(1), (int) event.getY(1));
            } else {
                handleZoom(event);
            }
        }
        return true;
    }

    //处理调整焦距事件
    private void handleZoom(MotionEvent event) {
        float distance;
        // Masking removes the pointer index bits, so a second finger going down matches
        // ACTION_POINTER_DOWN whatever its index.
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_POINTER_DOWN://多点触摸
                lastDistance = getZoomDistance(event);
                break;

            case MotionEvent.ACTION_MOVE:
                distance = getZoomDistance(event);
                if (distance > lastDistance) {
                    editor.zoom(true);
                } else if (distance < lastDistance) {
                    editor.zoom(false);
                }
                lastDistance = distance;//将最后一次的距离设置为当前距离
                break;
        }
    }

    private boolean isTouchNearBottom(MotionEvent event) {
        // True when the raw Y is at or above the top edge of the bottom buttons, because screen Y
        // grows downward.
        return captureLayout != null && event.getRawY() <= captureLayout.getBottomBtnTop();
    }

    /**
     * Example with two pointers: (100,200) and (400,600) give sqrt(300² + 400²) = 500. With one
     * pointer the result is bottomBtnTop minus y, which is negative below the buttons. Any other
     * count gives 0.
     */
    private float getZoomDistance(MotionEvent event) {
        if (event.getPointerCount() == 2) {
            // 处理多点触屏
            float x = event.getX(0) - event.getX(1);
            float y = event.getY(0) - event.getY(1);
            return (float) Math.sqrt(x * x + y * y);
        } else if (event.getPointerCount() == 1) {
            return captureLayout.getBottomBtnTop() - event.getY(0);
        }
        return 0;
    }

    public void setCameraListener(VideoCallback listener) {
        callback = listener;
    }

    /**
     * 设置存储路径
     *
     * @param tempPath     临时路径
     * @param audioPath    临时路径
     * @param videoPath    临时路径
     * @param outputPath   视频存放的最终路径
     */
    public void setPaths(String tempPath, String audioPath, String videoPath, String outputPath) {
        // outputPath is pruned only when it names a directory; for a file path cleanOldFiles does
        // nothing.
        cleanOldFiles(outputPath);
        editor.setPaths(tempPath, audioPath, videoPath, outputPath);
    }

    //如果文件夹内文件数>maxFiles，清理较旧的文件
    private void cleanOldFiles(String dirPath) {
        File dirFile = new File(dirPath);
        if (dirFile.isDirectory()) {
            // 文件列表
            File[] files = dirFile.listFiles();
            // listFiles returns null when the directory cannot be read.
            if (files == null) {
                return;
            }
            int maxFiles = 30;
            if (files.length > maxFiles) {
                File swap;
                // 按修改时间从新到旧排序
                for (int i = 0; i < files.length; i++) {
                    // Each i is compared with every j, and a newer files[i] is swapped toward the
                    // front. After the full pass the array runs from newest to oldest.
                    for (int j = 0; j < files.length; j++) {
                        if (files[i].lastModified() > files[j].lastModified()) {
                            swap = files[j];
                            files[j] = files[i];
                            files[i] = swap;
                        }
                    }
                }
                //如果文件个数>maxFiles，则删除较早的文件
                for (int i = maxFiles; i < files.length; i++) {
                    files[i].delete();
                }
            }
        }
    }

    /**
     * type is captureType: 0 picture, 1 video. Confirming a picture writes capturedBitmap to the
     * output path and reports that path. Confirming a video reports the segment, while cancelling
     * deletes its video and audio files. Cancelling a picture leaves everything as it is.
     */
    private void handlePictureOrVideo(int type, boolean confirm, boolean isStartEditorPhoto) {
        LogUtil.logInfo("SHORT_VIDEO", "RecordVideoView(handlerPictureOrVideo) : mCameraListener=" + callback + ",type=" + type + ",confirm=" + confirm);

        // With no listener nothing is saved or deleted, and cameraState is left unchanged too.
        if (callback == null) {
            return;
        }

        switch (type) {
            case 0:
                if (confirm) {
                    if (editor == null) {
                        return;
                    }
                    MediaUtils.saveBitmap(capturedBitmap, editor.getOutputPath());
                    callback.onPathResult(editor.getOutputPath(), isStartEditorPhoto, isOriginalPhoto);
                }
                break;

            case 1:
                if (editor == null) {
                    return;
                }

                if (confirm) {
                    callback.onSegment(editor.getVideoPath(), editor.getOutputWidth(), editor.getOutputHeight(), editor.getCurrentIndex());
                } else {
                    MediaUtils.deleteFile(editor.getVideoPath());
                    MediaUtils.deleteFile(editor.getAudioPath());
                }
                break;
        }

        // Photo edit keeps cameraState at 1 so the capture can still be confirmed or cancelled
        // afterwards.
        if (!isStartEditorPhoto) {
            cameraState = 0;
        }
    }

    /**
     * Restarts whichever target viewType shows. When the recorded file or the bitmap is missing,
     * the listener is told to finish, and the matching start call still runs after that.
     */
    public void onResume() {
        LogUtil.logInfo("SHORT_VIDEO", "RecordVideoView(onResume) : type=" + viewType);

        switch (viewType) {
            case 0:
                if (!MediaUtils.isFileExists(editor.getVideoPath())) {
                    ToastUtils.showShort(Strings.video_recorder_exception_please_retry);
                    callback.onFinish();
                }
                player.start();
                break;

            case 1:
                if (capturedBitmap == null) {
                    ToastUtils.showShort(Strings.video_recorder_exception_please_retry);
                    callback.onFinish();
                }
                coverView.onStart();
                break;

            case 2:
                editor.start();
                break;
        }
    }

    /**
     * The player and cover are stopped whatever is visible. A recording in progress is stopped and
     * its button is reset; otherwise the editor preview is stopped.
     */
    public void onPause() {
        LogUtil.logInfo("SHORT_VIDEO", "RecordVideoView(onPause) : type=" + viewType);
        player.stop();
        coverView.onStop();
        if (cameraState == 2) {
            captureLayout.resetCaptureButton();
            editor.stopRecord();
        } else {
            editor.stop();
        }
    }

    /**
     * The player, cover, editor, bitmap, listener and capture layout are set to null here, so
     * the view cannot be used again after this. orientation is reset so a later listener starts
     * from ORIENTATION_0.
     */
    public void release() {
        if (player != null) {
            player.release();
            player = null;
        }
        if (coverView != null) {
            coverView.release();
            coverView = null;
        }
        if (editor != null) {
            editor.release();
            editor = null;
        }
        if (capturedBitmap != null) {
            capturedBitmap.recycle();
            capturedBitmap = null;
        }
        if (orientationListener != null) {
            orientationListener.disable();
            orientationListener = null;
        }
        // captureLayout is released before the field is cleared, so releaseCaptureLayout has
        // something to act on.
        releaseCaptureLayout();
        captureLayout = null;
        orientation = ORIENTATION_0;
    }

    /**
     * Public and null-guarded, so it can be called on its own, and after release it does nothing.
     */
    public void releaseCaptureLayout() {
        if (captureLayout != null) {
            captureLayout.release();
        }
    }

    /**
     * Both buttons share one handler. Positive opens the system Settings screen, and either button
     * is then passed on to the optional listener.
     */
    private void showPermissionDialog(final DialogInterface.OnClickListener listener) {
        DialogInterface.OnClickListener clickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                LogUtil.logInfo("SHORT_VIDEO", "RecordVideoView(showPermissionDialog) : which=" + which);
                if (DialogInterface.BUTTON_POSITIVE == which) {
                    Intent intent = new Intent("android.settings.SETTINGS");
                    context.startActivity(intent);
                }

                if (listener != null) {
                    listener.onClick(dialog, which);
                }
            }
        };
        DialogHelper dialogHelper = new DialogHelper(context);
        dialogHelper.setTitle(Strings.video_recorder_fail_please_check);
        dialogHelper.setPositiveButton(Strings.video_setting, clickListener);
        dialogHelper.setNegativeButton(Strings.video_cancel, clickListener);
        dialogHelper.createDialog(1);
    }

    /**
     * Playback events are only logged; looping is requested with playLooped in onRecordFinished.
     */
    @Override
    public void onPlaybackCompleted() {
        LogUtil.logInfo("SHORT_VIDEO","测试 RecordVideoView(onCompletion) : ");
    }

    @Override
    public void onPlaybackStarted() {
        LogUtil.logInfo("SHORT_VIDEO","测试 RecordVideoView(onPlayed) : ");
    }

    @Override
    public void onPlaybackPaused() {
        LogUtil.logInfo("SHORT_VIDEO","测试 RecordVideoView(onPaused) : ");
    }

    @Override
    public void onError(int what, int extra) {
        LogUtil.logError("SHORT_VIDEO","测试 RecordVideoView(onError) : state="+what+",extra="+extra);
        // The toast is posted to the main looper, so it is shown on the UI thread whichever thread
        // reports the error.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                ToastUtils.showShort(Strings.video_recorder_exception_please_retry);
            }
        });
    }

    @Override
    public void onCapture(Bitmap bitmap) {
        capturedBitmap = bitmap;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (cameraState == 2 && editor != null) {
                    captureType = 0;
                    cameraState = 1;
                    editor.stopPreview();
                    captureLayout.setTypeButtonEnable(true);
                    coverView.setBitmap(capturedBitmap);
                    setRecordUI(1);
                }
            }
        });
    }

    @Override
    public void onRecordFinished(String filePath, final int duration) {
        LogUtil.logInfo("SHORT_VIDEO","测试 RecordVideoView(onRecordFinished) : ");

        // Skipped only while a stop is pending and the state is no longer recording; in every
        // other case the result is processed.
        if (cameraState != 2 && stopCamera) {
            return;
        }

        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (editor == null) {
                    return;
                }
                // Example with minDuration 1000: 800 ms goes back to idle with a too-short hint
                // and deletes both files, while 1500 ms becomes a captured video (state 1, type 1)
                // played in a loop.
                if (minDuration >= duration) {
                    cameraState = 0;
                    captureLayout.showTooShortHint();
                    captureLayout.stopRecord(true);
                    captureLayout.setCaptureIndicatorVisible(View.VISIBLE);

                    // Only the recordMode 1 recorder is cancelled and its preview restarted here.
                    if (recordMode == 1) {
                        editor.cancelRecord();
                        editor.startPreview();
                    }
                    MediaUtils.deleteFile(editor.getAudioPath());
                    MediaUtils.deleteFile(editor.getVideoPath());
                } else {
                    //录制时长足够，进入视频预览
                    cameraState = 1;
                    captureType = 1;
                    captureLayout.stopRecord(false);
                    LogUtil.logInfo("SHORT_VIDEO", "RecordVideoView(run) : mCameraState=" + cameraState);

                    // The player is shown before the preview stops, and then loops the file at the
                    // editor's video path.
                    setRecordUI(0);
                    editor.stopPreview();
                    player.setFilePath(editor.getVideoPath());
                    player.playLooped();
                }
            }
        });
    }

    @Override
    public void onFocusResult(boolean result) {
        if (captureLayout != null && viewType == 2) {
            captureLayout.setFocusResult(result);
        }
    }

    @Override
    public void onFocusStarted(int x, int y) {
        if (captureLayout != null && viewType == 2) {
            captureLayout.showFocusAt(x, y);
        }
    }

    @Override
    public void onFail(final int code) {
        LogUtil.logError("SHORT_VIDEO", "RecordVideoView(onFail) : code=" + code);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (editor == null) {
                    return;
                }

                switch (code) {
                    case 256:
                        showPermissionDialog(null);

                        // The reset is posted again, so it runs after the dialog has been created.
                        // It stops playback or recording depending on the view, restarts the
                        // preview, deletes both files and resets the layout.
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                cameraState = 0;
                                switch (viewType) {
                                    case 0:
                                        if (player != null && player.isPlaying()) {
                                            player.stopPlayback();
                                        }
                                        break;

                                    case 2:
                                        editor.stopRecord();
                                        break;
                                }
                                editor.startPreview();
                                setRecordUI(2);
                                MediaUtils.deleteFile(editor.getAudioPath());
                                MediaUtils.deleteFile(editor.getVideoPath());
                                if (captureLayout != null) {
                                    captureLayout.resetLayout();
                                }
                            }
                        });
                        break;

                    case 512:
                    case 513:
                        // Either dialog button restores the record button and then finishes
                        // through the listener when one is set.
                        showPermissionDialog(new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                captureLayout.onRecordStart();
                                if (callback != null) {
                                    callback.onFinish();
                                }

                            }
                        });
                        break;

                    case 769:
                    case 770:
                        ToastUtils.showShort(Strings.video_recorder_exception_please_retry);
                        break;

                }
            }
        });
    }

    @Override
    public void onTakePicture() {
        // A picture is taken here only from idle; cameraState is set to 2 before takePicture
        // is called.
        if (cameraState != 0) {
            return;
        }

        cameraState     = 2;
        // The type button stays disabled until onCapture enables it again.
        captureLayout.setTypeButtonEnable(false);
        editor.takePicture();
    }

    @Override
    public void onRecordStop(boolean timeout) {
        LogUtil.logInfo("SHORT_VIDEO", "RecordVideoView(recordEnd) :mCameraState = " + cameraState + ",isFinish=" + timeout);
        // stopCamera stays true only until the posted runnable runs; in that window
        // onRecordFinished and onRecordBegin return early unless their state checks let them
        // through.
        stopCamera = true;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                stopCamera = false;
                if (editor != null) {
                    editor.stopRecord();
                }
            }
        });
    }

    @Override
    public void onRecordBegin() {
        LogUtil.logInfo("SHORT_VIDEO", "RecordVideoView(recordStart) : mCameraState=" + cameraState + ",mIsStopCamera=" + stopCamera);

        if (cameraState != 0 && stopCamera) {
            return;
        }

        captureLayout.setCaptureIndicatorVisible(View.GONE);
        cameraState = 2;
        editor.startRecord();
    }

    @Override
    public void onSwitchCamera() {
        if (editor != null) {
            editor.switchCamera();
        }
    }

    @Override
    public void onFlashModeChanged(int mode) {
        if (editor != null) {
            editor.setFlashMode(mode);
        }
    }

    @Override
    public void onCancel() {
        LogUtil.logInfo("SHORT_VIDEO", "RecordVideoView(cancel) : mViewType=" + viewType);
        switch (viewType) {
            case 0:
                player.stopPlayback();
                break;
            case 1:
                coverView.resetBackground();
                break;
            case 2:
                editor.cancelRecord();
                break;
        }
        editor.startPreview();
        captureLayout.setCaptureIndicatorVisible(View.VISIBLE);
        setRecordUI(2);
        handlePictureOrVideo(captureType, false, false);
    }

    @Override
    public void onConfirm() {
        LogUtil.logInfo("SHORT_VIDEO", "RecordVideoView(confirm) : mCameraState=" + cameraState);
        if (cameraState == 1) {
            //发送出去后状态改变
            handlePictureOrVideo(captureType, true, false);
        } else if(cameraState == 0){
            callback.onProgress(0);
        }
    }

    @Override
    public void onPhotoEdit() {
        if (cameraState == 1) {
            handlePictureOrVideo(captureType, true, true);
        }
    }

    @Override
    public void onZoomChanged(int value) {
        if (editor != null) {
            editor.setSpeed(value);
        }
    }

    @Override
    public void setIsOriginalPhoto(boolean isOriginalPhoto) {
        this.isOriginalPhoto = isOriginalPhoto;
    }

    @Override
    public void onExit() {
        callback.onFinish();
    }

    /**
     * 通过OrientationEventListener来判断角度旋转方向，手机实际的放置方向
     * 根据角度获取手机实际放置方向
     *
     * @see OrientationEventListener
     */
    public class OrientationListener extends OrientationEventListener {
        OrientationListener(Context context, int rate) {
            super(context, rate);
        }

        // 0度时orientation=1
        // 270度时orientation=8
        // 90度时orientation=6
        // 180度时orientation=3
        @Override
        public void onOrientationChanged(int angle) {
            if (captureLayout == null) {
                return;
            }

            int newOrientation = 0;
            if (45 <= angle && angle < 135) {
                newOrientation = ORIENTATION_270;
            } else if (135 <= angle && angle < 225) {
                newOrientation = ORIENTATION_180;
            } else if (225 <= angle && angle < 315) {
                newOrientation = ORIENTATION_90;
            } else {
                newOrientation = ORIENTATION_0;
            }

            //根据方向变化旋转按钮
            if (orientation == ORIENTATION_0 && newOrientation == ORIENTATION_90) {
                orientation = ORIENTATION_90;
                captureLayout.changeOrientation(0, 90);
            } else if (orientation == ORIENTATION_90 && newOrientation == ORIENTATION_0) {
                orientation = ORIENTATION_0;
                captureLayout.changeOrientation(90, 0);
            } else if (orientation == ORIENTATION_90 && newOrientation == ORIENTATION_180) {
                orientation = ORIENTATION_180;
                captureLayout.changeOrientation(90, 180);
            } else if (orientation == ORIENTATION_180 && newOrientation == ORIENTATION_90) {
                orientation = ORIENTATION_90;
                captureLayout.changeOrientation(180, 90);
            } else if (orientation == ORIENTATION_180 && newOrientation == ORIENTATION_270) {
                orientation = ORIENTATION_270;
                captureLayout.changeOrientation(180, 270);
            } else if (orientation == ORIENTATION_270 && newOrientation == ORIENTATION_180) {
                orientation = ORIENTATION_180;
                captureLayout.changeOrientation(270, 180);
            } else if (orientation == ORIENTATION_0 && newOrientation == ORIENTATION_270) {
                orientation = ORIENTATION_270;
                captureLayout.changeOrientation(360, 270);
            } else if (orientation == ORIENTATION_270 && newOrientation == ORIENTATION_0) {
                orientation = ORIENTATION_0;
                captureLayout.changeOrientation(270, 360);
            }

            // This block is separate so that 0 to 180 and 180 to 0 are also handled; since the
            // block above only ever sets orientation to newOrientation, at most one change happens
            // per event.
            if (orientation == ORIENTATION_0 && newOrientation == ORIENTATION_180) {
                orientation = ORIENTATION_180;
                captureLayout.changeOrientation(0, 180);
            } else if (orientation == ORIENTATION_180 && newOrientation == ORIENTATION_0) {
                orientation = ORIENTATION_0;
                captureLayout.changeOrientation(180, 0);
            }
        }
    }

}
