/*
 * Stand-in for the voice engine's Java side (com.zallarix.audio.audioclient.AudioClient, over a
 * native media engine that is not served and is not rebuilt here). It keeps the state of one call
 * so that the project's call code runs its states: a call is checked against the media server
 * address and session key it was given and the result comes back as the engine's auth event; the
 * microphone, loudspeaker and call recording switch as asked. No sound is sent or received. The
 * engine's other features (voice messages, mixing, echo test, uploads) are not here and answer
 * NOT_SUPPORTED.
 */
package com.zallarix.audio.audioclient;

import android.content.Context;
import android.content.res.AssetManager;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.util.SparseArray;

import com.zallarix.audio.engine.VoiceEngineExListener;
import com.zallarix.audio.manager.AudioConfig;
import com.zallarix.audio.manager.CallConfigEx;
import com.zallarix.audio.manager.InitConfigEx;
import com.zallarix.audio.manager.VoiceConfig;
import com.zallarix.audio.manager.VoiceTypesDef;

import java.io.File;
import java.io.IOException;

public class AudioClient {
    private static final String TAG = "AudioClient";
    private static final int OK = 0;
    /** The engine is not initialised, or no call or recording is running. */
    private static final int NO_STATE = -1;
    private static final int NOT_SUPPORTED = -2;

    private final AudioManager audioManager;
    private final Handler events = new Handler(Looper.getMainLooper());
    private final SparseArray<String> params = new SparseArray<>();
    private VoiceEngineListener listener;
    private AudioConfig config;
    private VoiceConfig call;
    private boolean micEnabled = true;
    private float micVolume = 1f;
    private String recordPath;

    public AudioClient(Context context) {
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
    }

    public void setVoiceEngineListener(VoiceEngineListener listener) {
        this.listener = listener;
    }

    public void setVoiceEngineExListener(VoiceEngineExListener listener) {
    }

    public int init(AudioConfig config) {
        this.config = config;
        return OK;
    }

    public int init(InitConfigEx config) {
        return init((AudioConfig) config);
    }

