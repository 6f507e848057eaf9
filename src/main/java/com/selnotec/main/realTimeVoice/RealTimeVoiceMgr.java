/*
 * Runs one real-time voice or video call at a time on behalf of CoService. UI processes send it
 * RealTimeVoicePM messages through handler 14. It answers them by sending protocol packets,
 * driving the shared audio engine and binding two floating-window services. All methods share one
 * call record: type, state, channel, room, peer, server addresses, session fields and recording
 * path. changeTypeAndState broadcasts each change of type or state as sub-command 4. endCall tears
 * the call down in a fixed order and ends with resetParams, which returns every field to its idle
 * value. Two watchers, a system phone-call listener and a 30-second network-down timer, can pause,
 * resume or end the call on their own.
 */
package com.selnotec.main.realTimeVoice;

import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.text.TextUtils;
import android.view.WindowManager;

import com.zallarix.audio.manager.VoiceConfig;
import com.zallarix.video.core.VideoEngineService;
import com.yun.qiao.iminc.R;
import com.selnotec.main.core.CoService;
import com.selnotec.main.core.FileManager;
import com.selnotec.main.core.FloatButtonService;
import com.selnotec.main.core.NotifyRouter;
import com.selnotec.main.aidl.FloatListener;
import com.selnotec.main.aidl.FloatManager;
import com.selnotec.main.aidl.VideoFloatListener;
import com.selnotec.main.misc.AppLogger;
import com.selnotec.main.misc.DeviceConstants;
import com.selnotec.main.misc.PhoneHelper;
import com.selnotec.main.misc.TimeUtil;
import com.selnotec.main.misc.audio.AudioPlayer;
import com.selnotec.main.net.NetWorkStateMgr;
import com.selnotec.main.objects.ChatTarget;
import com.selnotec.main.objmgr.NotifyManager;
import com.selnotec.main.objmgr.VideoFloatService;
import com.selnotec.main.processPM.RealTimeVoicePM;
import com.selnotec.main.protocol.ChatSessionProtocol;
import com.selnotec.main.protocol.RealTimeVoiceProtocol;
import com.selnotec.main.protocol.RealTimeVoiceProtocol2;
import com.selnotec.main.protocol.VoiceCallProtocol;
import com.selnotec.main.protocol.videocall.JoinVideoCall;
import com.selnotec.main.protocol.videocall.ErrorReporter;
import com.selnotec.main.protocol.videocall.RejectVideoCall;
import com.selnotec.main.protocol.videocall.CreateVideoCall;
import com.selnotec.main.viewData.RTVRecordItemData;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Idle values are type -1, state -1, channel 0 and room 0, and the command handler treats exactly
 * this combination as "no call". Code that tests mChannelId or mRoomId against 0 reads 0 as "not
 * assigned yet".
 */
public class RealTimeVoiceMgr {
    private boolean mIsBindRTVFloat;
    private ServiceConnection mRTVFloatConnection;
    private FloatManager mRTVFloatService;
    private FloatListener mRTVFloatCallback;
    private PhoneHelper mCallingStateListener = null;
    private int mPeerId = -1;
    private int mType = -1;
    private int mState = -1;
    private int mPrevState = -1;
    /**
     * Set when a system phone call paused this call, so that the end of the phone call or
     * restoreAfterCalling knows to resume it.
     */
    private boolean mIsCallingMute = false;
    /**
     * Checked again inside the timer task, so clearing it lets a pending timer fire without ending
     * the call.
     */
    private boolean mIsExistNetDownTimer = false;
    /**
     * Only the first entry of each list is used when joining, in linkServerAndJoinChannel.
     */
    private String[] mRTVIpList;
    private int[] mRTVPortList;
    private int mChannelId = 0;
    private String mSessionKey = null;
    private int mSessionSeq = -1;
    private int mSessionExtra = -1;
    private Timer mNetDownTimer = null;
    /**
     * Holds the visibility the UI last asked for, even while the float service is not bound;
     * onServiceConnected applies it once the binding completes.
     */
    private boolean mIsRTVFloatShown = false;
    /**
     * With the default of 3 and a type other than 1, linkServerAndJoinChannel uses mode 3 and
     * channel 1.
     */
    private byte mAudioVersion = 3;

    private int mRoomId = 0;
    private String mVideoIp = null;
    private int mVideoPort = -1;
    private boolean mIsBindVideoService;
    private ServiceConnection mVideoServiceConnection;
    private FloatListener mVideoFloatCallback;
    /**
     * Records that the UI wants the video float; if the call is not yet connected,
     * changeTypeAndState binds it later, once type 2 reaches state 2.
     */
    private boolean mIsVcFloatShown = false;
    /**
     * Null unless startRecord ran; stopRtvCall saves a database record only when this is
     * non-empty.
     */
    private String mRecordPath = null; // 本地录音存放路径
    private String mRecordFileName = null; // 本地录音文件名

    private WindowManager.LayoutParams mLayoutParams;

    private Intent mFloatButtonIntent;
    private Intent mVideoFloatIntent;
    private Intent mVideoEngineIntent;
    private VideoFloatListener mVideoService;

    @SuppressLint("HandlerLeak")
    public RealTimeVoiceMgr() {
        // The handler is registered before the intents are built, and CoService.getInstance() must
        // already return the running service when this constructor runs.
        registerCmdHandler();
        mFloatButtonIntent = new Intent(CoService.getInstance(), FloatButtonService.class);
        mVideoFloatIntent = new Intent(CoService.getInstance(), VideoFloatService.class);
        mVideoEngineIntent = new Intent(CoService.getInstance(), VideoEngineService.class);
    }

    /**
     * Stored as-is and passed into VoiceConfig as token, session sequence and extra by
     * linkServerAndJoinChannel; resetParams sets them back to null and -1.
     */
    public void setSessionParams(String sessionKey, int sessionSeq, int sessionExtra) {
        mSessionKey = sessionKey;
        mSessionSeq = sessionSeq;
        mSessionExtra = sessionExtra;
    }

