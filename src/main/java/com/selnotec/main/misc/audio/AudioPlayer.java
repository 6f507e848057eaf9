/*
 * Wraps one reused MediaPlayer for voice clips together with the system audio settings around
 * playback. Callers load a file, which resets and synchronously prepares the player, then start,
 * pause, seek or stop it; stop resets the player, so load must run again before the next start.
 * saveSystemMode and restoreSystemMode bracket a session so the speaker and mode changes made by
 * setSpeakerphone can be undone, and pauseMusic and resumeMusic pair up to pause another music app
 * by broadcast and later resume it. Static helpers read clip durations from files.
 */
package com.selnotec.main.misc.audio;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;

import com.selnotec.main.activity.BaseActivity;
import com.selnotec.main.core.MainApp;
import com.selnotec.main.misc.AppLogger;
import com.selnotec.main.misc.AudioEncryptUtil;

import java.io.File;
import java.io.IOException;

/**
 * 音频播放器
 */
public class AudioPlayer
{
    /**
     * Speaker state and audio mode captured by saveSystemMode; modeSaved keeps them from being
     * overwritten until restoreSystemMode clears it.
     */
    private int savedMode;
    private boolean savedSpeakerOn;
    private boolean modeSaved;
    private AudioManager audioManager;
    private MediaPlayer player;
    /**
     * Set when pauseMusic paused active music, so resumeMusic resumes only what this class paused.
     */
    private boolean pausedByMusic;

    /**
     * Package-private, so instances are created only within this package.
     */
    AudioPlayer()
    {
        modeSaved = false;
        savedMode = AudioManager.MODE_NORMAL;
        player = new MediaPlayer();
        audioManager = (AudioManager)MainApp.getInstance().getSystemService(Context.AUDIO_SERVICE);
    }

    // 停止播放
    public void stop()
    {
        player.stop();
        // Reset returns the player to idle, so a new load is needed before start.
        player.reset();
    }

    // 获取播放状态
    public boolean isPlaying()
    {
        if(player == null) return false;
        boolean isPlaying = false;
        try
        {
            isPlaying = player.isPlaying();
        }
        catch (IllegalStateException e)
        {
            // isPlaying throws in some player states; that is logged and reported as not playing.
            AppLogger.logError("errorPoint", "CCAudioPlayer(isPlaying) : IllegalStateException");
        }
        return isPlaying;
    }

    // 设置播放资源，准备播放，返回是否资源设置成功
    public boolean load(String path, MediaPlayer.OnCompletionListener onCompletionListener, MediaPlayer.OnPreparedListener onPreparedListener)
    {
        try
        {
            // Resetting first lets a new source be set whatever state the previous clip left
            // behind.
            player.reset();
            player.setDataSource(path);
            // Listeners are replaced only when non-null, so passing null keeps the one set by an
            // earlier load.
            if(onCompletionListener != null) player.setOnCompletionListener(onCompletionListener);
            if(onPreparedListener != null) player.setOnPreparedListener(onPreparedListener);
            // prepare blocks until the clip is ready; any exception, such as a bad path, is logged
            // and reported as false.
            player.prepare();
            return true;
        }
        catch (Exception e)
        {
            AppLogger.logErrorWithThrowable("audioPlayer", e);
            return false;
        }
    }

    // 跳到指定位置开始播放
    public void seekTo(int msec)
    {
        player.seekTo(msec);
    }

    // 开始或继续播放
    public void start()
    {
        player.start();
    }

    // 暂停播放
    public void pause()
    {
        player.pause();
    }

    // 获取当前播放位置
    public int getPosition()
    {
        return player.getCurrentPosition();
    }

    // 设置播放是用听筒(true)还是扬声器(false)播放。如果耳机或蓝牙设备连接着，会关闭扬声器
    public void setSpeakerphone(boolean on)
    {
        // true selects the earpiece: speaker off, communication mode, voice-call stream, and the
        // top activity's volume keys then adjust that stream. false only turns the speaker on and
        // leaves the mode unchanged.
        if (on)
        {
            audioManager.setSpeakerphoneOn(false);
            audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
            player.setAudioStreamType(AudioManager.STREAM_VOICE_CALL);
            BaseActivity curActivity = MainApp.getInstance().getActivityStackManager().getTopActivity();
            if(curActivity != null)
                curActivity.setVolumeControlStream(AudioManager.STREAM_VOICE_CALL);
        }
        else
        {
            audioManager.setSpeakerphoneOn(true);
        }
        // A wired headset or Bluetooth A2DP output turns the speaker off, whichever branch ran.
        if(audioManager.isWiredHeadsetOn() ||audioManager.isBluetoothA2dpOn())
            audioManager.setSpeakerphoneOn(false);
    }

