/*
 * Drives one real-time voice call through a voice engine client and receives that engine's
 * callbacks. The constructor initialises the client and initialises it again, with the service
 * context, each time its connection drops. startEngine configures the engine once, and startCall
 * submits call parameters or resubmits them. Auth results and heartbeat timeouts are posted from a
 * short-lived thread to StateHandler. StateHandler either starts log reporting or ends the call
 * through the service's voice manager. The flags below carry call state between these methods
 * until resetState clears them.
 */
package com.selnotec.main.realTimeVoice;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.zallarix.audio.manager.AudioConfig;
import com.zallarix.audio.manager.AudioEngineClient;
import com.zallarix.audio.manager.VoiceConfig;
import com.zallarix.audio.manager.VoiceEngine;
import com.zallarix.audio.manager.VoiceTypesDef;
import com.yun.qiao.iminc.R;
import com.selnotec.main.core.CoService;
import com.selnotec.main.core.MainApp;
import com.selnotec.main.misc.AppLogger;
import com.selnotec.main.misc.HashList;
import com.selnotec.main.misc.UploadLogHelper;
import com.selnotec.main.net.NetWorkStateMgr;
import com.selnotec.main.net.UdpNetwork;
import com.selnotec.main.processPM.RealTimeVoicePM;
import com.selnotec.main.processPM.SpeakingPM;
import com.selnotec.main.protocol.RealTimeVoiceProtocol;
import com.selnotec.main.protocol.RealTimeVoiceProtocol2;
import com.selnotec.main.protocol.videocall.ErrorReporter;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 实时语音引擎
 */
public class RealTimeAudioEngine implements AudioEngineClient.EngineCallback {

    private boolean muted = false; // 是否麦克风静音
    private boolean handled = false; // 鉴权结果是否已处理
    private boolean speakerOn = false; // 是否外放模式 true为外放,false为听筒
    private boolean callStarted = false; // 实时语音是否发起
    private boolean deviceAlerted = false; // 设备异常时只发出一次警报
    private boolean engineStarted = false; // 引擎是否已配置
    /**
     * Last known speaking state per uid. It is created on the first onSpeakerLevels call and
     * dropped by resetState, so a new call starts with no history.
     */
    private HashList<Integer, Boolean> speakingMap = null; //user说话状态
    /**
     * Handler() binds to the looper of the thread that constructs this engine, so auth and
     * heartbeat outcomes run there, not on the engine's callback thread.
     */
    private StateHandler handler = new StateHandler(this);
    /**
     * Gets the call's server and session parameters in startCall and packet statistics in
     * onStatistics, and keeps the flag read by uploadLogIfNeeded.
     */
    private UdpNetwork netMonitor = new UdpNetwork(CoService.getInstance());
    /**
     * Started in startLogReport after a successful auth; its displayed time backs getTimerStatus.
     */
    private RealTimeVoiceTimer timer = new RealTimeVoiceTimer(CoService.getInstance());
    private VoiceEngine audioClient;

    public RealTimeAudioEngine() {
        audioClient = AudioEngineClient.getInstance();
        audioClient.setConnectionListener(new AudioEngineClient.ConnectionListener() {
            @Override
            public void onConnected() {
                AppLogger.logInfo("mirror_zh", "RealTimeAudioEngine:OnAudioServiceConnected:22:");
            }

            @Override
            public void onDisconnected() {
                AppLogger.logInfo("mirror_zh", "RealTimeAudioEngine:OnAudioServiceDisconnected:28:");
                // Uses the service context here, while the first init below uses the application
                // context.
                audioClient.init(CoService.getInstance());
            }
        });
        audioClient.init(MainApp.getInstance().getApplicationContext());
    }

    /**
     * 扬声器开关
     */
    public void setSpeakerOn(boolean on) {
        AppLogger.logTrace("realTimeVoice ", "RealTimeAudioEngine audioClient switchSpeaker : " + on);
        // Once the engine is configured, routing goes through an engine parameter; before that,
        // the system sound manager switches speakerphone.
        if (engineStarted) {
            audioClient.setParameter(VoiceTypesDef.KEY_AUDIO_DEVICE, on ? "扬声器" : "听筒");
        } else {
            CoService.getInstance().getSoundManager().setSpeakerphone(on);
        }
        // Stored in every case so startCall can apply the same choice again after each submission.
        this.speakerOn = on;
    }