    /**
     * The room id, IP and port are later sent to the video float service in onServiceConnected,
     * and the room id is used by the join, reject and delete packets of sub-command 28.
     */
    public void saveVideoParams(int roomId, String videoIp, int videoPort) {
        AppLogger.logFatal("debugTest", "XYZ RealTimeVoiceMgr(saveVideoParams) : vid=" + roomId +
                " videoIp=" + videoIp + " videoPort=" + videoPort);
        mRoomId = roomId;
        mVideoIp = videoIp;
        mVideoPort = videoPort;
    }

    public void setAudioVersion(byte audioVersion) {
        AppLogger.logInfo("realTimeVoice ", "audioVersion = " + (int) audioVersion);
        mAudioVersion = audioVersion;
    }

    public FloatManager getRTVFloatService() {
        return mRTVFloatService;
    }

    public void setPeerId(int peerId) {
        mPeerId = peerId;
    }

    public int getPeerId() {
        return mPeerId;
    }

    public void setChannelId(int channelId) {
        this.mChannelId = channelId;
    }

    public int getChannelId() {
        return mChannelId;
    }

    public int getRoomId() {
        return mRoomId;
    }

    public void setRoomId(int roomId) {
        this.mRoomId = roomId;
    }

    public int getState() {
        return mState;
    }

    public boolean isCallingMute() {
        return mIsCallingMute;
    }

    public int getType() {
        return mType;
    }

    public void setExistNetDownTimer(boolean isExist) {
        mIsExistNetDownTimer = isExist;
    }

    /**
     * State -1 is the idle value set by resetParams, so any other value means a call is in
     * progress.
     */
    public boolean hasValidState() {
        return mState != -1;
    }

    public void resetPrevState() {
        mPrevState = -1;
    }

    public int getPrevState() {
        return mPrevState;
    }

    public void setRTVAddresses(String[] ipList, int[] portList) {
        // Both arrays are copied, so later changes by the caller do not reach the stored
        // addresses; a null argument throws here.
        mRTVIpList = ipList.clone();
        mRTVPortList = portList.clone();
    }

    public void startVoiceInVideo() {
        AppLogger.logFatal("debugTest", "XYZ RealTimeVoiceMgr(startVoiceInVideo) : ");
        // The speaker is switched on before the call starts, so a video call's audio starts on the
        // loudspeaker.
        CoService.getInstance().getRealTimeAudioEngine().setSpeakerOn(true);
        startCall();
        CoService.getInstance().getRealTimeAudioEngine().startLogReport();
    }

    public void startCall() {
        // The call environment is prepared first, which silences tones and may move the state to
        // 2, before joining. Recording then starts on whatever mRecordPath holds, which stays null
        // unless startRecord set it.
        prepareCallEnv();
        linkServerAndJoinChannel();
        CoService.getInstance().getRealTimeAudioEngine().startRecordCall(mRecordPath, mChannelId);
    }

    /**
     * Stops both call tones and clears both forms of notification 3 in every case.
     */
    public void prepareCallEnv() {
        CoService.getInstance().getSoundManager().stopRealTimeVoice();
        CoService.getInstance().getSoundManager().stopRingtone();
        NotifyManager.cancelSingleNotify(CoService.getInstance(), 3, null);
        NotifyManager.cancelSingleNotify(CoService.getInstance(), 3, "noShock");

        RealTimeVoiceMgr mgr = CoService.getInstance().getRealTimeVoiceMgr();
        // Reads type and state through the manager registered with CoService, not through this
        // object's fields. Only type 1 in state 0 or 1 moves to state 2, starts the log report and
        // sends sub-command 7; types 0 and 2 are left unchanged.
        if (mgr.getType() == 1 && (mgr.getState() == 1 || mgr.getState() == 0)) {
            mgr.changeTypeAndState(mgr.getType(), 2);
            CoService.getInstance().getRealTimeAudioEngine().startLogReport();
            RealTimeVoicePM pm = RealTimeVoicePM.forSubCmd(7);
            CoService.getInstance().sendPm(pm);
        }
    }

    public void linkServerAndJoinChannel() {
        AppLogger.logDebug("RealTimeVoiceMgr", "linkServerAndJoinChannel: linkServerAndJoinChannel");

        // Without addresses from setRTVAddresses, the method logs and returns without starting the
        // engine; startCall still goes on to start recording.
        if (mRTVIpList == null || mRTVPortList == null) {
            AppLogger.logError("realTimeVoice ", "mRTVIpList == null || mRTVPortList == null");
            return;
        }

        int selfId = NetWorkStateMgr.getNetworkCode();
        String selfKey = Integer.toString(CoService.getInstance().getSessionState().msgKey);
        // Only type 0 carries a peer id; every other type sends 0.
        int peerId = mType == 0 ? mPeerId : 0;
        VoiceConfig config = new VoiceConfig();
        // Type 1 always uses mode 0; other types use the audio version. For example, version 3
        // gives mode 3 with channel 1, and version 1 gives mode 1 with channel 0.
        config.setMode(mType == 1 ? 0 : (int) mAudioVersion);
        int channel = 1;
        if (mAudioVersion == 0 || mAudioVersion == 1) {
            channel = 0;
        }
        config.setChannel(channel);
        config.setNetworkType(selfId);
        config.setPeerId(peerId);
        config.setAppId(selfKey);
        config.setToken(mSessionKey);
        config.setChannelId(mChannelId);
        config.setSessionSeq(mSessionSeq);
        config.setSessionExtra(mSessionExtra);
        config.setServerIp(mRTVIpList[0]);
        config.setPort(mRTVPortList[0]);

        CoService.getInstance().getRealTimeAudioEngine().startCall(config);
    }