    // 要播放或编码前保存原有的系统参数
    public void saveSystemMode()
    {
        // Only the first call after a restore records the settings, so repeated saves keep the
        // original values.
        if(!modeSaved)
        {
            modeSaved = true;
            savedSpeakerOn = audioManager.isSpeakerphoneOn();
            savedMode = audioManager.getMode();
        }

        AppLogger.logFatal("realTimeVoice ", "CCAudioPlayer(saveSystemPlayMode) : m_sysSpeakerphoneOn=" + savedSpeakerOn
                + ",m_sysMode=" + savedMode);
    }

    // 编码或者不使用后恢复原有的系统参数
    public void restoreSystemMode()
    {
        // Without a prior save this applies the field defaults: speaker off and MODE_NORMAL.
        audioManager.setSpeakerphoneOn(savedSpeakerOn);
        audioManager.setMode(savedMode);
        AppLogger.logFatal("realTimeVoice ", "CCAudioPlayer(setSystemPlayMode) : m_sysMode=" + savedMode
                + ",m_sysSpeakerphoneOn=" + savedSpeakerOn);
        modeSaved = false;
    }

    // 播放完成后，恢复音乐播放软件的播放状态
    public void resumeMusic()
    {
        // Audio focus is given up on every call, but the resume broadcast goes out only if
        // pauseMusic paused something; togglepause flips that paused player back to playing.
        AppLogger.logDebug("放弃音频流焦点成功 =" + MainApp.getInstance().getAudioFocusHelper().abandonFocus());
        if(pausedByMusic)
        {
            Intent musicIntent = new Intent("com.android.music.musicservicecommand");
            musicIntent.putExtra("command", "togglepause"); // play
            MainApp.getInstance().sendBroadcast(musicIntent);
            pausedByMusic = false;
        }
    }

    // 通过广播暂停正在播放的音乐（之后需要调用resumeMusic恢复）
    public void pauseMusic()
    {
        AppLogger.logFatal("debug", "YGD CCAudioPlayer(pause) : 通过广播暂停播放");
        // With no music playing nothing is sent and audio focus is not requested.
        if(audioManager.isMusicActive())
        {
            Intent musicIntent = new Intent("com.android.music.musicservicecommand");
            musicIntent.putExtra("command", "pause");
            if(audioManager != null && audioManager.isMusicActive()) pausedByMusic = true;
            MainApp.getInstance().sendBroadcast(musicIntent);
            AppLogger.logDebug("获取音频焦点成功" + MainApp.getInstance().getAudioFocusHelper().requestFocus());
        }
    }

    /**
     * 获取音视频文件时长(毫秒)
     * @param context 上下文
     * @param path 文件路径
     */
    public static int getMediaDuration(Context context, String path)
    {
        int duration = 0;

        MediaMetadataRetriever retriever = null;
        Uri uri = Uri.parse(path);
        try
        {
            retriever = new MediaMetadataRetriever();
            retriever.setDataSource(context, uri);
            // The metadata value is in milliseconds; a missing value or any failure while reading
            // it yields 0.
            duration = Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
        }
        catch (Exception e)
        {
            duration = 0;
        }
        finally
        {
            try
            {
                if (retriever != null) retriever.release();
            }
            catch (Exception e)
            {
                // already released
            }
        }

        return duration;
    }

    // 格式化时长，时长单位：秒。如果文件不存在或者时长为0，返回空字符串
    public static String formatDuration(String path)
    {
        File file = new File(path);
        if (file.exists())
        {
            int duration = 0;
            // Only .amr and .dya files are measured; any other extension keeps 0 and returns an
            // empty string.
            if(path.endsWith(".amr")) duration = getDurationSeconds(path);
            else if(path.endsWith(".dya")) duration = AudioEncryptUtil.readEncryptedLength(path);
            if(duration == 0)
            {
                AppLogger.logError("mirror_zh", "TextAudioSpanData:setSpan:86:duration == 0");
                return "";
            }
            else
            {
                AppLogger.logInfo("录音 setDuration " + duration);
                // A 5-second clip yields 5''.
                return duration + "''";
            }
        }
        return "";
    }

    /**
     * 获得语音长度（秒，取值1到60，无法读取时返回0）
     */
    public static int getDurationSeconds(String param)
    {
        MediaPlayer player = null;
        try
        {
            player = new MediaPlayer();
            player.setDataSource(param);
            player.prepare();
        }
        catch(IOException e)
        {
            e.printStackTrace();
            player.release();
            return 0;
        }
        // Milliseconds are cut to whole seconds plus one, then clamped to 1..60: 2500 ms gives 3,
        // 0 ms gives 1 and 75000 ms gives 60.
        int second = player.getDuration() / 1000 + 1;
        AppLogger.logInfo("录音 CCAudioRecorder 设置语音长度 " + second);
        if(second < 1) second = 1;
        if(second > 60) second = 60;
        player.reset();
        player.release();
        return second;
    }

}