    /**
     * 设置麦克风状态
     */
    public void setMuted(boolean mute, int mode) {
        AppLogger.logDebug("realTimeVoice ", "audioClient switchMute : " + mute);
        // The second argument is passed straight through; startCall passes the channel id there.
        audioClient.enableMic(!mute, mode);
        this.muted = mute;
    }

    public boolean isMuted() {
        return muted;
    }

    public boolean isSpeakerOn() {
        return speakerOn;
    }

    public String getTimerStatus() {
        return timer.getDisplayedTime();
    }

    public void stopTimer() {
        timer.stopAndJoin();
        // Clears the displayed time after the timer thread has stopped, so getTimerStatus no
        // longer returns the last value.
        timer.clearDisplayedTime();
    }

    public void startEngine(int codecType) {
        // Builds and submits the config only while engineStarted is false; only resetState sets it
        // back to false.
        if (!engineStarted) {
            AudioConfig config = new AudioConfig();
            config.setUserId(CoService.getInstance().getSessionState().msgKey);
            config.setAppId("selnotec");
            config.setMode(0);
            config.setChannel(1);
            config.setCodec(codecType);
            config.setTimeout(20000);
            config.setServerIp("");
            config.setLogPath(CoService.getInstance().getSettingsStore().getDirPath("RTV_ENGINE_FTP_LOG"));
            config.setInterval(10000);
            // Registers this object as the engine callback, which is why the on* methods below
            // receive its events.
            audioClient.initEngine(this, config);
            engineStarted = true;
        }
    }

    /**
     * 提交通话参数: 首次发起通话, 或暂停后恢复通话.
     */
    public void startCall(VoiceConfig config) {
        // A null config returns before any state changes, so callStarted stays as it was.
        if (config == null) return;
        RealTimeVoiceMgr realTimeVoiceMgr = CoService.getInstance().getRealTimeVoiceMgr();
        // The first call only submits the config. Later calls resume a call: stopCall() runs
        // first, unless the call is muted, and then the config is submitted again.
        if (!callStarted) {
            int result = audioClient.startCall(config);
            AppLogger.logInfo("mirror_zh", "RealTimeAudioEngine:startOrReCall:156: StartCall res=" + result);
            callStarted = true;
        } else {
            if (!realTimeVoiceMgr.isCallingMute()) {
                int res = audioClient.stopCall(config.getChannelId());
                AppLogger.logInfo("mirror_zh", "RealTimeAudioEngine:startOrReCall:160: PauseCall res=" + res);
            }

            int res = audioClient.startCall(config);
            AppLogger.logInfo("mirror_zh", "RealTimeAudioEngine:startOrReCall:163: ResumeCall res=" + res);

        }
        // Runs after both the first-start and resume branches, so the monitor always holds the
        // latest session parameters.
        netMonitor.setParams(config.getServerIp(), config.getPort(),
                config.getAppId(), config.getToken(), config.getNetworkType(),
                config.getChannelId(), config.getSessionExtra(), config.getSessionSeq());
        // Mute and speaker state are re-applied after every startCall(), so a choice made before
        // the call or during a pause still takes effect.
        audioClient.enableMic(!muted, config.getChannelId());
        setSpeakerOn(speakerOn);
    }

    /**
     * 停止通话
     */
    public void stopCall(int endType) {
        // stopCall() runs only when a call was started, but destroyEngine() always runs, even if no
        // call began.
        if (callStarted) {
            int res = audioClient.stopCall(endType);
            AppLogger.logInfo("realTimeVoice ", "RealTimeVoiceMgr(resetRtvClient) StopCall: res=" + res);
        }
        int res = audioClient.destroyEngine();
        AppLogger.logInfo("mirror_zh", "RealTimeAudioEngine:stopCall:127:Release=" + res);
    }

    /**
     * 按本地通话状态决定是否上传日志
     */
    public void uploadLogIfNeeded(int callStateLocal) {
        // Uploads only when the monitor's flag is set and the local state is at most 4; for
        // example, state 5 uploads nothing. The flag is cleared in every case, so the next call
        // starts unset.
        if (netMonitor.isLogUploaded() && callStateLocal <= 4) {
            UploadLogHelper.uploadRtvLog();
        }
        netMonitor.setLogUploaded(false);
    }

    public int stopRecordCall(int channelId) {
        return audioClient.stopRecordCall(channelId);
    }

