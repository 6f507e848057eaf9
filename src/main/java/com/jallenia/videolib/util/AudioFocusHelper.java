/*
 * Tracks audio focus for the music stream through the platform AudioManager. requestFocus and
 * abandonFocus share the hasFocus flag, so a request is sent only while no focus is recorded and
 * an abandon only while one is. A repeated call returns false without contacting AudioManager. The
 * helper registers itself as the focus listener, and onAudioFocusChange only logs changes.
 */
package com.jallenia.videolib.util;

import android.annotation.TargetApi;
import android.content.Context;
import android.media.AudioManager;
import android.os.Build;

/**
 * 该类主要用于管理音频焦点（即当前是否开始播放音乐）
 */
@TargetApi(Build.VERSION_CODES.FROYO)
public class AudioFocusHelper implements AudioManager.OnAudioFocusChangeListener {
	private AudioManager audioManager;
	private boolean hasFocus = false;

	public AudioFocusHelper(Context context) {
		audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
	}

	public boolean requestFocus() {
		LogUtil.logInfoMessage("CCAudioFocusHelper requestFocus=" + hasFocus);
		if (!hasFocus) {
			// Transient gain asks for focus for a short period; true is returned only when the
			// system reports the request as granted.
			boolean granted = (AudioManager.AUDIOFOCUS_REQUEST_GRANTED == audioManager
							.requestAudioFocus(this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT)) ? true
							: false;
			hasFocus=true;
			return granted;
		}
		return false;
	}

	public boolean abandonFocus() {
		LogUtil.logInfoMessage("CCAudioFocusHelper abandonFocus=" + hasFocus);
		if (hasFocus) {
			// Passes the same listener instance used in requestFocus, so the abandon matches the
			// focus that was taken.
			boolean abandoned = (AudioManager.AUDIOFOCUS_REQUEST_GRANTED == audioManager.abandonAudioFocus(this)) ? true : false;
			hasFocus = false;
			return abandoned;
		}
		return false;
	}

	/**
	 * 获取是否插入耳机
	 */
	public boolean isWiredHeadsetOn() {
		return audioManager.isWiredHeadsetOn();
	}

	@Override
	public void onAudioFocusChange(int focusChange) {
		switch (focusChange) {
		case AudioManager.AUDIOFOCUS_GAIN:
			LogUtil.logInfoMessage("已经获取了音乐流的音频焦点");
			break;
		case AudioManager.AUDIOFOCUS_LOSS:
			LogUtil.logInfoMessage("已经放弃了音乐流的音频焦点");
			break;
		}
	}

}
