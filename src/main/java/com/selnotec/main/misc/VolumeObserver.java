/*
 * Acts as a content observer that, on each change, recomputes a media volume ratio and reacts to a
 * wired headset being plugged in or out. The ratio is the music stream volume divided by the ring
 * stream maximum, held within 0 to 1 with 0.5 as fallback. hasVolume reports whether it is above
 * 0. On a headset change outside a call, it turns the speakerphone off when plugged in and on when
 * unplugged. The mediaOn flag is only stored and returned.
 */
package com.selnotec.main.misc;

import android.content.Context;
import android.database.ContentObserver;
import android.media.AudioManager;
import android.os.Handler;
import android.util.Log;

import com.selnotec.main.core.CoService;

public class VolumeObserver extends ContentObserver {
    private float volumeRatio;
    private boolean mediaOn = true;
    private AudioManager audioManager;

    private boolean wiredHeadsetOn;
    public VolumeObserver(){
        // new Handler() binds to the constructing thread's Looper, so construction needs a thread
        // that has one, and onChange runs on it.
        super(new Handler());
        this.audioManager = (AudioManager) CoService.getInstance().getSystemService(Context.AUDIO_SERVICE);

        // Records the starting headset state so that later changes can be detected by comparison.
        if(audioManager != null) wiredHeadsetOn = audioManager.isWiredHeadsetOn();

        updateVolume();
    }

    private void updateVolume(){
        float fTempRatio = 0;
        try {
            double fFromVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);//获取媒体音量大小
            if (fFromVolume > 1000) {
                fFromVolume = 1000;
            }
            double endVolumeValue = audioManager.getStreamMaxVolume(AudioManager.STREAM_RING);//获取铃声最大音量
            // E.g. music volume 5 against a ring maximum of 7 gives about 0.71; if an exception
            // occurs, the ratio stays 0.
            fTempRatio = (float) (fFromVolume / endVolumeValue);

        } catch (Exception e) {
            AppLogger.logError("setIsMediaOn:" + e.getMessage());
        }
        // Out-of-range ratios, such as 10/7 or the infinity from a zero maximum, become 0.5.
        if (fTempRatio > 1 || fTempRatio < 0) fTempRatio = 0.5f;
        volumeRatio = fTempRatio;
        Log.d("android_im", "cc 媒体声音: " + fTempRatio);
    }

    @Override
    public boolean deliverSelfNotifications() {
        return super.deliverSelfNotifications();
    }

    @Override
    public void onChange(boolean selfChange) {
        super.onChange(selfChange);
        updateVolume();
        updateHeadsetRoute();
    }

    private void updateHeadsetRoute() {
        // Headset routing is left alone during a call (audio mode 2, in call).
        if (audioManager != null && audioManager.getMode() == AudioManager.MODE_IN_CALL) return;
        // Returns unless the recorded and current headset states differ; the recorded state is
        // then flipped to match.
        if (!(wiredHeadsetOn ^ audioManager.isWiredHeadsetOn()))
            return;
        wiredHeadsetOn = !wiredHeadsetOn;
        try {
            // The speaker is on when unplugged and off when a headset is plugged in.
            audioManager.setSpeakerphoneOn(!wiredHeadsetOn);// 外放开启
        } catch (Exception ex) {
            ex.printStackTrace();
            AppLogger.logInfo("mirror_zh", "SettingsContentObserver:isWiredHeadsetOn:69: error");
        }
        AppLogger.logFatal("realTimeVoice ", "测试 SettingsContentObserver(isWiredHeadsetOn) : isWiredHeadsetOn=" + wiredHeadsetOn);
    }
    public boolean hasVolume(){
        return volumeRatio > 0;
    }
    public void setMediaOn(boolean mediaOn){
        this.mediaOn = mediaOn;
    }
    public boolean isMediaOn(){
        return this.mediaOn;
    }
}
