/*
 * Drives the service's alert feedback. New messages get a short vibration and a rate-limited
 * message sound. Incoming calls get a looping ringtone, optional vibration and a wake lock.
 * Real-time voice gets a busy tone and a one-shot call tone. The ringtone and the busy tone share
 * the single static player ringtonePlayer, so whichever start method runs first owns it until
 * stopRingtone or stopRealTimeVoice releases it and sets it to null. startRealTimeVoice records
 * the audio mode it replaces, and playCallTone puts that mode back.
 */
package com.selnotec.main.objmgr;

import android.content.ContentResolver;
import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.PowerManager;
import android.os.Vibrator;

import com.yun.qiao.iminc.R;
import com.selnotec.main.core.CoService;
import com.selnotec.main.misc.AppLogger;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

public class VoiceVibrateManager {
	private final int msgSoundResId = R.raw.msg_sound;				// 消息声音
	private final int vibrateDurationMs = 200; 								// 振动时间
	/**
	 * Passed with repeat index 0, so the vibrator waits 500 ms, vibrates 500 ms and loops from the
	 * start until cancel() is called.
	 */
	private final long[] vibratePattern = {500, 500}; 			// 停止 开启
	private CoService context = null;
	private Vibrator vibrator = null;
	private MediaPlayer msgPlayer = null;
	private boolean msgPlayerReady = false;
	private AssetFileDescriptor soundFd = null;
	private PowerManager.WakeLock wakeLock = null;
	/**
	 * Static, so these are shared by every instance; ringtonePlayer being null is how the start
	 * methods know no ringtone or busy tone is active.
	 */
	private static PowerManager powerManager;
	private static AudioManager audioManager;
	private static MediaPlayer ringtonePlayer;
	/**
	 * Audio mode in effect before startRealTimeVoice switched to MODE_IN_CALL; playCallTone
	 * restores it, so it stays MODE_NORMAL if no real-time voice was started.
	 */
	private int savedAudioMode = AudioManager.MODE_NORMAL;
	private SoundPool soundPool = null;
	private int soundId = 0;
	/**
	 * Throttle flag for playMsgSound: cleared on each play and set again by a delayed task one
	 * second later.
	 */
	private boolean canPlayMsgVoice = true;

	public VoiceVibrateManager(CoService context) {
		this.context = context;
		msgPlayer = new MediaPlayer();
		audioManager = (AudioManager) this.context.getSystemService(Context.AUDIO_SERVICE);
		// Up to four simultaneous streams on the ring stream; the message sound is loaded into it
		// in initMedia.
		soundPool = new SoundPool(4, AudioManager.STREAM_RING, 0);
		initMedia();
	}

