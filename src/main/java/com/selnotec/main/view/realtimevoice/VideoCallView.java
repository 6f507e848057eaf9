package com.selnotec.main.view.realtimevoice;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zallarix.video.VideoClientManager;
import com.yun.qiao.iminc.R;
import com.selnotec.main.activity.BaseActivity;
import com.selnotec.main.core.CmdRouter;
import com.selnotec.main.processPM.ObjectInfoMessage;
import com.selnotec.main.processPM.RealTimeVoicePM;
import com.selnotec.main.realTimeVoice.RTVStateMgr;
import com.selnotec.main.viewData.SettingItem;
import com.selnotec.main.widget.rtv.buttons.RTVBottomButtons;
import com.selnotec.main.widget.rtv.buttons.RTVButtonListener;

import java.util.ArrayList;

/**
 * The video call screen: the peer's name, a hint line, the remote picture with the own camera
 * inset, and the call buttons. The call itself runs in the service; this view sends the user's
 * choices as RealTimeVoicePM sub-command 28 kinds (0 accept, 2 reject, 1 hang up) and follows the
 * state the service reports with sub-command 4.
 */
public class VideoCallView extends com.selnotec.main.view.BaseView {

    private RTVStateMgr voiceManager;
    private String peerKey;
    private SettingItem peerData;
    private TextView nameView;
    private TextView hintView;
    private VideolibLayout videoLayout;
    private RTVBottomButtons bottomButtons;
    private VideoClientManager videoClient;
    private boolean isMuted = false;
    private boolean isSpeakerOn = true;

    public VideoCallView() {
        setLayoutRes(R.layout.video_call_view);
    }

    public static VideoCallView newInstance(BaseActivity activity) {
        VideoCallView view = new VideoCallView();
        view.attachActivity(activity);
        return view;
    }

    /**
     * Shows the call with the given peer. In state 0 (set by joinRTVChannel before this screen
     * opens) the call is placed: sub-command 8 with type 2 and the peer's key.
     */
    public void callPeer(String hashKey) {
        peerKey = hashKey;
        if (TextUtils.isEmpty(hashKey)) {
            return;
        }
        peerData = new SettingItem(hashKey);
        activity.addTask(ObjectInfoMessage.createWithText(5, hashKey));
        if (voiceManager.getRtvState() == 0) {
            ArrayList<String> members = new ArrayList<>();
            members.add(hashKey);
            voiceManager.sendMemberOpCmd(activity, 2, 0, members);
        }
    }

    @Override
    public void attachActivity(BaseActivity act) {
        super.attachActivity(act);
        voiceManager = act.getMainApp().getRtvStateMgr();
        voiceManager.registerMsgHandlers(act);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        nameView = (TextView) rootView.findViewById(R.id.name);
        hintView = (TextView) rootView.findViewById(R.id.hintTv);
        videoLayout = (VideolibLayout) rootView.findViewById(R.id.videoLayout);
        bottomButtons = (RTVBottomButtons) rootView.findViewById(R.id.bottomButtons);
        bottomButtons.setClickListener(buttonListener);
        updateName();
        updateLayoutMode();
        return rootView;
    }

    private final RTVButtonListener buttonListener = new RTVButtonListener() {
        @Override
        public void onMicClick() {
            isSpeakerOn = !isSpeakerOn;
            RealTimeVoicePM msg = RealTimeVoicePM.forSubCmd(3);
            msg.setFirstFlag(isSpeakerOn);
            activity.addTask(msg);
        }

        @Override
        public void onMuteClick() {
            isMuted = !isMuted;
            RealTimeVoicePM msg = RealTimeVoicePM.forSubCmd(0);
            msg.setSecondFlag(isMuted);
            activity.addTask(msg);
        }

        @Override
        public void onFinishClick() {
            activity.addTask(RealTimeVoicePM.createVoiceOption((byte) 1));
            activity.showMessageRes(voiceManager.getRtvState() == 2 ? R.string.stop_calling : R.string.already_cancel);
            finishCall();
        }

        @Override
        public void onRecordClick() {
        }

        @Override
        public void onAcceptClick() {
            if (activity.getMainApp().getNetworkMonitor().getState() == 0) {
                activity.showMessage(activity.getStringRes(R.string.fail_to_connect_net));
                return;
            }
            activity.addTask(RealTimeVoicePM.createVoiceOption((byte) 0));
            voiceManager.setInRtv(true);
            bottomButtons.setAcceptBtnEnable(false);
        }

        @Override
        public void onRefuseClick() {
            activity.addTask(RealTimeVoicePM.createVoiceOption((byte) 2));
            activity.showMessageRes(R.string.refused);
            finishCall();
        }
    };