    /**
     * Joins the call. The media server's check is reported on the engine's event thread: no
     * address gives AUTH_DNSERR, no session key AUTH_FAIL, otherwise AUTH_SUCCESS.
     */
    public int startCall(VoiceConfig call) {
        if (config == null || call == null) {
            return NO_STATE;
        }
        this.call = call;
        final int channelId = call.getChannelId();
        final VoiceTypesDef.AUTH_RESULT result;
        if (call.getServerIp() == null || call.getServerIp().isEmpty() || call.getPort() <= 0) {
            result = VoiceTypesDef.AUTH_RESULT.AUTH_DNSERR;
        } else if (call.getToken() == null || call.getToken().isEmpty()) {
            result = VoiceTypesDef.AUTH_RESULT.AUTH_FAIL;
        } else {
            result = VoiceTypesDef.AUTH_RESULT.AUTH_SUCCESS;
        }
        events.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onAuthResult(channelId, result.getValue());
                }
            }
        });
        return OK;
    }

    public int startCall(CallConfigEx call) {
        return startCall((VoiceConfig) call);
    }

    public int stopCall(int code) {
        if (call == null) {
            return NO_STATE;
        }
        stopRecordCall(call.getChannelId());
        call = null;
        micEnabled = true;
        return OK;
    }

    public int release() {
        stopCall(0);
        config = null;
        return OK;
    }

    public int enableMic(boolean enable, int channelId) {
        if (call == null) {
            return NO_STATE;
        }
        micEnabled = enable;
        return OK;
    }

    public int switchSpeaker(boolean on) {
        audioManager.setSpeakerphoneOn(on);
        return OK;
    }

    public int adjustMicVol(float vol, int timeout) {
        micVolume = vol;
        return OK;
    }

    /** The microphone's volume, 0 while it is switched off. */
    public float getMicVolLevel(int timeout) {
        return micEnabled ? micVolume : 0f;
    }

    public int setCtrlParam(int type, String value) {
        params.put(type, value);
        return OK;
    }

    public String getCtrlParam(int type, String param) {
        return params.get(type, param);
    }

    /** Starts recording the running call into the file at path (created empty: no sound passes here). */
    public int startRecordCall(int channelId, String path, int format, int timeout) {
        if (call == null || path == null) {
            return NO_STATE;
        }
        File file = new File(path);
        try {
            if (file.getParentFile() != null) {
                file.getParentFile().mkdirs();
            }
            file.createNewFile();
        } catch (IOException e) {
            Log.w(TAG, "startRecordCall " + path, e);
            return NO_STATE;
        }
        recordPath = path;
        return OK;
    }

    /** Ends the recording; 0 when one was running and its file is kept. */
    public int stopRecordCall(int channelId) {
        if (recordPath == null) {
            return NO_STATE;
        }
        recordPath = null;
        return OK;
    }

    public int printLog(String text) {
        Log.i(TAG, text);
        return OK;
    }

    public int pauseCall() {
        return NOT_SUPPORTED;
    }

    public int resumeCall() {
        return NOT_SUPPORTED;
    }

    public int enablePlay(boolean enable, int timeout, int uid) {
        return NOT_SUPPORTED;
    }

    public int adjustPlayerVol(float vol, int timeout, int uid) {
        return NOT_SUPPORTED;
    }

    public String querySpeakers(int timeout) {
        return null;
    }

    public int playWav(AssetManager assets, String filepath, float vol, int timeout) {
        return NOT_SUPPORTED;
    }

    public int pauseWav(boolean pause) {
        return NOT_SUPPORTED;
    }

    public int stopWav() {
        return NOT_SUPPORTED;
    }

    public int startRecordData(float vol) {
        return NOT_SUPPORTED;
    }

    public int stopRecordData() {
        return NOT_SUPPORTED;
    }

    public int StartRecordVoice(String path, String st_vcapara, String filename, int timeout, int mode) {
        return NOT_SUPPORTED;
    }

    public int AdjustRecordVoicePos(int nPos) {
        return NOT_SUPPORTED;
    }

    public int GetRecordVoicePos() {
        return NOT_SUPPORTED;
    }

    public int AdjustRecordVoiceMode(int mode, int timeout) {
        return NOT_SUPPORTED;
    }

    public int PauseRecordVoice(int pause) {
        return NOT_SUPPORTED;
    }

    public int StopRecordVoice() {
        return NOT_SUPPORTED;
    }

    public int PlayVoice(String path, String st_vcapara, int timeout, int mode) {
        return NOT_SUPPORTED;
    }

    public int PausePlayVoice(int pause) {
        return NOT_SUPPORTED;
    }

    public int AdjustPlayVoicePos(int nPos) {
        return NOT_SUPPORTED;
    }

    public int GetPlayVoicePos() {
        return NOT_SUPPORTED;
    }

    public int AdjustPlayVolume(float f, float g) {
        return NOT_SUPPORTED;
    }

    public int AdjustSoundEffect(int mix) {
        return NOT_SUPPORTED;
    }

    public int StopPlayVoice() {
        return NOT_SUPPORTED;
    }

    public int MixVoice(String path, String st_mix, int mixIndex, int voiceFactor, String st_vcapara) {
        return NOT_SUPPORTED;
    }

    public int UploadVoice(int index, String dm, int expireAt, String token, String filePath) {
        return NOT_SUPPORTED;
    }

    public int DownloadVoice(int index, int expireAt, String filePath) {
        return NOT_SUPPORTED;
    }

    public int StartAudioEcho(String echopara) {
        return NOT_SUPPORTED;
    }

    public String GetEchoResult() {
        return null;
    }

    public int StopAudioEcho() {
        return NOT_SUPPORTED;
    }

    public int InitEx(int type, String clientdata, String serverUrl, String part, String sdata, int sdatalen, int logmask) {
        return NOT_SUPPORTED;
    }

    public int ReleaseEx() {
        return NOT_SUPPORTED;
    }

    public int SetAudioMix(int mixVol, int mixAudio, int timeout, String vcapara) {
        return NOT_SUPPORTED;
    }

    public int GetAudioMixState(int code) {
        return NOT_SUPPORTED;
    }

    public int RecordAudio(int index, int timeout) {
        return NOT_SUPPORTED;
    }

    public int IsAudioRecording() {
        return NOT_SUPPORTED;
    }

    public String StopRecordAudio() {
        return null;
    }

    public int PlayAudio(String node, int uid, String filename) {
        return NOT_SUPPORTED;
    }

    public int PausePlayAudio(String filename, boolean pause) {
        return NOT_SUPPORTED;
    }

    public int StopPlayAudio(String filename) {
        return NOT_SUPPORTED;
    }

    public int IsAudioPlaying(String filename) {
        return NOT_SUPPORTED;
    }

    public int AudioDuration(String filename) {
        return NOT_SUPPORTED;
    }

    public int GetAudioPlayPos(String filename) {
        return NOT_SUPPORTED;
    }

    public int SetAudioPlayPos(String filename, int uid) {
        return NOT_SUPPORTED;
    }

    public float PlayAudioVolume(String filename, int uid) {
        return 0f;
    }

    public float RecordAudioVolume(int uid) {
        return 0f;
    }

    public int RecordAndPlay() {
        return NOT_SUPPORTED;
    }

    public int StopRecordPlay() {
        return NOT_SUPPORTED;
    }

    public int IsAudioRecordAndPlaying() {
        return NOT_SUPPORTED;
    }

    public int PlayAudioFromFile(String filename, int audioloop) {
        return NOT_SUPPORTED;
    }

    public int UploadAudio(int index, String dm, int expireAt, String token, String filePath) {
        return NOT_SUPPORTED;
    }

    public int DownloadAudio(int index, int expireAt, String filePath) {
        return NOT_SUPPORTED;
    }

    public int AdjustAudioRecordVol(float vol) {
        return NOT_SUPPORTED;
    }

    public int AdjustAudioPlayVol(float vol) {
        return NOT_SUPPORTED;
    }

    public int ConvertDyaFormat(String inffile, int dyacnt, String outfile, int blocksize, int outnum) {
        return NOT_SUPPORTED;
    }
}
