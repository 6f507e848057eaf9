package com.jallenia.videolib.util;

/**
 * 小视频播放监听类
 *
 */

public interface RecordListener {

	/**
	 * Reports a player error or info code as (what, extra).
	 */
	void onError(int what, int extra);
	/** 播放到结尾 */
	void onPlaybackCompleted();
	/** 开始播放 */
	void onPlaybackStarted();
	/** 暂停播放 */
	void onPlaybackPaused();
}