    /**
     * 启动录音
     */
    public void startRecordCall(String url, int channelId) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        int res = audioClient.startRecordCall(channelId, url, VoiceTypesDef.RECORD_FORMAT, 5);
        AppLogger.logDebug("RealTimeAudioEngine", "startRecordCall: result " + res);
    }

    /**
     * Leaves the timer and the network monitor as they are, but clearing engineStarted makes the
     * next startEngine build a new config.
     */
    public void resetState() {
        callStarted = false; // 实时语音是否发起
        deviceAlerted = false; // 设备异常时只发出一次警报
        speakerOn = false; // 是否外放模式 true为外放,false为听筒
        speakingMap = null;
        muted = false; // 是否麦克风静音
        handled = false;
        engineStarted = false;
    }

    /**
     * 上报日志
     */
    public void startLogReport() {
        // Requests network log reports for channel 200 every 3000 units. If put throws, the
        // parameter is still sent with the keys added so far.
        JSONObject reportJson = new JSONObject();
        try {
            reportJson.put("tag", 2);
            reportJson.put("desc", "net");
            reportJson.put("enable", 1);
            reportJson.put("channel_id", 200);
            reportJson.put("log_interval", 3000);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        audioClient.setParameter(VoiceTypesDef.LOG_REPORT_PARAM, reportJson.toString());
        // The call timer starts only here, so the displayed duration counts from successful auth,
        // not from startCall.
        timer.start();
        RealTimeVoicePM forSubCmd = RealTimeVoicePM.forSubCmd(29);
        forSubCmd.setTag(NetWorkStateMgr.getNetworkExtraInfo(CoService.getInstance()));
        CoService.getInstance().sendPm(forSubCmd);
    }

    /**
     * 鉴权失败或心跳超时后结束当前通话
     */
    private void handleAuthFail() {
        AppLogger.logTrace("mirror_zh", "RealTimeAudioEngine:authFail:215:");
        RealTimeVoiceMgr realTimeVoiceMgr = CoService.getInstance().getRealTimeVoiceMgr();
        CoService.getInstance().sendTextToUi(CoService.getInstance().getResources().getString(R.string.rtv_exception_please_recall));
        switch (realTimeVoiceMgr.getType()) {
            case 0:
                if (realTimeVoiceMgr.getState() == 0) {
                    //通知对端XX已结束通话
                    if (realTimeVoiceMgr.getPeerId() != -1) {
                        CoService.getInstance().getChatMsgManager().addLocalTip(true, true, realTimeVoiceMgr.getPeerId(), 16, null);
                    }
                }
                //通知服务器释放通道
                RealTimeVoiceProtocol2.sendCallState(CoService.getInstance(), (byte) 2, realTimeVoiceMgr.getChannelId(), (byte) 3);
                // Unlike type 1, which notifies the UI with 0, type 0 passes 1500 here before
                // ending the call.
                realTimeVoiceMgr.sendCallMsg(1500, null);
                //释放状态
                realTimeVoiceMgr.endCall();
                break;
            case 1:
                //移除自己
                ArrayList<Integer> uidList = new ArrayList<>();
                uidList.add(CoService.getInstance().getSessionState().msgKey);
                RealTimeVoiceProtocol.sendMembersOpt(CoService.getInstance(), realTimeVoiceMgr.getChannelId(), (byte) 1, uidList);
                //通知界面
                realTimeVoiceMgr.sendCallMsg(0, null);
                //释放状态
                realTimeVoiceMgr.endCall();
                break;
            case 2:
                if (realTimeVoiceMgr.getState() == 0) {
                    //通知对端XX已结束通话
                    if (realTimeVoiceMgr.getPeerId() != -1) {
                        CoService.getInstance().getChatMsgManager().addLocalTip(true, true, realTimeVoiceMgr.getPeerId(), 27, null);
                    }
                }
                //通知服务器释放通道
                if (realTimeVoiceMgr.getRoomId() != 0) {
                    ErrorReporter.sendDelete(realTimeVoiceMgr.getRoomId());
                    RealTimeVoicePM forSubCmd = RealTimeVoicePM.createVoiceOption((byte) 1);
                    CoService.getInstance().sendPm(forSubCmd);
                }
                break;
            default:
                break;
        }
        // 释放手机设置
        CoService.getInstance().getSoundManager().stopRealTimeVoice();
        CoService.getInstance().getSoundManager().resetAudioMode();
        // 停止服务
        realTimeVoiceMgr.stopCallService();
        // 重置参数
        realTimeVoiceMgr.resetParams();
    }

    @Override
    public void onAuthResult(int channelId, int enginerResult) {
        AppLogger.logDebug("realTimeVoice ", "RealTimeAudioEngine onAuth = " + enginerResult + ",channelId=" + channelId);
        // Maps the raw code to an enum. Success posts message 0, and failure, overtime or DNS
        // error posts message 1; any other result posts nothing.
        VoiceTypesDef.AUTH_RESULT result = VoiceTypesDef.AUTH_RESULT.fromValue(enginerResult);
        switch (result) {
            case AUTH_SUCCESS:
                // The thread only posts the message; the work itself runs on the handler's looper.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        handler.sendEmptyMessage(0);
                    }
                }).start();
                break;
            case AUTH_FAIL:
            case AUTH_OVERTIME:
            case AUTH_DNSERR:
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        handler.sendEmptyMessage(1);
                    }
                }).start();
                break;
            default:
                break;
        }

    }

    @Override
    public void onRemoteAudio(int channelId, int reference, byte[] data, int length) {

    }

    @Override
    public void onRecordData(int dataType, byte[] data, int length, int channelId) {
        //预留方法
    }

    @Override
    public void onHeartbeat(int channelId, int heartBeatStatus, int uid) {
        VoiceTypesDef.HEARTBEAT_STATUS result = VoiceTypesDef.HEARTBEAT_STATUS.fromValue(heartBeatStatus);
        AppLogger.logDebug("realTimeVoice ", "RealTimeAudioEngine HeartBeatStatus result = " + result);
        // Heartbeats reported for other users are logged but never end the call.
        if (CoService.getInstance().getSessionState().msgKey != uid) {
            // 不是自己的心跳
            return;
        }
        // A heartbeat timeout takes the same path as a failed auth, so handleAuthFail also ends
        // calls that lose their heartbeat.
        if (result == VoiceTypesDef.HEARTBEAT_STATUS.HEARTBEAT_OVERTIME) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    handler.sendEmptyMessage(1);
                }
            }).start();
        }
    }

    @Override
    public void onDeviceResult(int channelId, int status, int code, String info) {
        AppLogger.logInfo("mirror_zh", "RealTimeAudioEngine:DeviceResult:60:status=" + status);
        // Only statuses 1 to 7 raise the device alert, once per call. Status 3 sends sub-command 8
        // and sets deviceAlerted, so a later status 5 sends nothing until resetState runs.
        if (status <= 7 && status >= 1 && !deviceAlerted) {
            RealTimeVoicePM devicePM = RealTimeVoicePM.forSubCmd(8);
            CoService.getInstance().sendPm(devicePM);
            deviceAlerted = true;
        }
    }

    @Override
    public void onText(String text) {

    }

    @Override
    public void onUserVolume(int state, int code) {

    }

    @Override
    public void onRoomEvent(int cardType, int channelId, int state, String cardName) {

    }

    @Override
    public void onVolumeLevel(int channelId, int uid, int state, float volume) {

    }

    @Override
    public void onAudioData(byte[] data, int length) {

    }

    @Override
    public void onUserMessage(int messageType, int channelId, String message) {
        if (message == null) {
            return;
        }
        // Becomes true once the key "0" entry has been read; "0" is the stream of the local user.
        boolean selfNetState = false;
        try {
            int page = 0;
            SpeakingPM sendPM = SpeakingPM.forSubCmd(0);
            JSONObject object = new JSONObject(message);
            Iterator<String> keys = object.keys();

            while (keys.hasNext()) {
                page++;
                String key = keys.next();
                JSONObject info = object.optJSONObject(key);
                // Key "0" sets value three; every other key overwrites value two, so the last
                // other member read wins.
                if (key.equals("0")) {
                    sendPM.setValueThree(info.optInt("netstate"));
                    // 只要有自己的流附带过来了,无论网络通不通，都置selfNetState为true
                    selfNetState = true;
                } else {
                    sendPM.setValueTwo(info.optInt("netstate"));
                }
                // Sends once at least two entries are read and one was "0". Keys "0","7","9" send
                // after "7", and "9" is never read. A message with only "0" sends nothing.
                if (page >= 2 && selfNetState) {
                    // 已收到自己和其他成员的网络状态
                    CoService.getInstance().sendPm(sendPM);
                    return;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onStatistics(int channelId, int time, int sendPackCnt, int recvPackCnt, String statBuf, String extraStatBuf) {
        AppLogger.logDebug("realTimeVoice ",
                "RealTimeAudioEngine sendPackCnt =" + sendPackCnt + ", recvPackCnt=" + recvPackCnt
                        + ", statBuf=" + statBuf + ", extraStatBuf=" + extraStatBuf + ", time=" + time
        );
        // Forwards the call time, starts receiving, then passes the packet counts and stat buffer,
        // in that order.
        netMonitor.setChatTime(time);
        netMonitor.startReceive();
        netMonitor.sendStatistics(sendPackCnt, recvPackCnt, statBuf);
    }

    @Override
    public void onSpeakerLevels(int channelId, int[] uidsArray, float[] valuesArray, int length) {
        //判断某人是否在说话
        int count = 0;
        // The loop is bounded by uidsArray, not by length, so valuesArray needs at least as many
        // entries.
        int uidsLength = uidsArray.length;
        SpeakingPM sendPM = SpeakingPM.forSubCmd(2);
        for (int i = 0; i < uidsLength; i++) {
            int uid = uidsArray[i];
            float value = valuesArray[i];
            // A level above 30 counts as speaking; exactly 30 does not.
            boolean speaking = value > 30;
            if (speakingMap == null) {
                speakingMap = new HashList<>();
            }
            // A uid's first report is only stored and never notified. uid 5 at 40 is stored as
            // true; a later 10 flips it to false, so count becomes 1 and a message is sent.
            if (!speakingMap.containsKey(uid)) {
                speakingMap.putLast(uid, speaking);
            } else {
                if (speakingMap.get(uid) != speaking) {
                    speakingMap.putLast(uid, speaking);
                    sendPM.setSpeakingUid(count, uid);
                    count++;
                }
            }

        }
        if (count > 0) {
            //说话状态发生改变，发送消息通知
            sendPM.setSpeakingNumber(count);
            CoService.getInstance().sendPm(sendPM);
        }
    }

    @Override
    public void onRoomError(String notice) {
    }

    @Override
    public void onRoomStatus(int engineState) {
        //预留方法
    }

    public void clearListeners() {

    }

    /**
     * Holds the engine weakly, so pending messages do not keep it alive; if it has been collected,
     * all queued messages are dropped.
     */
    static class StateHandler extends Handler {

        private WeakReference<RealTimeAudioEngine> engineRef;

        StateHandler(RealTimeAudioEngine target) {
            engineRef = new WeakReference<>(target);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            RealTimeAudioEngine strongRef = engineRef.get();
            if (strongRef != null) {
                // Once handled is set, later auth or heartbeat messages are ignored until
                // resetState clears it.
                if (strongRef.handled) {
                    return;
                }
                switch (msg.what) {
                    case 0: {
                        AppLogger.logTrace("mirror_zh", "TmpHandler:handleMessage:286:");
                        RealTimeVoiceMgr realTimeVoiceMgr = CoService.getInstance().getRealTimeVoiceMgr();
                        // Returns before handled is set, so a later message for the same call can
                        // still be handled.
                        if (realTimeVoiceMgr.getType() == 1) {
                            return;
                        }
                        // Type 0 enters call mode only from state 0, then moves to state 2 in both
                        // cases.
                        if (realTimeVoiceMgr.getType() == 0) {
                            if (realTimeVoiceMgr.getState() == 0) {
                                CoService.getInstance().getSoundManager().enterCallMode();
                            }
                            AppLogger.logTrace("TmpHandler", "handleMessage: changeTypeAndState");
                            realTimeVoiceMgr.changeTypeAndState(0, 2);
                        }
                        AppLogger.logTrace("mirror_zh", "TmpHandler:handleMessage:297:");
                        //开始上报通话信息
                        strongRef.startLogReport();
                        AppLogger.logTrace("mirror_zh", "TmpHandler:handleMessage:298:");
                        // Picks the video start text for type 2 and the voice text for all other
                        // types.
                        int resId = realTimeVoiceMgr.getType() == 2 ? R.string.start_rtv_video : R.string.start_rtv;
                        CoService.getInstance().sendTextToUi(CoService.getInstance().getString(resId));
                        break;
                    }
                    case 1: {
                        AppLogger.logTrace("mirror_zh", "TmpHandler:handleMessage:303:");
                        strongRef.handleAuthFail();
                        break;
                    }
                    default:
                        break;
                }
                // Set after any handled message, whether success, failure or an unknown code.
                strongRef.handled = true;
            } else {
                removeCallbacksAndMessages(null);
            }
        }
    }


}
