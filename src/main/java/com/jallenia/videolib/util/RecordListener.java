package com.jallenia.videolib.util;

/**
 * 小视频编辑或通话录制监听类
 *
 */

public interface RecordListener {

	/**
	 * Reports elapsed minisecond and percent of the recording.
	 */
	void onProgress(int minisecond, int percent);
	/** 开始录制 */
	void onStartRecord();
	/** 停止录制 */
	void onStopRecord();
	/** 暂停录制 */
	void onPauseRecord();
}