    public void endCall() {
        // Unbinding comes first, so the video float service still gets onVideoClosed while
        // mVideoService is set.
        unbindServices();
        if(null != mVideoEngineIntent)
            CoService.getInstance().stopService(mVideoEngineIntent);
        // Recording must stop and be saved while mRecordPath and mChannelId still hold their
        // values. stopCallService also needs mChannelId and the state, so resetParams, which
        // clears them, runs last.
        stopRtvCall();
        stopCallService();
        CoService.getInstance().getSoundManager().stopRingtone();
        resetParams();
    }

    /**
     * Sub-command 2 is sent with sendPmForced rather than sendPm; delay goes out as the timeout
     * and exception as the label, which may be null.
     */
    public void sendCallMsg(int delay, String exception) {
        RealTimeVoicePM rtvPM = RealTimeVoicePM.forSubCmd(2);
        rtvPM.setTimeoutMs(delay);
        rtvPM.setLabel(exception);
        CoService.getInstance().sendPmForced(rtvPM);
    }

    public void sendCallErrorMsg(byte code, String message) {
        // Uses a fixed 1500 ms timeout, and the byte code and message are passed through
        // unchanged.
        RealTimeVoicePM pm = RealTimeVoicePM.forSubCmd(30);
        pm.setTimeoutMs(1500);
        pm.setCode(code);
        pm.setLabel(message);
        CoService.getInstance().sendPm(pm);
    }

    protected void stopCallService() {
        NotifyManager.cancelSingleNotify(CoService.getInstance(), 3, null);
        NotifyManager.cancelSingleNotify(CoService.getInstance(), 3, "noShock");
        // Stopping the phone-state listener comes before stopCall, so a phone call that ends
        // during teardown can no longer restart this call through the listener.
        restoreAfterCalling();
        CoService.getInstance().getRealTimeAudioEngine().stopCall(mChannelId);
        CoService.getInstance().getRealTimeAudioEngine().stopTimer();
        CoService.getInstance().getSoundManager().resetAudioMode();
    }

    protected void resetParams() {
        AppLogger.logInfo("realTimeVoice ", "RealTimeVoiceMgr(resetParams) : rtvMgr reset");
        CoService.getInstance().getRealTimeAudioEngine().resetState();
        // changeTypeAndState runs before the fields are cleared, so the UI is told about type -1
        // and state -1 through sub-command 4.
        changeTypeAndState(-1, -1);
        // Cancelling the timer here also covers endCall being run from inside the timer task
        // itself. Timer.cancel leaves the running task to finish.
        cancelNetDownTimer();
        mPeerId = -1;
        mType = -1;
        mState = -1;
        mPrevState = -1;
        mIsCallingMute = false;
        mIsExistNetDownTimer = false;
        mChannelId = 0;
        mRoomId = 0;
        mRTVIpList = null;
        mRTVPortList = null;
        mSessionKey = null;
        mSessionSeq = -1;
        mSessionExtra = -1;
        mRecordPath = null;
        mRecordFileName = null;
        mLayoutParams = null;
    }

    /**
     * Every change is broadcast as sub-command 4, with the type in the priority field and the
     * state in the index field. Reaching type 2 in state 2 also binds the video float, if the UI
     * asked for it earlier and it is not bound yet.
     */
    public void changeTypeAndState(int type, int state) {
        mType = type;
        mState = state;
        AppLogger.logTrace("RealTimeVoiceMgr", "changeTypeAndState: mType: " + mType + " mState: " + mState);
        RealTimeVoicePM rtvPM = RealTimeVoicePM.forSubCmd(4);
        rtvPM.setPriority(mType);
        rtvPM.setIndex(mState);
        CoService.getInstance().sendPm(rtvPM);
        AppLogger.logInfo("VIDEO_CALL", "RealTimeVoiceMgr(changeTypeAndState) : mIsBindVideoService = " + mIsBindVideoService);
        if (mType == 2 &&
                mState == 2) {
            if (mIsVcFloatShown && !mIsBindVideoService) {
                showVideoFloat();
            }
        }
    }

    /**
     * The local user's own id is keyed with kind 99, and every other id with kind 0.
     */
    public String getDisplayName(int userId) {
        return userId == CoService.getInstance().getSessionState().msgKey ?
                ChatTarget.makeHashKey(99, userId) :
                ChatTarget.makeHashKey(0, userId);
    }

    /**
     * Keeps the order of the input and parses each key with ChatTarget.parseId; an empty list
     * gives an empty list.
     */
    private ArrayList<Integer> convertToIdList(ArrayList<String> hashKeyList) {
        ArrayList<Integer> idList = new ArrayList<>();
        for (String hashKey : hashKeyList) {
            idList.add(ChatTarget.parseId(hashKey));
        }
        return idList;
    }

    /**
     * Forwards the text to the UI as the label of sub-command 9.
     */
    public void sendFloatText(String text) {
        RealTimeVoicePM rtvPM = RealTimeVoicePM.forSubCmd(9);
        rtvPM.setLabel(text);
        CoService.getInstance().sendPm(rtvPM);
    }

