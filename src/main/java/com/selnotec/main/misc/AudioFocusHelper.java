/*
 * Wraps audio focus for the music stream with a flag, so a request is sent only while none is held
 * and an abandon only while one is. The helper is itself the listener, so focus changes come back
 * to onAudioFocusChange, which only logs gains and permanent losses.
 */
package com.selnotec.main.misc;

import android.content.Context;
import android.media.AudioManager;

public class AudioFocusHelper implements AudioManager.OnAudioFocusChangeListener {
	private AudioManager audioManager;
	private boolean focusRequested = false;//判断是否获取了音乐流的音频焦点
	public AudioFocusHelper(Context context) {
		super();
		audioManager = (AudioManager) context
				.getSystemService(Context.AUDIO_SERVICE);
	}
	/**
	 * 手动获取音频流的焦点，获取之前判断是否已经获取
	 *
	 * @return 是否成功获取焦点
	 */
	public boolean requestFocus() {
		AppLogger.logInfo("CCAudioFocusHelper requestFocus="+focusRequested);
		boolean retbool = false;
		if(!focusRequested){
			int result = audioManager.requestAudioFocus(this,
					//获取音乐流
					AudioManager.STREAM_MUSIC,
					//短暂获取焦点
					AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
			if (AudioManager.AUDIOFOCUS_REQUEST_GRANTED == result) {
				//音频焦点请求请求成功
				retbool = true;
			}
			// The flag is set even when the request is not granted, so a later abandonFocus still
			// calls abandonAudioFocus, and a repeated requestFocus returns false without asking
			// again.
			focusRequested = true;
		}
		return retbool;
	}
	/*
	 * 手动放弃应用持有的音频流焦点
	 */
	public boolean abandonFocus() {
		AppLogger.logInfo("CCAudioFocusHelper abandonFocus="+focusRequested);
		boolean retbool = false;
		if(true == focusRequested){
			int result = audioManager.abandonAudioFocus(this);
			if (AudioManager.AUDIOFOCUS_REQUEST_GRANTED == result) {
				retbool = true;
			}
			focusRequested = false;
		}// 如果之前没有调用requestFocus，这边没必要再调用abandonFocus,否则其他应用会有影响
		return retbool;
	}


	@Override
	public void onAudioFocusChange(int focusChange) {
		switch (focusChange) {
			//获得焦点
			case AudioManager.AUDIOFOCUS_GAIN:
				AppLogger.logDebug("已经获取了音乐流的音频焦点");
				break;
			//永久失去焦点
			case AudioManager.AUDIOFOCUS_LOSS:
				AppLogger.logDebug("已经放弃了音乐流的音频焦点");
				break;
		}
	}
}