	/**
	 * 初始化 震动 和 消息音频
	 */
	private void initMedia() {
		AppLogger.logDebug("VoiceVibrateManager,voice vibrate mgr init");
		try {
			// 初始化震动设备
			vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
			AppLogger.logDebug("VoiceVibrateManager,vibrate device init end");
			soundFd = context.getApplicationContext().getResources()
					.openRawResourceFd(msgSoundResId);
			msgPlayer.setDataSource(soundFd.getFileDescriptor(), soundFd.getStartOffset(), soundFd.getLength());
			msgPlayer.setAudioStreamType(AudioManager.STREAM_RING);
			soundFd.close();
			msgPlayer.prepare();
			// Set only after prepare succeeds, so a failure anywhere above leaves it false; the
			// SoundPool load below is then skipped as well and soundId stays 0.
			msgPlayerReady = true;
			soundId = soundPool.load(context, R.raw.msg_sound, 1);
			AppLogger.logDebug("VoiceVibrateManager,voice device init end");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 振动提醒新信息
	 */
	public void vibrateDevice() {
		//取消所有振动
		vibrator.cancel();
		// 震动，参数是震动时间
		vibrator.vibrate(vibrateDurationMs);
		// Any looping pattern left by startRingtone has been cancelled above and replaced with a
		// single 200 ms pulse.
		AppLogger.logInfo("VoiceVibrateManager device vibrate");
	}

	/**
	 * 播放信息声音
	 */
	public void playMsgSound() {
		// Returns silently when initMedia failed; the prepared MediaPlayer is only paused here,
		// while the audible sound comes from the SoundPool.
		if (!msgPlayerReady) {
			return;
		}
		if (msgPlayer.isPlaying()) {
			msgPlayer.pause();
		}
		try {
			// Two calls 300 ms apart: the first clears the flag and plays, the second finds it
			// false and plays nothing; a call after the 1000 ms task has run plays again. new
			// Handler() binds to the calling thread's Looper, so the caller needs one.
			if (canPlayMsgVoice) {
				canPlayMsgVoice = false;
				AppLogger.logInfo("VoiceVibrateManager before isPlayMsgVoice =" + canPlayMsgVoice);
				playPoolSound(soundId);
				// 消息音频提示限制每秒播放一个
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						canPlayMsgVoice = true;
						AppLogger.logInfo("VoiceVibrateManager after isPlayMsgVoice =" + canPlayMsgVoice);
			}	},1000);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		AppLogger.logDebug("VoiceVibrateManager device play no sound");
	}



	/**
	 * Posting with zero delay defers SoundPool.play to the calling thread's Looper after the
	 * current message finishes; the null check covers soundPool being gone when the task runs.
	 */
	private void playPoolSound(final int soundResId) {
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				if (soundPool == null) {
					return;
				}
				int streamId = soundPool.play(soundResId, 1, 1, 0, 0, 1);
				// SoundPool.play returns 0 when no stream could be started.
				if (streamId == 0) {
					AppLogger.logInfo("soundPool Failed to start sound");
				}
			}
		}, 0);
	}

	/**
	 * 停止播放声音和震动
	 */
	public void stopMsgSound() {
		// 停止所有的震动
		vibrator.cancel();
		// 当前的警报音正在播放,停止播放
		if (msgPlayerReady && msgPlayer.isPlaying()) {
			// Only paused, never released, so the prepared player stays usable for later calls.
			msgPlayer.pause();
		}
	}

	/**
	 * 播放来电铃声
	 */
	public void startRingtone() {
		// Read before the ringer-mode switch but applied to the ringtone player only in normal
		// mode.
		int volume = audioManager.getStreamVolume(
				AudioManager.STREAM_RING);
		vibrator.cancel();
		if (powerManager == null) {
			powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
		}
		// A lock from an earlier call is released before the field is replaced, so repeated calls
		// do not leave extra held locks; the new lock is acquired at the end whatever the ringer
		// mode, and stopRingtone releases it.
		if (wakeLock != null && wakeLock.isHeld()) {
			wakeLock.release();
		}
		wakeLock = powerManager.newWakeLock((PowerManager.FULL_WAKE_LOCK
				| PowerManager.ACQUIRE_CAUSES_WAKEUP | (0x10000000)), "inc_cc");
		int ringerMode = audioManager.getRingerMode();
		switch (ringerMode) {
			// Silent and vibrate modes behave alike: no sound, and the looping pattern only when
			// the msgVibrate setting is on; on LOLLIPOP and later the vibration is tagged as
			// ringtone sonification.
			case AudioManager.RINGER_MODE_SILENT: {
				AppLogger.logInfo("RingTone 静音模式");
				if (context.getBackgroundManager().getSettings().msgVibrate) {
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
						AudioAttributes vibrationAttributes = new AudioAttributes.Builder()
								.setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
								.setUsage(AudioAttributes.USAGE_NOTIFICATION_RINGTONE)
								.build();
						vibrator.vibrate(vibratePattern, 0, vibrationAttributes); // 循环振动
					} else {
						vibrator.vibrate(vibratePattern, 0); // 循环振动
					}
				}
				break;
			}
			case AudioManager.RINGER_MODE_VIBRATE: {
				AppLogger.logInfo("RingTone 震动模式");
				if (context.getBackgroundManager().getSettings().msgVibrate) {
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
						AudioAttributes vibrationAttributes = new AudioAttributes.Builder()
								.setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
								.setUsage(AudioAttributes.USAGE_NOTIFICATION_RINGTONE)
								.build();
						vibrator.vibrate(vibratePattern, 0, vibrationAttributes); // 循环振动
					} else {
						vibrator.vibrate(vibratePattern, 0); // 循环振动
					}
				}
				break;
			}
			case AudioManager.RINGER_MODE_NORMAL: {
				AppLogger.logInfo("RingTone 常规模式");
				try {
					if (context.getBackgroundManager().getSettings().msgVoice) {
						// A player left from an earlier ring or from startRealTimeVoice blocks a
						// new one, so a second call while ringing does not restart the tone.
						if (ringtonePlayer == null) {//新建播放器
							ringtonePlayer = new MediaPlayer();
							ringtonePlayer.setDataSource(this.context, Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE
									+ "://" + context.getPackageName() + "/" + R.raw.ring));
							AppLogger.logInfo("ringTone volume = " + volume);
							ringtonePlayer.setVolume(volume, volume);
							ringtonePlayer.setLooping(true);
							ringtonePlayer.setAudioStreamType(AudioManager.STREAM_SYSTEM);
							// MODE_RINGTONE is set only when a new player is created;
							// enterCallMode later moves to MODE_IN_CALL.
							audioManager.setMode(AudioManager.MODE_RINGTONE);
							ringtonePlayer.prepare();
							ringtonePlayer.start();
						}
					}else{
						AppLogger.logInfo("RingTone not need ring");
					}
					if (context.getBackgroundManager().getSettings().msgVibrate) {
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
							AudioAttributes vibrationAttributes = new AudioAttributes.Builder()
									.setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
									.setUsage(AudioAttributes.USAGE_NOTIFICATION_RINGTONE)
									.build();
							vibrator.vibrate(vibratePattern, 0, vibrationAttributes); // 循环振动
						} else {
							vibrator.vibrate(vibratePattern, 0); // 循环振动
						}
						AppLogger.logInfo("RingTone need vibrate");
					}else{
						AppLogger.logInfo("RingTone not need vibrate");
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			}
			default:
				break;
		}
		wakeLock.acquire();
	}

	public void enterCallMode() {
		// Only acts while a ringtone or busy-tone player exists: that player is rescaled to the
		// voice-call stream volume and the audio mode becomes in-call; without a player the mode
		// is left unchanged.
		if (ringtonePlayer != null) {
			int volume = audioManager.getStreamVolume(
					AudioManager.STREAM_VOICE_CALL);
			ringtonePlayer.setVolume(volume, volume);
			audioManager.setMode(AudioManager.MODE_IN_CALL);
			ringtonePlayer.setAudioStreamType(AudioManager.STREAM_VOICE_CALL);
			AppLogger.logVerbose("mirror_zh", "VoiceVibrateManager:setCallMode:227:");
		}
	}


	public void setSpeakerphone(boolean open) {
		if (audioManager != null){
			audioManager.setSpeakerphoneOn(open);
		}
	}


	/**
	 * Fetches the AudioManager if it is missing, as the other public methods do, then returns the
	 * device to MODE_NORMAL.
	 */
	public void resetAudioMode(){
		if (audioManager == null)
			audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		audioManager.setMode(AudioManager.MODE_NORMAL);
	}

	/**
	 * 停止播放来电铃声
	 */
	public void stopRingtone() {
		// Nulling the static field after release lets the next startRingtone or startRealTimeVoice
		// build a fresh player; vibration and the wake lock are cleared even when no player
		// exists, e.g. after a silent-mode ring.
		if (ringtonePlayer != null) {
			ringtonePlayer.stop();
			ringtonePlayer.reset();
			ringtonePlayer.release();
			ringtonePlayer = null;
		}
		vibrator.cancel();
		if (wakeLock != null && wakeLock.isHeld()) {
			wakeLock.release();
		}
		AppLogger.logInfo("RingTone 停止播放铃声");

	}

	/**
	 * 开始实时通话音频
	 *
	 * @param mode 为 0 时循环播放
	 */
	public void startRealTimeVoice(int mode) {
		if (audioManager == null)
			audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		// Does nothing while ringtonePlayer is set, so stopRingtone must run first if the ringtone
		// is still playing. mode 0 loops the busy tone and any other value plays it once; the
		// current audio mode is saved before switching to in-call with the speaker off.
		if (ringtonePlayer == null) {//新建播放器
			ringtonePlayer = new MediaPlayer();
			try {
				ringtonePlayer.setDataSource(this.context, Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE
						+ "://" + context.getPackageName() + "/" + R.raw.busy));
				int volume = audioManager.getStreamVolume(
						AudioManager.STREAM_VOICE_CALL);
				ringtonePlayer.setVolume(volume, volume);
				savedAudioMode = audioManager.getMode();
				ringtonePlayer.setLooping(mode == 0);
				ringtonePlayer.setAudioStreamType(AudioManager.STREAM_VOICE_CALL);
				audioManager.setMode(AudioManager.MODE_IN_CALL);
				audioManager.setSpeakerphoneOn(false);
				AppLogger.logTrace("realTimeVoice ", "测试 VoiceVibrateManager(setCallMode) 1: setSpeakerphoneOn false");
				ringtonePlayer.prepare();
				ringtonePlayer.start();
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (SecurityException e) {
				e.printStackTrace();
			} catch (IllegalStateException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Uses its own player, separate from ringtonePlayer, at ring-stream volume with the speaker
	 * on, after restoring the mode saved by startRealTimeVoice.
	 */
	public void playCallTone(){
		final MediaPlayer callTonePlayer = MediaPlayer.create(this.context, Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE
				+ "://" + context.getPackageName() + "/" + R.raw.call_tone));
		if (audioManager == null)
			audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		int volume = audioManager.getStreamVolume(
				AudioManager.STREAM_RING);
		audioManager.setMode(savedAudioMode);
		audioManager.setSpeakerphoneOn(true);
		AppLogger.logTrace("realTimeVoice ", "测试 VoiceVibrateManager(setCallMode) 3: setSpeakerphoneOn false");
		callTonePlayer.setVolume(volume, volume);
		callTonePlayer.start();
		// The Timer releases the player 4000 ms later on its own thread and then cancels itself so
		// that thread ends; a longer tone is cut off at four seconds.
		final Timer releaseTimer = new Timer();
		releaseTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				callTonePlayer.release();
				releaseTimer.cancel();
			}
		}, 4000);
	}

	/**
	 * 停止播放实时通话音频
	 */
	public void stopRealTimeVoice() {
		// Speakerphone is turned back on only when a player existed; the audio mode is not changed
		// here, which resetAudioMode or playCallTone does.
		if (ringtonePlayer != null) {
			ringtonePlayer.stop();
			ringtonePlayer.reset();
			ringtonePlayer.release();audioManager.setSpeakerphoneOn(true);
			AppLogger.logTrace("realTimeVoice ", "测试 VoiceVibrateManager(setCallMode) 4: setSpeakerphoneOn false");
			ringtonePlayer = null;
		}
	}

}