    // 系统电话来去时暂停 / 恢复实时通话
    public void startCallingStateListener() {
        mCallingStateListener = PhoneHelper.getInstance();
        mCallingStateListener.addCallStateCallback(new PhoneHelper.CallStateCallback() {

            @Override
            public void onCallState(int callingState, String number) {
                AppLogger.logDebug("realTimeVoice ",
                        "RealTimeVoiceMgr onGSMChangeCallingState ,m_state=" + mState + " m_isCallingMute = "
                        + mIsCallingMute + ",_callingState=" + callingState);
                // callingState 1 or 2 pauses the call according to the state. In state 2 the
                // engine call is stopped only once, guarded by mIsCallingMute. State 1 stops the
                // ringtone, and state 0 stops the outgoing tone. The peer is then told 3 for
                // callingState 2 and 2 for callingState 1.
                if (callingState == 2 || callingState == 1) {
                    if (mState == 2) {
                        if (!mIsCallingMute) {
                            CoService.getInstance().getRealTimeAudioEngine().stopCall(mChannelId);
                            mIsCallingMute = true;
                        }
                    } else if (mState == 1) {
                        CoService.getInstance().getSoundManager().stopRingtone();
                        mIsCallingMute = true;
                    } else if (mState == 0) {
                        CoService.getInstance().getSoundManager().stopRealTimeVoice();
                        mIsCallingMute = true;
                    }
                    RealTimeVoiceProtocol2.sendPhoneState(CoService.getInstance(),
                            (byte) (callingState == 2 ? 3 : 2));
                } else if (callingState == 0 && mIsCallingMute) {
                    if (mState == 2) {
                        startCall();
                    } else if (mState == 0) {
                        CoService.getInstance().getSoundManager().startRealTimeVoice(0);
                    } else if (mState == 1) {
                        CoService.getInstance().getSoundManager().startRingtone();
                    }
                    RealTimeVoiceProtocol2.sendPhoneState(CoService.getInstance(), (byte) 0);
                    mIsCallingMute = false;
                }
            }
        });
        // Listening starts only after the callback is added, so the first state change already
        // reaches it.
        mCallingStateListener.startListening(CoService.getInstance());
    }

    private void restoreAfterCalling() {
        if (mCallingStateListener != null) {
            mCallingStateListener.stopListening();
        }
        // A call paused by a phone call in state 2 is rejoined before the flag is cleared. Any
        // other state only has its flag cleared.
        if (mIsCallingMute) {
            if (mState == 2) {
                startCall();
            }
            mIsCallingMute = false;
        }
    }

    public void cancelNetDownTimer() {
        // The flag is cleared only when a timer existed; with no timer, mIsExistNetDownTimer keeps
        // its value.
        if (mNetDownTimer != null) {
            mNetDownTimer.cancel();
            mNetDownTimer = null;
            mIsExistNetDownTimer = false;
        }
    }

    private void unbindServices() {
        if (mIsBindRTVFloat) {
            // Both bound and shown flags are reset, so a later sub-command 23 binds the float
            // again instead of calling setVisible on a dead binding.
            CoService.getInstance().unbindService(mRTVFloatConnection);
            mIsBindRTVFloat = false;
            mIsRTVFloatShown = false;
        }
        if (mIsBindVideoService) {
            try {
                if (mVideoService != null) {
                    // The remote side is told the video has closed before the connection is
                    // unbound, and a RemoteException is logged without stopping the unbinding.
                    mVideoService.onVideoClosed();
                }
            } catch (RemoteException e) {
                AppLogger.logErrorWithThrowable("VIDEO_CALL", e);
            }

            // onServiceDisconnected may already have nulled the connection, hence the null check
            // before unbinding.
            if (mVideoServiceConnection != null)
                CoService.getInstance().unbindService(mVideoServiceConnection);
            mIsBindVideoService = false;
            mIsVcFloatShown = false;
            mVideoServiceConnection = null;
            mVideoService = null;
            mVideoFloatCallback = null;
        }

    }

    public void startNetDownTimer() {
        // Cancelling first leaves at most one pending timer, so each call restarts the 30-second
        // window; after the cancel, mNetDownTimer is always null, so the branch below always runs.
        cancelNetDownTimer();
        if (null == mNetDownTimer) {
            mIsExistNetDownTimer = true;
            mNetDownTimer = new Timer();
            mNetDownTimer.schedule(new TimerTask() {

                @Override
                public void run() {
                    AppLogger.logDebug("realTimeVoice rtv startTimerWhenNetDown "
                            + "m_isExistNetDownTimer=" + mIsExistNetDownTimer
                            + ",m_channelID =" + mChannelId + " roomId " + mRoomId

                            + " m_state = " + mState);
                    // Runs on the Timer's own thread after 30000 ms. It acts only if the flag is
                    // still set and the network is still down at that moment.
                    if (mIsExistNetDownTimer && CoService.getInstance().getNetStateMgr().isNetworkDown()) {
                        // A video call with an assigned room first sends voice option 6 and then
                        // ends. Any other call ends only when it has a channel and then sends call
                        // message 2 with a 1500 ms delay. With neither room nor channel, nothing
                        // happens.
                        if (2 == mType && 0 != mRoomId) {
                            CoService.getInstance().sendPm(RealTimeVoicePM.createVoiceOption((byte) 6));
                            endCall();
                            mNetDownTimer = null;
                        } else if (mChannelId != 0) {
                            endCall();
                            mNetDownTimer = null;
                            sendCallMsg(1500, null);
                        }
                    }
                }
            }, 30000L);
        }
    }

    public void startVideoEngine() {
        AppLogger.logInfo("VIDEO_CALL", "start videoEngineService");
        if(null != mVideoEngineIntent)
            CoService.getInstance().startService(mVideoEngineIntent);
    }