    @Override
    protected void registerCallbacks() {
        activity.registerHandler(14, new CmdRouter.CmdListener() {
            @Override
            public void onMessage(Message msg) {
                RealTimeVoicePM pm = RealTimeVoicePM.fromBundle(msg.getData());
                switch (pm.getSubCMD()) {
                    case 4:
                        // Only video calls (type 2) and the idle state concern this screen.
                        if (pm.getPriority() != 2 && pm.getIndex() != -1) {
                            break;
                        }
                        voiceManager.setRTVState(pm.getPriority(), pm.getIndex());
                        if (pm.getIndex() == -1) {
                            finishCall();
                        } else {
                            updateLayoutMode();
                        }
                        break;
                    case 2:
                    case 30:
                        if (!TextUtils.isEmpty(pm.getLabel())) {
                            activity.showMessage(pm.getLabel());
                        }
                        break;
                    default:
                        break;
                }
            }
        });
        activity.registerHandler(2, new CmdRouter.CmdListener() {
            @Override
            public void onMessage(Message msg) {
                ObjectInfoMessage info = ObjectInfoMessage.fromBundle(msg.getData());
                if (info.getSubCMD() != 3 || peerData == null) {
                    return;
                }
                for (int i = 0; i < info.getLevel(); i++) {
                    if (peerData.getKey().equals(info.getText(i))) {
                        peerData.setLabel(info.getTitle(i));
                        peerData.setCustomText(info.getRemark(i));
                        updateName();
                        break;
                    }
                }
            }
        });
    }

    private void updateName() {
        if (nameView != null && peerData != null) {
            nameView.setText(peerData.getLabelValue());
        }
    }

    /** State 1 shows accept and refuse; states 0 and 2 the hang-up row; state 2 starts the video. */
    private void updateLayoutMode() {
        if (bottomButtons == null) {
            return;
        }
        int state = voiceManager.getRtvState();
        bottomButtons.setLayoutMode(state == 1 ? 1 : 0);
        switch (state) {
            case 0:
                hintView.setText(R.string.video_call_out_hint);
                break;
            case 1:
                hintView.setText(R.string.video_call_in_hint);
                break;
            case 2:
                hintView.setText("");
                startVideo();
                break;
            default:
                break;
        }
    }

    /** Shows the own camera and the peer's picture once the service has sent the video address. */
    private void startVideo() {
        final VideoClientManager.ClientConfig config = voiceManager.getRtvParams();
        if (videoClient != null || config == null || videoLayout == null) {
            return;
        }
        videoClient = VideoClientManager.getInstance();
        videoClient.setDisplays(videoLayout.getCameraView(), videoLayout.getRemoteView());
        videoLayout.setCameraVisible(true);
        videoClient.setListener(new VideoClientListener() {
            @Override
            public void onConnected() {
                videoClient.startCapture(true);
                videoClient.configure(config);
                videoClient.startAll();
            }
        });
        videoClient.bind(activity.getApplicationContext());
    }

    /** Leaves the call screen for the one below it, or the main screen. */
    private void finishCall() {
        if (videoClient != null) {
            videoClient.release();
            videoClient.unbind();
            videoClient = null;
        }
        activity.setReleaseOnSwitchOut(true);
        activity.onBackClicked();
    }

    /** The video client's callbacks this screen ignores. */
    private abstract static class VideoClientListener implements VideoClientManager.ClientListener {
        public void onFrameReceived() {}
        public void onSendProgress(int sentBytes, int receivedBytes) {}
        public void onPlayVideoSuccess(int userId) {}
        public void onPlayVideoFailed(int errorCode) {}
        public void onRemoteStop() {}
        public void onStartDropFrame(int lastSeq, int seq) {}
        public void onEndDropFrame(int seq) {}
        public void onDisconnected() {}
        public void onOpenCameraFailed(int cameraId) {}
        public void onOpenCameraSuccess(int cameraId) {}
    }
}
