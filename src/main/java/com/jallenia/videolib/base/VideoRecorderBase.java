package com.jallenia.videolib.base;

import android.content.Context;
import android.view.ViewGroup;

import com.jallenia.videolib.util.RecordListener;

/**
 * 播放相关的操作（播放录好的视频），自身的实现则是由子类来实现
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

    /* 设置要播放的文件路径 */
    public void setFilePath(String filepath) {
        this.filePath = filepath;
    }

    @Override
    public void start() {
        recorderHelper.requestFocus();
    }

    /**
     * Each stop path gives up the audio focus taken by start, play or playLooped.
     */
    @Override
    public void stop() {
        recorderHelper.abandonFocus();
    }

    /**
     * This level handles only audio focus; position is not read here. Calling it again while
     * playing requests focus again.
     */
    public void play( int position) {
        recorderHelper.requestFocus();
    }

    public void playLooped() { //重新开始
        recorderHelper.requestFocus();
    }

    public void stopPlayback() {
        recorderHelper.abandonFocus();
    }

    /* 释放播放器 */
    public abstract void release();

    /* 重新加载文件并从该位置播放 */
    public abstract void replay(int position);

    /* Shows or hides the video view (a View visibility constant) */
    public abstract void setVideoVisibility(int visibility);

    /* 暂停播放 */
    public abstract void pause();

    /* 继续播放 */
    public abstract void resume();

    /* 是否正在播放 */
    public abstract boolean isPlaying();

    /* 获取当前播放位置 */
    public abstract int getCurrentPosition();

    /* 获取视频时长 */
    public abstract int getDuration();

}