    private void showVideoFloat() {
        AppLogger.logInfo("VIDEO_CALL", "RealTimeVoiceMgr(showVideoFloat) : " + mIsBindVideoService);
        // Returns early when already bound, so a repeated request never creates a second binding
        // or callback.
        if (mIsBindVideoService) {
            return;
        }

        mVideoFloatCallback = new FloatListener.Stub() {

            @Override
            public void onFloatChanged() throws RemoteException {
                // When the float window changes, the UI gets sub-command 26 with the current type
                // and state, read when the change happens.
                RealTimeVoicePM pm = RealTimeVoicePM.forSubCmd(26);
                pm.setPriority(getType());
                pm.setIndex(getState());
                AppLogger.logInfo("VIDEO_CALL", "RealTimeVoiceMgr(onFloatCallback) : getCurrentType()="
                        + getType() + " getCurrentState()=" + getState());
                CoService.getInstance().sendPm(pm);
            }
        };

        mVideoServiceConnection = new ServiceConnection() {

            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                // The listener is registered before onVideoEvent, so float changes can be reported
                // from the moment the video starts. The event carries the local key, mPeerId and
                // the IP and port stored by saveVideoParams.
                mVideoService = VideoFloatListener.Stub.asInterface(service);
                try {
                    mVideoService.setFloatListener(mVideoFloatCallback);
                    mVideoService.onVideoEvent(CoService.getInstance().getSessionState().msgKey,
                            mPeerId, mVideoIp, mVideoPort);
                } catch (RemoteException e) {
                    AppLogger.logErrorWithThrowable("realTimeVoice ", e);
                }
                AppLogger.logInfo("VIDEO_CALL", "RealTimeVoiceMgr(onServiceConnected) : ");
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                AppLogger.logError("VIDEO_CALL", "RealTimeVoiceMgr(onServiceDisconnected) : ");
                // Clears the connection and binder and marks the service unbound, so the next
                // showVideoFloat binds again.
                mVideoFloatCallback = null;
                mVideoServiceConnection = null;
                mVideoService = null;
                mIsBindVideoService = false;
            }
        };

