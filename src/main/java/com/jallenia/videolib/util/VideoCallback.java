package com.jallenia.videolib.util;

/**
 * 小视频编辑回调类
 *
 */


public interface VideoCallback {
    /**
     * Callback set for the video editing flow, as the header describes.
     */
    void onSegment(String prePath, int sourceId, int currentWriteSegment,  int length);
    void onProgress(int progressInPercent);
    void onFinish();
    /**
     * Reports the result path with save and gif flags.
     */
    void onPathResult(String path, boolean isSave, boolean isMakeGif);
}
