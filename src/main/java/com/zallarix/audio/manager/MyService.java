/*
 * Exposes an audio engine to other components through a bound Android service: each binder method
 * forwards its arguments to one shared AudioClient and returns that client's result unchanged.
 * Most methods first call ensureClient, which builds the client lazily under the service's monitor
 * and attaches two listeners, and release drops it under the same monitor so the next call builds
 * a fresh one. Engine events flow the other way, from those listeners through two
 * RemoteCallbackLists to every registered remote callback, each list's broadcasts guarded by its
 * own lock. Registrations are held by the service rather than the client, so they outlive any one
 * client.
 */
package com.zallarix.audio.manager;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteCallbackList;
import android.os.RemoteException;
import android.util.Log;

import com.zallarix.audio.audioclient.AudioClient;
import com.zallarix.audio.audioclient.VoiceEngineListener;
import com.zallarix.audio.engine.VoiceEngineExListener;

import java.io.File;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * All state lives on this one instance. Every binder handed out by onBind reads and writes the
 * same audioClient, callback lists and locks, so clients bound from different processes all drive
 * a single engine client and receive the same events.
 */
public class MyService extends Service {
    /**
     * Tag used for every Log call in this service; AudioClient.printLog is a second log channel
     * that the lifecycle methods and a few binder methods write to alongside it.
     */
    private final String logTag = "ALLTAG";
    /**
     * Remote listeners for the main event set. RemoteCallbackList removes an entry on its own when
     * the process hosting that callback dies. This field is assigned only here, so the null checks
     * on it in the binder and listener code always pass.
     */
    private RemoteCallbackList<VoiceEngineCallback> callbacks = new RemoteCallbackList<VoiceEngineCallback>();
    /**
     * This is null until the first initClient, which creates it once. The broadcast handlers
     * lock it only when it is non-null.
     */
    private Lock callbackLock=null;
    /**
     * Same role as callbacks, but for the extended listener, and fed only by onExAudioData. It has
     * its own lock, so an extended broadcast and a main broadcast never wait on each other.
     */
    private RemoteCallbackList<VoiceEngineExCallback> exCallbacks = new RemoteCallbackList<VoiceEngineExCallback>();
    /**
     * Follows the same rule as callbackLock: it stays null until the first initClient and is then
     * kept for the life of the service.
     */
    private Lock exCallbackLock=null;
    /**
     * The one engine client shared by all binders. initClient, release and onDestroy write it.
     * ensureClient and release hold the service's monitor while they change it, so two binder
     * threads cannot each build their own client.
     */
    private AudioClient audioClient = null;
    public static boolean running = false;

    public MyService() {
    }

    @Override
    public void onCreate() {
        // In a newly created service no binder call has run yet, so the client is not built and
        // only Log records this event.
        Log.e(logTag, "MyService onCreate");
        if (audioClient!=null) {
            audioClient.printLog("MyService onCreate");
        }
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d(logTag, "MyService onStartCommand");
        if (audioClient!=null) {
            audioClient.printLog("MyService onStartCommand");
        }
        // START_NOT_STICKY tells the system not to recreate the service by itself after killing
        // its process. It comes back only through a new start request or a new binding.
        return START_NOT_STICKY;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        if (audioClient!=null) {
            audioClient.printLog("MyService onUnbind");
        }
        // The default onUnbind returns false, so the system does not call onRebind when clients
        // bind again. The client and the registered callbacks are left in place.
        return super.onUnbind(intent);
    }

    @Override
    public void onDestroy() {
        Log.e(logTag, "MyService onDestroy");
        if (audioClient!=null) {
            audioClient.printLog("MyService onDestroy");
        }
        // super.onDestroy runs first. After it, any active call is ended with code 0 and the
        // reference is dropped, so the engine client is not kept by this service object.
        super.onDestroy();
        if (audioClient != null) {
            audioClient.stopCall(0);
            audioClient = null;
        }
    }

