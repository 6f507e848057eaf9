package com.jallenia.videolib.base;

import android.content.Context;
import android.view.ViewGroup;

import com.jallenia.videolib.util.RecordListener;

/**
 * 录制相关的操作，自身的实现则是由子类来实现
 */
public abstract class VideoRecorderBase extends ShortVideoRecordBase {
    /**
     * Null until setFilePath is called.
     */
    protected String filePath = null;
    protected RecordListener callback = null;

    protected VideoRecorderBase(Context context, ViewGroup container, RecordListener callback) {
        super(context, container);
        this.callback = callback;
    }

    /* 设置输出路径 */
    public void setFilePath(String filepath) {
        this.filePath = filepath;
    }

    @Override
    public void start() {
        recorderHelper.requestFocus();
    }

    /**
     * Each stop path gives up the audio focus taken by start, startCapture or restartCapture.
     */
    @Override
    public void stop() {
        recorderHelper.abandonFocus();
    }

    /**
     * This level handles only audio focus; bitrate is not read here. Calling it again while
     * recording requests focus again.
     */
    public void startCapture( int bitrate) {
        recorderHelper.requestFocus();
    }

    public void restartCapture() { //重新开始
        recorderHelper.requestFocus();
    }

    public void stopCapture() {
        recorderHelper.abandonFocus();
    }

    /* 准备 */
    public abstract void prepare();

    /* 设置摄像头 */
    public abstract void setCameraId(int cameraId);

    /* Shows or hides the video view (a View visibility constant) */
    public abstract void setVideoVisibility(int visibility);

    /* 释放资源 */
    public abstract void release();

    /* 切换摄像头 */
    public abstract void switchCamera();

    /* 是否正在录制 */
    public abstract boolean isRecording();

    /* 获取录制时长 */
    public abstract int getDuration();

    /* 获取最大录制时长 */
    public abstract int getMaxDuration();

}
