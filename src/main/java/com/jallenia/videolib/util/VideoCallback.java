package com.jallenia.videolib.util;

/**
 * 小视频编辑回调类
 *
 */


public interface VideoCallback {
    /**
     * Callback set for the video editing flow, as the header describes.
     */
    void onSegment(String path, int width, int height,  int length);
    void onProgress(int progressInPercent);
    void onFinish();
    /**
     * The photo's path, whether to open the editor on it, and whether the original was chosen.
     */
    void onPathResult(String path, boolean doEdit, boolean isOriginal);
}