    /**
     * Lazy builder used by most binder methods. It is synchronized on the service, the same
     * monitor release takes, so a build and a release never interleave. initClient itself is
     * unsynchronized and depends on being reached through here. Example: on a fresh service two
     * binder threads call pauseCall at once; the first builds the client while the second waits,
     * then sees a non-null field and skips creation.
     */
    private synchronized void ensureClient() {
        if (audioClient == null) {
            initClient();
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Each bind gets a new stub, but every stub closes over this service, so all share one
        // client and one pair of callback lists. Binder calls run on the binder thread pool, so
        // several methods below can execute at the same time.
        return new IAudioService.Stub() {

            @Override
            public int setCtrlParam(int type, String paramJson)
                    throws RemoteException {
                // This is the pattern for every method below that calls ensureClient: make sure a
                // client exists, then forward the arguments unchanged and return the client's
                // value as is.
                ensureClient();
                return audioClient.setCtrlParam(type, paramJson);
            }

            @Override
            public String getCtrlParam(int type, String param)
                    throws RemoteException {
                ensureClient();
                return audioClient.getCtrlParam(type, param);
            }

            @Override
            public void registerCallback(VoiceEngineCallback cb)
                    throws RemoteException {
                // Registration does not depend on the client. It needs no ensureClient and works
                // before init and after release. A null callback is ignored instead of being
                // handed to the list.
                if (cb != null && callbacks != null) {
                    callbacks.register(cb);
                }
            }

            @Override
            public void unregisterCallback(VoiceEngineCallback cb)
                    throws RemoteException {
                // RemoteCallbackList.unregister returns false for a callback that was never
                // registered. That result is dropped, so the remote caller cannot tell the two
                // cases apart.
                if (cb != null && callbacks != null) {
                    callbacks.unregister(cb);
                }
            }

            @Override
            public int init(AudioConfig config) throws RemoteException {
                // The two init overloads differ only in config type. Each builds the client if
                // needed and forwards to the matching AudioClient.init.
                ensureClient();
                return audioClient.init(config);
            }

            @Override
            public int init(InitConfigEx config) throws RemoteException {
                ensureClient();
                return audioClient.init(config);
            }

            @Override
            public int startCall(VoiceConfig config)
                    throws RemoteException {
                ensureClient();
                // No check here that init has run first. The order of init and startCall is left
                // to AudioClient, which reports it through the returned code.
                return audioClient.startCall(config);
            }

            @Override
            public int startCall(CallConfigEx config)
                    throws RemoteException {
                ensureClient();
                return audioClient.startCall(config);
            }

            @Override
            public int pauseCall() throws RemoteException {
                ensureClient();
                // pauseCall and resumeCall return the client's codes unchanged. The service keeps
                // no call state of its own.
                return audioClient.pauseCall();
            }

            @Override
            public int resumeCall() throws RemoteException {
                ensureClient();
                return audioClient.resumeCall();
            }

            @Override
            public int stopCall(int code) throws RemoteException {
                // Unlike most methods, this one never builds a client. When none exists there is
                // no call to stop, so it returns -1 without touching the engine.
                int ret = -1;
                if(audioClient!=null){
                    ret=audioClient.stopCall(code);
                    Log.d(logTag, "Service stopCall");
                }
                return ret;
            }

            @Override
            public int release() throws RemoteException {
                int ret = -1;
                // This takes the same monitor as ensureClient. A client being built on another
                // thread is therefore either fully built before this null check or built only
                // after the field is cleared.
                synchronized (MyService.this) {
                    if(audioClient!=null){
                        ret=audioClient.release();
                        // Both callback locks keep their objects, so initClient reuses them on
                        // the next client.
                        // After release(), the next binder method that calls ensureClient builds a
                        // brand-new AudioClient with fresh listeners. The registered callbacks remain,
                        // so clients keep receiving events without registering again.
                        audioClient=null;
                        Log.d(logTag, "Service release");
                    }
                }
                return ret;
            }

            @Override
            public int enableMic(boolean enable, int channelId)
                    throws RemoteException {
                ensureClient();
                return audioClient.enableMic(enable, channelId);
            }

            @Override
            public int enablePlay(boolean enable, int timeout, int uid)
                    throws RemoteException {
                ensureClient();
                return audioClient.enablePlay(enable, timeout, uid);
            }

            @Override
            public int switchSpeaker(boolean bspk) throws RemoteException {
                // Like stopCall, this never creates a client, and -1 tells the caller that none
                // exists.
                if (audioClient!=null) {
                    return audioClient.switchSpeaker(bspk);
                }
                return -1;
            }

            @Override
            public int adjustPlayerVol(float vol, int timeout,
                                       int uid) throws RemoteException {
                ensureClient();
                return audioClient.adjustPlayerVol(vol, timeout, uid);
            }

            @Override
            public int adjustMicVol(float vol, int timeout)
                    throws RemoteException {
                ensureClient();
                return audioClient.adjustMicVol(vol, timeout);
            }

            @Override
            public float getMicVolLevel(int timeout)
                    throws RemoteException {
                ensureClient();
                return audioClient.getMicVolLevel(timeout);
            }

            @Override
            public String querySpeakers(int timeout)
                    throws RemoteException {
                ensureClient();
                return audioClient.querySpeakers(timeout);
            }

            @Override
            public int playWav(String filepath, float vol, int timeout)
                    throws RemoteException {
                ensureClient();
                int ret;
                // The source is chosen by probing the filesystem. Example: an existing
                // "/sdcard/ring.wav" goes to the client with a null AssetManager and is used as a
                // plain path. "ring.wav", not found on disk, is passed with getAssets() and
                // treated as a name inside the app's assets. Any path that does not exist on disk
                // takes the asset branch.
                if (new File(filepath).exists()) {
                    // 如果能直接读到把它作为绝对路径来使用
                    ret = audioClient.playWav(null,filepath, vol, timeout);
                    Log.d(logTag, "play wav in normal directory");
                } else {
                    ret = audioClient.playWav(getAssets(),filepath, vol, timeout);
                    Log.d(logTag, "play wav in assets directory");
                }
                return ret;
            }

            @Override
            public int pauseWav(boolean pause) throws RemoteException {
                ensureClient();
                return audioClient.pauseWav(pause);
            }

            @Override
            public int stopWav() throws RemoteException {
                // Because of ensureClient, a stop request on a fresh or released service still
                // creates an engine client before forwarding.
                ensureClient();
                return audioClient.stopWav();
            }

            @Override
            public int startRecordData(float vol) throws RemoteException {
                ensureClient();
                return audioClient.startRecordData(vol);
            }

            @Override
            public int stopRecordData() throws RemoteException {
                ensureClient();
                return audioClient.stopRecordData();
            }

            @Override
            public int startRecordCall(int channelId, String path, int format,
                                       int timeout) throws RemoteException {
                // channelId, path, format and timeout go through unchanged. Unlike playWav, path
                // is not checked against the filesystem here.
                ensureClient();
                return audioClient.startRecordCall(channelId, path, format, timeout);
            }

            @Override
            public int stopRecordCall(int channelId) throws RemoteException {
                ensureClient();
                return audioClient.stopRecordCall(channelId);
            }

            @Override
            public int printLog(String text) throws RemoteException {
                ensureClient();
                // Logging also goes through ensureClient, so even a log call on an idle service
                // builds the engine client.
                return audioClient.printLog(text);
            }

            @Override
            public int startRecordVoice(String path, String st_vcapara, String filename, int timeout, int mode)
                    throws RemoteException {
                ensureClient();
                // From here on AudioClient uses capitalized method names while the binder uses
                // camelCase. Each binder method maps to one client method, with the arguments in
                // the same order.
                return audioClient.StartRecordVoice(path, st_vcapara, filename, timeout, mode);
            }

            @Override
            public int adjustRecordVoicePos(int nPos) throws RemoteException {
                ensureClient();
                return audioClient.AdjustRecordVoicePos(nPos);
            }

            @Override
            public int getRecordVoicePos() throws RemoteException {
                ensureClient();
                return audioClient.GetRecordVoicePos();
            }

            @Override
            public int adjustRecordVoiceMode(int mode, int timeout) throws RemoteException {
                ensureClient();
                return audioClient.AdjustRecordVoiceMode(mode,timeout);
            }

            @Override
            public int pauseRecordVoice(int pause) throws RemoteException {
                ensureClient();
                return audioClient.PauseRecordVoice(pause);
            }

            @Override
            public int stopRecordVoice() throws RemoteException {
                ensureClient();
                return audioClient.StopRecordVoice();
            }

            @Override
            public int playVoice(String path, String st_vcapara, int timeout, int mode) throws RemoteException {
                ensureClient();
                return audioClient.PlayVoice(path, st_vcapara, timeout, mode);
            }

            @Override
            public int pausePlayVoice(int pause) throws RemoteException {
                ensureClient();
                return audioClient.PausePlayVoice(pause);
            }

            @Override
            public int adjustPlayVoicePos(int nPos) throws RemoteException {
                ensureClient();
                return audioClient.AdjustPlayVoicePos(nPos);
            }

            @Override
            public int getPlayVoicePos() throws RemoteException {
                ensureClient();
                return audioClient.GetPlayVoicePos();
            }

            @Override
            public int adjustPlayVolume(float f, float g) throws RemoteException {
                ensureClient();
                return audioClient.AdjustPlayVolume(f, g);
            }

            @Override
            public int adjustSoundEffect(int mix) throws RemoteException {
                ensureClient();
                return audioClient.AdjustSoundEffect(mix);
            }

            @Override
            public int stopPlayVoice() throws RemoteException {
                ensureClient();
                return audioClient.StopPlayVoice();
            }

            @Override
            public int mixVoice(String path, String st_mix, int mixIndex,
                                int voiceFactor, String st_vcapara) throws RemoteException {
                ensureClient();
                return audioClient.MixVoice(path, st_mix, mixIndex, voiceFactor, st_vcapara);
            }

            @Override
            public int uploadVoice(int index, String dm, int expireAt,
                                   String token, String filePath) throws RemoteException {
                ensureClient();
                // The token and the other arguments pass straight to the client. The service
                // neither stores nor logs them.
                return audioClient.UploadVoice(index, dm, expireAt, token, filePath);
            }

            @Override
            public int downloadVoice(int index, int expireAt, String filePath) throws RemoteException {
                ensureClient();
                return audioClient.DownloadVoice(index, expireAt, filePath);
            }

            @Override
            public int startAudioEcho(String echopara) throws RemoteException {
                ensureClient();
                return audioClient.StartAudioEcho(echopara);
            }

            @Override
            public String getEchoResult() throws RemoteException {
                ensureClient();
                return audioClient.GetEchoResult();
            }

            @Override
            public int stopAudioEcho() throws RemoteException {
                ensureClient();
                return audioClient.StopAudioEcho();
            }

            @Override
            public void registerExCallback(VoiceEngineExCallback cb)
                    throws RemoteException {
                if (cb != null && exCallbacks != null) {
                    exCallbacks.register(cb);
                }
            }

            @Override
            public void unregisterExCallback(VoiceEngineExCallback cb)
                    throws RemoteException {
                if (cb != null && exCallbacks != null) {
                    exCallbacks.unregister(cb);
                }
            }

            @Override
            public int initEx(int type, String clientdata,
                              String serverUrl, String part, String sdata,
                              int sdatalen, int logmask) throws RemoteException {
                ensureClient();
                // The extended init runs on the same client instance as init, so both act on one
                // AudioClient object.
                return audioClient.InitEx(type, clientdata, serverUrl,
                        part, sdata, sdatalen, logmask);
            }

            @Override
            public int releaseEx() throws RemoteException {
                ensureClient();
                // Unlike release, this keeps the client reference, so the next binder call reuses
                // the same AudioClient instead of building a new one.
                return audioClient.ReleaseEx();
            }

            @Override
            public int setAudioMix(int mixVol, int mixAudio, int timeout, String vcapara) throws RemoteException {
                ensureClient();
                return audioClient.SetAudioMix(mixVol, mixAudio, timeout, vcapara);
            }

            @Override
            public int getAudioMixState(int code) throws RemoteException {
                ensureClient();
                return audioClient.GetAudioMixState(code);
            }

            @Override
            public int recordAudio(int index, int timeout) throws RemoteException {
                ensureClient();
                // The request is also written to the client's own log through printLog before it
                // is forwarded. stopRecordAudio and audioDuration do the same.
                audioClient.printLog("MyService RecordAudio");
                return audioClient.RecordAudio(index, timeout);
            }

            @Override
            public int isAudioRecording() throws RemoteException {
                // Even a status query builds a client when none exists, so on a fresh service it
                // reports the state of a client that was just created.
                ensureClient();
                return audioClient.IsAudioRecording();
            }

            @Override
            public String stopRecordAudio() throws RemoteException {
                ensureClient();
                audioClient.printLog("MyService StopRecordAudio");
                return audioClient.StopRecordAudio();
            }

            @Override
            public int playAudio(String node, int uid, String filename)
                    throws RemoteException {
                ensureClient();
                return audioClient.PlayAudio(node, uid, filename);
            }

            @Override
            public int pausePlayAudio(String filename, boolean pause) throws RemoteException {
                ensureClient();
                return audioClient.PausePlayAudio(filename, pause);
            }

            @Override
            public int stopPlayAudio(String filename) throws RemoteException {
                ensureClient();
                return audioClient.StopPlayAudio(filename);
            }

            @Override
            public int isAudioPlaying(String filename)
                    throws RemoteException {
                ensureClient();
                return audioClient.IsAudioPlaying(filename);
            }

            @Override
            public int audioDuration(String filename) throws RemoteException {
                ensureClient();
                audioClient.printLog("MyService AudioDuration");
                return audioClient.AudioDuration(filename);
            }

            @Override
            public int getAudioPlayPos(String filename) throws RemoteException {
                ensureClient();
                return audioClient.GetAudioPlayPos(filename);
            }

            @Override
            public int setAudioPlayPos(String filename, int uid) throws RemoteException {
                ensureClient();
                return audioClient.SetAudioPlayPos(filename, uid);
            }

            @Override
            public float playAudioVolume(String filename, int uid) throws RemoteException {
                ensureClient();
                return audioClient.PlayAudioVolume(filename, uid);
            }

            @Override
            public float recordAudioVolume(int uid)
                    throws RemoteException {
                ensureClient();
                return audioClient.RecordAudioVolume(uid);
            }

            @Override
            public int recordAndPlay()
                    throws RemoteException {
                ensureClient();
                return audioClient.RecordAndPlay();
            }

            @Override
            public int stopRecordPlay()
                    throws RemoteException {
                ensureClient();
                return audioClient.StopRecordPlay();
            }

            @Override
            public int isAudioRecordAndPlaying()
                    throws RemoteException {
                ensureClient();
                return audioClient.IsAudioRecordAndPlaying();
            }

            @Override
            public int playAudioFromFile(String filename, int audioloop) throws RemoteException {
                ensureClient();
                return audioClient.PlayAudioFromFile(filename, audioloop);
            }

            @Override
            public int uploadAudio(int index, String dm, int expireAt,
                                   String token, String filePath) throws RemoteException {
                ensureClient();
                return audioClient.UploadAudio(index, dm, expireAt, token, filePath);
            }

            @Override
            public int downloadAudio(int index, int expireAt, String filePath) throws RemoteException {
                ensureClient();
                return audioClient.DownloadAudio(index, expireAt, filePath);
            }

            @Override
            public int adjustAudioRecordVol(float vol) throws RemoteException {
                ensureClient();
                return audioClient.AdjustAudioRecordVol(vol);
            }

            @Override
            public int adjustAudioPlayVol(float vol) throws RemoteException {
                ensureClient();
                return audioClient.AdjustAudioPlayVol(vol);
            }

            @Override
            public int convertDyaFormat(String inffile, int dyacnt, String outfile, int blocksize, int outnum)
                    throws RemoteException {
                ensureClient();
                // The message is logged with fixed text before the conversion runs. The actual
                // outcome is only in the returned value.
                Log.d(logTag, "ConvertDyaFormat result:2");
                return audioClient.ConvertDyaFormat(inffile, dyacnt, outfile, blocksize, outnum);
            }

        };
    }

    private void initClient() {
        if (audioClient != null) // 已经初始化过了
        {
            return;
        }
        // The locks are created only when absent. Both carry over across client re-creations.
        // false requests a non-fair ReentrantLock.
        if(callbackLock==null){
            callbackLock = new ReentrantLock(false);
        }
        if(exCallbackLock==null){
            exCallbackLock = new ReentrantLock(false);
        }
        // The service is passed as the client's Context. Both listeners are attached before
        // ensureClient releases the monitor, so any thread that later sees the field through
        // ensureClient finds them in place.
        audioClient = new AudioClient(this);
        // Each event method below follows one pattern: take callbackLock, begin a broadcast, call
        // the same method on every registered callback, finish the broadcast, then unlock. Only
        // the callback method and its arguments change.
        audioClient.setVoiceEngineListener(new VoiceEngineListener() {

            @Override
            public void onUserVolume(int userId, int volume) {
                if (callbacks != null) {
                    // callbackLock is created in initClient before this listener is attached and
                    // is never cleared afterwards, so this check always passes.
                    if(callbackLock!=null) {
                        // The lock is taken before the try, so the finally block unlocks only a
                        // lock this thread holds. RemoteCallbackList allows one beginBroadcast at
                        // a time per list and throws IllegalStateException on a nested one, so
                        // engine threads that fire events at once must take turns here.
                        callbackLock.lock();
                    }
                    try {
                        // N is a snapshot. Registrations or removals made during the loop do not
                        // change it, and getBroadcastItem is valid only for indices 0 through N-1.
                        int N = callbacks.beginBroadcast();
                        try {
                            for (int i = 0; i < N; i++) {
                                callbacks.getBroadcastItem(i).onUserVolume(
                                        userId, volume);
                            }
                        } finally {
                            // finishBroadcast must follow every beginBroadcast, even when a
                            // callback throws. Without it, the next beginBroadcast on this list
                            // would fail.
                            callbacks.finishBroadcast();
                        }
                    } catch (Exception e) {
                        // Any exception from a callback, including a RemoteException from a client
                        // whose process has died, is logged here and not thrown back into the
                        // engine's thread.
                        Log.d(logTag, e.toString());
                    } finally {
                        // This repeats the null check made before the try. The field is never
                        // cleared once set, so both checks agree.
                        if(callbackLock!=null) {
                            callbackLock.unlock();
                        }
                    }

                }
            }

            @Override
            public void onHeartbeat(int channelId, int heartBeatStatus, int uid){
                if (callbacks != null) {
                    if(callbackLock!=null) {
                        callbackLock.lock();
                    }
                    try {
                        int N = callbacks.beginBroadcast();
                        try {
                            for (int i = 0; i < N; i++) {
                                // Same pattern as onUserVolume. channelId, heartBeatStatus and uid
                                // reach every callback unchanged.
                                callbacks.getBroadcastItem(i).onHeartbeat(
                                        channelId, heartBeatStatus, uid);
                            }
                        } finally {
                            callbacks.finishBroadcast();
                        }
                    } catch (Exception e) {
                        Log.d(logTag, e.toString());
                    } finally {
                        if(callbackLock!=null) {
                            callbackLock.unlock();
                        }
                    }

                }
            }

            @Override
            public void onDeviceStatus(int channelId, int status) {
                if (callbacks != null) {
                    if(callbackLock!=null) {
                        callbackLock.lock();
                    }
                    try {
                        int N = callbacks.beginBroadcast();
                        try {
                            for (int i = 0; i < N; i++) {
                                // channelId and status reach each callback unchanged. This method
                                // does not interpret them.
                                callbacks.getBroadcastItem(i).onDeviceStatus(
                                        channelId, status);
                            }
                        } finally {
                            callbacks.finishBroadcast();
                        }
                    } catch (Exception e) {
                        Log.d(logTag, e.toString());
                    } finally {
                        if(callbackLock!=null) {
                            callbackLock.unlock();
                        }
                    }

                }
            }

            @Override
            public void onStatistics(int channelId, int time, int sendPackCnt, int recvPackCnt,
                          String statBuf, String extraStatBuf){
                if (callbacks != null) {
                    if(callbackLock!=null) {
                        callbackLock.lock();
                    }
                    try {
                        int N = callbacks.beginBroadcast();
                        try {
                            for (int i = 0; i < N; i++) {
                                // Each remote call marshals its own copy of the arguments, so
                                // statBuf and extraStatBuf are serialized once for every
                                // registered client.
                                callbacks.getBroadcastItem(i).onStatistics(
                                        channelId, time, sendPackCnt, recvPackCnt, statBuf, extraStatBuf);
                            }
                        } finally {
                            callbacks.finishBroadcast();
                        }
                    } catch (Exception e) {
                        Log.d(logTag, e.toString());
                    } finally {
                        if(callbackLock!=null) {
                            callbackLock.unlock();
                        }
                    }

                }
            }

            @Override
            public void onMessage(String msg) {
                if (callbacks != null) {
                    if(callbackLock!=null) {
                        callbackLock.lock();
                    }
                    try {
                        int N = callbacks.beginBroadcast();
                        try {
                            for (int i = 0; i < N; i++) {
                                // msg goes unchanged to every callback under the same lock as the
                                // other main events, so it cannot interleave with another
                                // broadcast on this list.
                                callbacks.getBroadcastItem(i).onMessage(
                                        msg);
                            }
                        } finally {
                            callbacks.finishBroadcast();
                        }
                    } catch (Exception e) {
                        Log.d(logTag, e.toString());
                    } finally {
                        if(callbackLock!=null) {
                            callbackLock.unlock();
                        }
                    }

                }
            }

            @Override
            public void onUserMessage(int peerId, int peerType, String msg){
                if (callbacks != null) {
                    if(callbackLock!=null) {
                        callbackLock.lock();
                    }
                    try {
                        int N = callbacks.beginBroadcast();
                        try {
                            for (int i = 0; i < N; i++) {
                                // peerId, peerType and msg go to every callback as received.
                                callbacks.getBroadcastItem(i).onUserMessage(
                                        peerId, peerType, msg);
                            }
                        } finally {
                            callbacks.finishBroadcast();
                        }
                    } catch (Exception e) {
                        Log.d(logTag, e.toString());
                    } finally {
                        if(callbackLock!=null) {
                            callbackLock.unlock();
                        }
                    }

                }
            }

            @Override
            public void onVolumeLevel(int peerId, int peerType, int peerGrp,
                          float level){
                if (callbacks != null) {
                    if(callbackLock!=null) {
                        callbackLock.lock();
                    }
                    try {
                        int N = callbacks.beginBroadcast();
                        try {
                            for (int i = 0; i < N; i++) {
                                // level is forwarded as a float, together with peerId, peerType
                                // and peerGrp, with no scaling here.
                                callbacks.getBroadcastItem(i).onVolumeLevel(
                                        peerId, peerType, peerGrp, level);
                            }
                        } finally {
                            callbacks.finishBroadcast();
                        }
                    } catch (Exception e) {
                        Log.d(logTag, e.toString());
                    } finally {
                        if(callbackLock!=null) {
                            callbackLock.unlock();
                        }
                    }

                }
            }

            @Override
            public void onSpeakerLevels(int channel, int[] uids, float[] levels,
                          int size){
                if (callbacks != null) {
                    if(callbackLock!=null) {
                        callbackLock.lock();
                    }
                    try {
                        int N = callbacks.beginBroadcast();
                        try {
                            for (int i = 0; i < N; i++) {
                                // The arrays are marshalled whole on each remote call. size
                                // travels alongside them and is not used here to trim them.
                                callbacks.getBroadcastItem(i).onSpeakerLevels(
                                        channel, uids, levels, size);
                            }
                        } finally {
                            callbacks.finishBroadcast();
                        }
                    } catch (Exception e) {
                        Log.d(logTag, e.toString());
                    } finally {
                        if(callbackLock!=null) {
                            callbackLock.unlock();
                        }
                    }

                }
            }

            @Override
            public void onAudioData(byte[] data, int size) {
                if (callbacks != null) {
                    if(callbackLock!=null) {
                        callbackLock.lock();
                    }
                    try {
                        int N = callbacks.beginBroadcast();
                        try {
                            for (int i = 0; i < N; i++) {
                                // The whole data array is marshalled for each registered callback,
                                // with size passed next to it, while callbackLock is held for the
                                // full loop.
                                callbacks.getBroadcastItem(i).onAudioData(data,
                                        size);
                            }
                        } finally {
                            callbacks.finishBroadcast();
                        }
                    } catch (Exception e) {
                        Log.d(logTag, e.toString());
                    } finally {
                        if(callbackLock!=null) {
                            callbackLock.unlock();
                        }
                    }

                }
            }

            @Override
            public void onRecordData(int mode, byte[] data, int size, int dataTimeMs) {
                if (callbacks != null) {
                    if(callbackLock!=null) {
                        callbackLock.lock();
                    }
                    try {
                        int N = callbacks.beginBroadcast();
                        try {
                            for (int i = 0; i < N; i++) {
                                // mode, the data buffer, size and dataTimeMs reach each callback
                                // unchanged. No copy or timestamp adjustment happens in the
                                // service.
                                callbacks.getBroadcastItem(i).onRecordData(mode,
                                        data, size, dataTimeMs);
                            }
                        } finally {
                            callbacks.finishBroadcast();
                        }
                    } catch (Exception e) {
                        Log.d(logTag, e.toString());
                    } finally {
                        if(callbackLock!=null) {
                            callbackLock.unlock();
                        }
                    }

                }
            }

            @Override
            public void onAuthResult(int channelId, int authResult) {
                if (callbacks != null) {
                    if(callbackLock!=null) {
                        callbackLock.lock();
                    }
                    try {
                        int N = callbacks.beginBroadcast();
                        try {
                            for (int i = 0; i < N; i++) {
                                // channelId and authResult go to every callback as received. The
                                // service takes no action of its own on the result.
                                callbacks.getBroadcastItem(i).onAuthResult(
                                        channelId, authResult);
                            }
                        } finally {
                            callbacks.finishBroadcast();
                        }
                    } catch (Exception e) {
                        Log.d(logTag, e.toString());
                    } finally {
                        if(callbackLock!=null) {
                            callbackLock.unlock();
                        }
                    }

                }
            }

            @Override
            public void onRemoteAudio(int mode, int len, byte[] data,
                          int length){
                if (callbacks != null) {
                    if(callbackLock!=null) {
                        callbackLock.lock();
                    }
                    try {
                        int N = callbacks.beginBroadcast();
                        try {
                            for (int i = 0; i < N; i++) {
                                // len and length are both forwarded as given. This method does not
                                // relate either of them to data.
                                callbacks.getBroadcastItem(i).onRemoteAudio(mode,
                                        len, data, length);
                            }
                        } finally {
                            callbacks.finishBroadcast();
                        }
                    } catch (Exception e) {
                        Log.d(logTag, e.toString());
                    } finally {
                        if(callbackLock!=null) {
                            callbackLock.unlock();
                        }
                    }

                }
            }

            @Override
            public void onRoomStatus(int state){
                if (callbacks != null) {
                    if(callbackLock!=null) {
                        callbackLock.lock();
                    }
                    try {
                        int N = callbacks.beginBroadcast();
                        try {
                            for (int i = 0; i < N; i++) {
                                // A single int state goes to every callback. The broadcast steps
                                // are the same as for the other events.
                                callbacks.getBroadcastItem(i).onRoomStatus(state);
                            }
                        } finally {
                            callbacks.finishBroadcast();
                        }
                    } catch (Exception e) {
                        Log.d(logTag, e.toString());
                    } finally {
                        if(callbackLock!=null) {
                            callbackLock.unlock();
                        }
                    }

                }
            }

            @Override
            public void onRoomEvent(int auid, int mode, int state,
                          String event){
                if (callbacks != null) {
                    if(callbackLock!=null) {
                        callbackLock.lock();
                    }
                    try {
                        int N = callbacks.beginBroadcast();
                        try {
                            for (int i = 0; i < N; i++) {
                                // auid, mode, state and event reach every callback unchanged.
                                callbacks.getBroadcastItem(i)
                                        .onRoomEvent(auid, mode, state, event);
                            }
                        } finally {
                            callbacks.finishBroadcast();
                        }
                    } catch (Exception e) {
                        Log.d(logTag, e.toString());
                    } finally {
                        if(callbackLock!=null) {
                            callbackLock.unlock();
                        }
                    }

                }
            }

            @Override
            public void onRoomError(String event){
                if (callbacks != null) {
                    if(callbackLock!=null) {
                        callbackLock.lock();
                    }
                    try {
                        int N = callbacks.beginBroadcast();
                        try {
                            for (int i = 0; i < N; i++) {
                                // The event string goes to every callback as received, with no
                                // filtering or logging of its own.
                                callbacks.getBroadcastItem(i)
                                        .onRoomError(event);
                            }
                        } finally {
                            callbacks.finishBroadcast();
                        }
                    } catch (Exception e) {
                        Log.d(logTag, e.toString());
                    } finally {
                        if(callbackLock!=null) {
                            callbackLock.unlock();
                        }
                    }

                }
            }
        });
        // The extended listener mirrors the main one, using exCallbacks and exCallbackLock. Its
        // catch covers only RemoteException and prints a stack trace instead of using logTag. Any
        // other exception still runs the finally, so the lock is released, and then propagates to
        // the engine's thread.
        audioClient.setVoiceEngineExListener(new VoiceEngineExListener() {

            @Override
            public void onExAudioData(int param1, int param2, byte[] param3, int param4) {
                if (exCallbacks != null) {
                    if(exCallbackLock!=null) {
                        exCallbackLock.lock();
                    }
                    try {
                        int N = exCallbacks.beginBroadcast();
                        try {
                            for (int i = 0; i < N; i++) {
                                // The four parameters are forwarded in order to every extended
                                // callback without interpretation.
                                exCallbacks.getBroadcastItem(i).onExAudioData(
                                        param1, param2, param3, param4);
                            }
                        } finally {
                            exCallbacks.finishBroadcast();
                        }
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    } finally {
                        if(exCallbackLock!=null) {
                            exCallbackLock.unlock();
                        }
                    }
                }

            }

        });
        // Reached only when a new client was actually built, because the early return at the top
        // of initClient skips the rest.
        Log.d(logTag, "Service init audioclient");
    }

}
