/*
 * Editor base that fixes the output resolution from the orientation at construction time, stores
 * the media paths, and ties recording to audio focus. Subclasses supply camera, preview, speed and
 * capture control through the abstract methods. Focus is requested on startRecord only when no
 * wired headset is on, and stopRecord or stop abandons it.
 */
package com.jallenia.videolib.base;

import android.content.Context;
import android.content.res.Configuration;
import android.view.ViewGroup;

import com.jallenia.videolib.util.EventCallback;
import com.jallenia.videolib.util.LogUtil;

public abstract class VideoEditorBase extends ShortVideoRecordBase {
    protected String videoPath;
    protected String audioPath;
    protected String outputPath;
    protected String coverPath;
    /**
     * Starts at 0 and is not changed in this class; subclasses own its updates.
     */
    protected int currentIndex = 0;
    protected EventCallback callback;
    protected int outputWidth;
    protected int outputHeight;

    protected VideoEditorBase(Context context, ViewGroup container, EventCallback callback) {
        super(context, container);
        this.callback = callback;
        // 获取分辨率
        if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            outputWidth = 960;
            outputHeight = 540;
        } else {
            outputWidth = 540;
            outputHeight = 960;
        }
    }

    /**
     * Stores the four paths without checks; any of them may be null.
     */
    public void setPaths(String videoPath, String audioPath, String outputPath, String coverPath) {
        this.videoPath = videoPath;
        this.audioPath = audioPath;
        this.outputPath = outputPath;
        this.coverPath = coverPath;
    }

    public void startRecord() {
        LogUtil.logInfo("SHORT_VIDEO", "测试 VideoRecorderBase(startRecord) : isWiredHeadsetOn=" + recorderHelper.isWiredHeadsetOn());
        // With a wired headset on, focus is not requested, though stopRecord still abandons it.
        if (!recorderHelper.isWiredHeadsetOn()) {
            recorderHelper.requestFocus();
        }
    }

    public void stopRecord() {
        recorderHelper.abandonFocus();
    }

    /* 设置变速 */
    public abstract void setSpeed(int speed);

    /* Focuses at this touch point */
    public abstract void focusAt(int x, int y);

    /* Zooms one step in (true) or out (false) */
    public abstract void zoom(boolean zoomIn);

    public abstract void setFlashMode(int mode);

    public abstract void setPreviewVisibility(int visibility);

    public abstract void release();

    public abstract void startPreview();

    public abstract void stopPreview();

    public abstract void takePicture();

    public abstract void cancelRecord();

    /**
     * Returns the width fixed in the constructor.
     */
    public int getOutputWidth() {
        return outputWidth;
    }

    public int getOutputHeight() {
        return outputHeight;
    }

    public int getCurrentIndex() {
        return currentIndex;
    }

    public String getVideoPath() {
        return videoPath;
    }

    public String getOutputPath() {
        return outputPath;
    }

    public String getAudioPath() {
        return audioPath;
    }

    public abstract void switchCamera();
}