        // The return value of bindService is kept as the bound flag. A failed bind leaves it
        // false, so a later request retries.
        mIsBindVideoService = CoService.getInstance().bindService(mVideoFloatIntent,
                mVideoServiceConnection,
                Context.BIND_AUTO_CREATE);
        AppLogger.logInfo("VIDEO_CALL", "RealTimeVoiceMgr(onActivityMsg) : bindService=" +
                mIsBindVideoService);
    }

    public void registerCmdHandler() {
        CoService.getInstance().registerHandler(14, new NotifyRouter.NotifyListener() {

            @Override
            public void onMessage(Message msg) {
                // Every message on handler 14 is decoded from its bundle and dispatched on its
                // sub-command. logInfo collects details and is logged at the end, except when case
                // 8 returns early.
                RealTimeVoicePM rtvPM = RealTimeVoicePM.fromBundle(msg.getData());
                int cmd = rtvPM.getSubCMD();
                String logInfo = "realTimeVoice RealtimevoiceMgr cmd=" + cmd;
                switch (cmd) {
                    case 0: {
                        // The second flag becomes 1 for muted and 0 for unmuted, and the engine is
                        // muted on the current channel in every case. Only a type 1 call in state
                        // 2 with a channel also sends option 1 - muteState to the server, so
                        // muting sends 0 and unmuting sends 1.
                        int muteState = rtvPM.isSecondFlag()?1:0;
                        CoService.getInstance().getRealTimeAudioEngine().setMuted(muteState != 0 , mChannelId);
                        if (mChannelId != 0 && mState == 2 &&
                                mType == 1) {
                            RealTimeVoiceProtocol.sendOption(CoService.getInstance(), mChannelId,(byte)(1-muteState)) ;
                        }
                    }
                    break;
                    case 3: {
                        boolean isLoud = rtvPM.isFirstFlag();
                        CoService.getInstance().getRealTimeAudioEngine().setSpeakerOn(isLoud);
                    }
                    break;
                    case 4: {
                        RealTimeVoicePM pm = RealTimeVoicePM.forSubCmd(4);
                        // This reply fills only the index with the current state and leaves out
                        // the type, unlike changeTypeAndState.
                        pm.setIndex(getState());
                        CoService.getInstance().sendPm(pm);
                    }
                    break;
                    case 5: {
                        byte opt = rtvPM.getMode();
                        logInfo += ",channelID=" + mChannelId + ",mType=" + mType + ",opt=" + opt;
                        boolean isEndCall = false;
                        if (mType == 0) {
                            AppLogger.logDebug("RealTimeVoiceMgr", "onActivityMsg: logInfo: " + logInfo);
                            // For type 0 the peer always gets the call state carrying opt; opt 2
                            // or 3 also ends the call.
                            RealTimeVoiceProtocol2.sendCallState(CoService.getInstance(),
                                    opt, mChannelId, (byte) 3);
                            if (opt == 3 ||
                                    opt == 2) {
                                isEndCall = true;
                            }
                        } else if (mType == 1) {
                            // For type 1, opt 1 only sends a leave packet and keeps the call. opt
                            // 2 sends join in state 0, or a members option with the own key in
                            // state 2, and ends the call. opt 3 sends close and ends the call.
                            // Type 2 has no branch, so sub-command 5 leaves it running.
                            switch (opt) {
                                case 1:
                                    RealTimeVoiceProtocol.sendLeave(CoService.getInstance(), mChannelId);
                                    break;
                                case 2:
                                    if (mState == 0) {
                                        RealTimeVoiceProtocol.sendJoin(CoService.getInstance(), mChannelId);
                                    } else if (mState == 2) {
                                        ArrayList<Integer> list = new ArrayList<>();
                                        list.add(CoService.getInstance().getSessionState().msgKey);
                                        RealTimeVoiceProtocol.sendMembersOpt(CoService.getInstance(), mChannelId, (byte) 1, list);
                                    }
                                    isEndCall = true;
                                    break;
                                case 3:
                                    RealTimeVoiceProtocol.sendClose(CoService.getInstance(), mChannelId);
                                    isEndCall = true;
                                    break;
                                default:
                                    break;
                            }
                        }
                        if (isEndCall) {
                            // Call info for state 1 must be sent before endCall, because endCall
                            // resets the state to -1. The UI then gets call message 2 with no
                            // delay.
                            if (mState == 1) {
                                RealTimeVoiceProtocol2.sendCallInfo(CoService.getInstance());
                            }
                            endCall();
                            sendCallMsg(0, null);
                        }
                    }
                    break;
                    case 6: {
                        byte opt = rtvPM.getMode();
                        ArrayList<String> hashKeyList = rtvPM.getNameList();
                        // ArrayList.remove(Object) drops only the first occurrence of the device
                        // key before the remaining keys are turned into ids.
                        hashKeyList.remove(DeviceConstants.DEVICE_KEY);
                        logInfo += ",opt = " + opt + ",hashKeyList=" + hashKeyList.toString();
                        RealTimeVoiceProtocol.sendMembersOpt(CoService.getInstance(), mChannelId,
                                opt, convertToIdList(hashKeyList));
                    }
                    break;
                    case 8: {
                        int type = rtvPM.getPriority();
                        int state = rtvPM.getIndex();
                        ArrayList<String> hashKeyList = rtvPM.getNameList();
                        logInfo += ", state = " + state + ",type=" + type;
                        // Starting a call (state 0) is accepted only when idle: type and state -1,
                        // channel 0, and a non-null key list.
                        if (state == 0) {
                            if (mType != -1 || mState != -1 ||
                                    null == hashKeyList || mChannelId != 0) {
                                return;
                            }
                            AppLogger.logDebug("RealTimeVoiceMgr", "onActivityMsg: RealTimeVoicePM.SUB_IS_HAVE_PERMISSION");
                            hashKeyList.remove(DeviceConstants.DEVICE_KEY);
                            // After the device key is removed, types 0 and 2 need at least one
                            // key, so get(0) below is in range; type 1 goes ahead even with an
                            // empty list.
                            if ((type == 0 || type == 2) && hashKeyList.isEmpty()) {
                                return;
                            }
                            // Type and state are committed and broadcast before the per-type
                            // packets are sent. An empty first key for type 0 or 2 then returns
                            // with the new type and state already in place and the engine not
                            // started.
                            changeTypeAndState(type, state);
                            logInfo += ",list=" + hashKeyList.toString();

                            switch (type) {
                                case 0: { // 单播
                                    String hashKey = hashKeyList.get(0);
                                    if (TextUtils.isEmpty(hashKey)) {
                                        return;
                                    }
                                    mPeerId = ChatTarget.parseId(hashKey);
                                    // The peer's id goes out in the call request with the
                                    // constants 2 and 3, and the outgoing tone and notification
                                    // start for the peer's key.
                                    RealTimeVoiceProtocol2.requestCall(CoService.getInstance(),
                                            2,
                                            ChatTarget.parseId(hashKey), 3);
                                    CoService.getInstance().getSoundManager().startRealTimeVoice(0);
                                    AppLogger.logTrace("RealTimeVoiceMgr", "SINGLE");
                                    NotifyManager.showRealtimeVoice(CoService.getInstance(), hashKey, state);
                                }
                                break;
                                case 1: { //群播
                                    // Every remaining key becomes a recipient of the invite.
                                    ArrayList<Integer> toList = new ArrayList<>();
                                    for (String hashKey : hashKeyList) {
                                        toList.add(ChatTarget.parseId(hashKey));
                                    }
                                    // The notification title is the caller's own contact name (looked up by its key).
                                    int selfId = CoService.getInstance().getSessionState().msgKey;
                                    String groupName = CoService.getInstance().getObjectManager().getAccount(selfId).getHashKey();
                                    //发出邀请投递消息
                                    RealTimeVoiceProtocol.sendInvite(CoService.getInstance(), toList, 3);
                                    CoService.getInstance().getSoundManager().startRealTimeVoice(0);
                                    NotifyManager.showConferenceVoice(CoService.getInstance(), groupName, state);
                                }
                                break;
                                case 2: { //视频通话
                                    String hashKey = hashKeyList.get(0);
                                    if (TextUtils.isEmpty(hashKey)) {
                                        return;
                                    }
                                    //对方的uid
                                    mPeerId = ChatTarget.parseId(hashKey);
                                    //发送请求
                                    CreateVideoCall.sendCreate(CoService.getInstance(), mPeerId);

                                    CoService.getInstance().getSoundManager().startRealTimeVoice(0);
                                    NotifyManager.showVideoCall(CoService.getInstance(), hashKey, state);
                                }
                                break;
                                default:
                                    break;
                            }
                            // Reached by every path that did not return early, so the engine
                            // starts with the type just set.
                            CoService.getInstance().getRealTimeAudioEngine().startEngine(mType);
                        } else if (state == 1) {
                            // State 1 with no channel yet means the server never assigned one: the
                            // UI gets a "please recall" text and the call ends. Type 0 uses the
                            // second string and other types the first, and only type 1 also shows
                            // the text directly.
                            if (mChannelId == 0) {
                                int postId;
                                if (type == 0) {
                                    postId = R.string.rtv_exception_please_recall_2;
                                } else {
                                    postId = R.string.rtv_exception_please_recall_1;
                                }
                                String info = CoService.getInstance().getResources().getString(postId);
                                if (type == 1) {
                                    CoService.getInstance().sendTextToUi(info);
                                }
                                sendCallMsg(0, info);
                                endCall();
                            } else if (type == 0) {
                                RealTimeVoiceProtocol2.sendChannelCheck(CoService.getInstance(), mChannelId);
                            }
                        }
                    }
                    break;
                    case 10: {
                        RealTimeAudioEngine engine = CoService.getInstance().getRealTimeAudioEngine();
                        RealTimeVoicePM pm = RealTimeVoicePM.forSubCmd(10);
                        // Replies with the engine's speaker and mute state and the current record
                        // path, which may be null.
                        pm.setFirstFlag(engine.isSpeakerOn());
                        pm.setSecondFlag(engine.isMuted()); // 获取麦克风状态
                        pm.setSummary(mRecordPath);
                        CoService.getInstance().sendPm(pm);
                        AppLogger.logInfo("VIDEO_CALL", "RealTimeVoiceMgr(onActivityMsg) : " +
                                "isLoudSpeaker() = " + engine.isSpeakerOn() + " isMute()" +
                                " = " + engine.isMuted());
                    }
                    break;
                    case 16: {
                        ChatSessionProtocol.requestSessionList(CoService.getInstance());
                    }
                    break;
                    case 17: {
                        ChatSessionProtocol.requestMessagePage(CoService.getInstance(), rtvPM.getSeq(),
                                rtvPM.getTypeByte(), rtvPM.getSubType());
                    }
                    break;
                    case 18: {
                        // Requests the uid list with type 1 and a single-element list holding the
                        // message's slot.
                        ChatSessionProtocol.requestUidList(CoService.getInstance(), 1, Collections.singletonList(rtvPM.getSlot()));
                    }
                    break;
                    case 19: {
                        ChatSessionProtocol.requestGroupSync(CoService.getInstance());
                    }
                    break;
                    case 22: {
                        AppLogger.logInfo("realTimeVoice ", "XYZ RealTimeVoiceMgr(onActivityMsg) : SUB_HIDE_RTV_FLOAT" + mIsBindRTVFloat);
                        // The desired visibility is cleared even when unbound, so a binding still
                        // in progress connects hidden.
                        mIsRTVFloatShown = false;
                        if (mIsBindRTVFloat) {
                            try {
                                if (null != mRTVFloatService) {
                                    mRTVFloatService.setVisible(false);
                                }
                            } catch (RemoteException e) {
                                AppLogger.logErrorWithThrowable("realTimeVoice ", e);
                            }
                        }
                    }
                    break;
                    case 23: {
                        AppLogger.logInfo("realTimeVoice ", "RealTimeVoiceMgr(onActivityMsg) : SUB_SHOW_RTV_FLOAT");
                        mIsRTVFloatShown = true;
                        try {
                            // A bound float only changes visibility. Otherwise a new binding is
                            // made, but only during a call, which is when the state is not -1.
                            if (mIsBindRTVFloat) {
                                if (mRTVFloatService != null) {
                                    mRTVFloatService.setVisible(true);
                                }
                            } else if (mState != -1) {
                                mRTVFloatCallback = new FloatListener.Stub() {

                                    @Override
                                    public void onFloatChanged() {
                                        AppLogger.logFatal("realTimeVoice ",
                                                "XYZ RealTimeVoiceMgr(onFloatCallback) : ");
                                        // Clicks or changes on the float go back to the UI as
                                        // sub-command 22 with the current state and type.
                                        RealTimeVoicePM pm = RealTimeVoicePM.forSubCmd(22);
                                        pm.setIndex(getState());
                                        pm.setPriority(mType);
                                        CoService.getInstance().sendPm(pm);
                                    }
                                };

                                mRTVFloatConnection = new ServiceConnection() {

                                    @Override
                                    public void onServiceConnected(ComponentName name, IBinder service) {
                                        AppLogger.logInfo("realTimeVoice ", "XYZ RealTimeVoiceMgr(onServiceConnected) : " + mIsRTVFloatShown);
                                        mRTVFloatService = FloatManager.Stub.asInterface(service);
                                        try {
                                            mRTVFloatService.setFloatListener(mRTVFloatCallback);
                                            // Visibility is applied from mIsRTVFloatShown at
                                            // connection time, so a hide request that arrives
                                            // between binding and connecting is honoured.
                                            mRTVFloatService.setVisible(mIsRTVFloatShown);
                                        } catch (RemoteException e) {
                                            AppLogger.logErrorWithThrowable("realTimeVoice ", e);
                                        }
                                    }

                                    @Override
                                    public void onServiceDisconnected(ComponentName name) {
                                        AppLogger.logError("realTimeVoice ", "XYZ RealTimeVoiceMgr(onServiceDisconnected) : ");
                                        mRTVFloatService = null;
                                        mRTVFloatCallback = null;
                                        mRTVFloatConnection = null;
                                        mIsBindRTVFloat = false;
                                    }
                                };
                                mIsBindRTVFloat = CoService.getInstance().bindService(mFloatButtonIntent, mRTVFloatConnection,
                                        Context.BIND_AUTO_CREATE);
                            }
                        } catch (RemoteException e) {
                            AppLogger.logErrorWithThrowable("realTimeVoice ", e);
                        }
                    }
                    break;
                    case 24: {
                        int remainedRecorder = rtvPM.getStateCode();
                        AppLogger.logInfo("realTimeVoice ", "RealTimeVoiceMgr(onActivityMsg) : RealTimeVoicePM rate=" + remainedRecorder);
                        // The state code from the message decides whether the engine uploads its
                        // log.
                        CoService.getInstance().getRealTimeAudioEngine().uploadLogIfNeeded(remainedRecorder);
                    }
                    break;
                    case 25: {
                        AppLogger.logInfo("VIDEO_CALL", "XYZ RealTimeVoiceMgr(onActivityMsg) : SUB_VC_SHOW_FLOAT");
                        // The request is remembered. The float binds now only in state 2, and
                        // otherwise changeTypeAndState binds it once type 2 reaches state 2.
                        mIsVcFloatShown = true;
                        if (mState == 2) {
                            showVideoFloat();
                        }
                    }
                    break;
                    case 26: {
                        mIsVcFloatShown = false;
                        AppLogger.logInfo("VIDEO_CALL", "XYZ RealTimeVoiceMgr(onActivityMsg) : " +
                                "mIsBindVideoService=" + mIsBindVideoService);
                        // Only the connection is unbound here; the binder and callback fields keep
                        // their values until the next showVideoFloat or unbindServices.
                        if (mIsBindVideoService) {
                            CoService.getInstance().unbindService(mVideoServiceConnection);
                            mIsBindVideoService = false;
                        }
                    }
                    break;
                    case 28: {
                        byte kind = rtvPM.getKind();
                        // In state 1, kind 2 rejects the room and ends the call, and kind 0 joins
                        // and stops the message sound without changing state. In state 0 or 2,
                        // kind 1 or 3 sends a delete for the room and ends the call. Every other
                        // combination is ignored.
                        if (mState == 1) {
                            if (kind == 2) {
                                RejectVideoCall.sendReject(mRoomId);
                                endCall();
                            } else if (kind == 0) {
                                JoinVideoCall.sendJoin(mRoomId);
                                CoService.getInstance().getSoundManager().stopMsgSound();
                            }
                        } else if (mState == 0 || mState == 2) {
                            if (kind == 1 ||
                                    kind == 3) {
                                ErrorReporter.sendDelete(mRoomId);
                                endCall();
                            }
                        }
                    }
                    break;
                    case 32: {
                        boolean isRecordOn = rtvPM.isAckFlag();
                        int priority = rtvPM.getPriority();
                        // The ack flag selects the branch: set sends a voice-call packet with the
                        // priority byte, the channel and the note; cleared stops and saves the
                        // local recording through stopRtvCall.
                        if (isRecordOn) {
                            String recordInfo = rtvPM.getNote();
                            VoiceCallProtocol.sendVoiceCall((byte) priority, mChannelId, recordInfo);
                        } else {
                            stopRtvCall();
                        }
                    }
                    break;
                    case 33: {
                        int localUserId = CoService.getInstance().getSessionState().msgKey;
                        ArrayList<RTVRecordItemData> tmpDataList = CoService.getInstance().getDataManager().getRtvRecordDb().getRecords(localUserId);
                        AppLogger.logFatal("realTimeVoice ", "测试 RealTimeVoiceMgr(onActivityMsg) : tmpDataList=" + tmpDataList.toString());
                        // Records are read for the local user, and an empty result sends no reply
                        // at all.
                        if (!tmpDataList.isEmpty()) {
                            RealTimeVoicePM pm = RealTimeVoicePM.forSubCmd(33);
                            pm.setCounter(tmpDataList.size());
                            for (int i = 0; i < tmpDataList.size(); i++) {
                                pm.setRecordItem(i, tmpDataList.get(i));
                            }
                            CoService.getInstance().sendPm(pm);
                        }
                    }
                    break;
                    case 34: {
                        String logFileName = rtvPM.getSummary();
                        // The file and its database row are deleted together, and only for a
                        // non-empty name.
                        if (!TextUtils.isEmpty(logFileName)) {
                            FileManager.deleteFile(logFileName);
                            CoService.getInstance().getDataManager().getRtvRecordDb().deleteRecord(CoService.getInstance().getSessionState().msgKey, logFileName);
                        }
                    }
                    break;
                    case 36: {
                        // Re-applies the current type and state, which re-broadcasts sub-command 4
                        // and may bind the video float.
                        changeTypeAndState(mType, mState);
                    }
                    break;
                    default:
                        break;
                }
                AppLogger.logVerbose(logInfo);
            }
        });
    }

    public void startRecord(String strName) {
        // A null or empty name falls back to the "unknown name" string.
        if (TextUtils.isEmpty(strName)) {
            strName = CoService.getInstance().getString(R.string.unknown_name);
        }
        String namePrefix;
        // Keeps the first three chars, so "Alexander" becomes "Ale" while "Al" stays "Al".
        if (strName.length() > 3) {
            namePrefix = strName.substring(0, 3);
        } else {
            namePrefix = strName;
        }

        String dateString = TimeUtil.formatSeconds(TimeUtil.getElapsedSeconds(), "yyyyMMddHHmmss");
        // The display name is the prefix, a dash and the 14-digit timestamp with ".mp3", and the
        // file on disk uses the timestamp alone.
        mRecordFileName = namePrefix + "-" + dateString + ".mp3";
        String fileName = dateString + ".mp3";
        // The directory is the user's "U_RECORD_CALL" folder. Two recordings started in the same
        // second get the same path.
        mRecordPath = CoService.getInstance().getSettingsStore().getDirPath("U_RECORD_CALL")
                + File.separator + fileName;
        CoService.getInstance().sendTextToUi(CoService.getInstance().getString(R.string.local_record_file_will_save_in_setting));
        // Recording starts on the current channel right away.
        CoService.getInstance().getRealTimeAudioEngine().startRecordCall(mRecordPath, mChannelId);
    }

    public void stopRtvCall() {
        AppLogger.logFatal("realTimeVoice ", "测试 RealTimeVoiceMgr(stopRtvCall) : mRTVCallRecordPath=" + mRecordPath);
        // A database record is written only if a path was set and the engine reports 0 on
        // stopping; the duration is read back from the saved file.
        if (!TextUtils.isEmpty(mRecordPath) && CoService.getInstance().getRealTimeAudioEngine().stopRecordCall(mChannelId) == 0) {
            int duration = AudioPlayer.getMediaDuration(CoService.getInstance(), mRecordPath);
            CoService.getInstance().getDataManager().getRtvRecordDb().putRecord(CoService.getInstance().getSessionState().msgKey, mRecordPath, duration, mRecordFileName);
        }
        // Sub-command 35 goes to the UI, and both recording fields are cleared, whether or not
        // anything was saved.
        RealTimeVoicePM pm = RealTimeVoicePM.forSubCmd(35);
        CoService.getInstance().sendPm(pm);
        mRecordPath = null;
        mRecordFileName = null;
    }

    /**
     * Stored until resetParams clears it to null at the end of a call.
     */
    public void setLayoutParams(WindowManager.LayoutParams params) {
        mLayoutParams = params;
    }

    public WindowManager.LayoutParams getLayoutParams() {
        return mLayoutParams;
    }
}
