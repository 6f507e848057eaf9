package com.selnotec.main.view;

import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.yun.qiao.iminc.R;
import com.selnotec.main.activity.BaseActivity;
import com.selnotec.main.activity.ScreenShotReceiveSettingActivity;
import com.selnotec.main.core.CmdRouter;
import com.selnotec.main.objects.ChatTarget;
import com.selnotec.main.processPM.ChatRequest;
import com.selnotec.main.processPM.FriendSpMessage;

public class ScreenShotMsgReceiveSettingView extends BaseView implements View.OnClickListener {
    private ScreenShotReceiveSettingActivity settingActivity = null;
    private String chatId = null;
    private ImageView newMsgHintIcon;
    private ImageView receiveAndRemindIcon;
    private ImageView receiveNotRemindIcon;
    private TextView notReadNumText;
    private TextView notReadNumHintText;
    private int unreadCount;
    private byte receiveType;

    public ScreenShotMsgReceiveSettingView() {
        setLayoutRes(R.layout.act_screen_shot_msg_receive_setting);
    }

    public static ScreenShotMsgReceiveSettingView create(BaseActivity activity) {
        ScreenShotMsgReceiveSettingView viewBox = new ScreenShotMsgReceiveSettingView();
        viewBox.attachActivity(activity);
        return viewBox;
    }

    @Override
    public void attachActivity(BaseActivity activity) {
        settingActivity = (ScreenShotReceiveSettingActivity) activity;
        super.attachActivity(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        newMsgHintIcon = (ImageView) rootView.findViewById(R.id.iv_new_msg_hint);
        receiveAndRemindIcon = (ImageView) rootView.findViewById(R.id.iv_receive_and_remind);
        receiveNotRemindIcon = (ImageView) rootView.findViewById(R.id.iv_receive_not_remind);
        notReadNumText = (TextView) rootView.findViewById(R.id.tv_not_read_num);
        notReadNumHintText = (TextView) rootView.findViewById(R.id.tv_not_read_num_hint);
        rootView.findViewById(R.id.rl_receive_and_remind).setOnClickListener(this);
        rootView.findViewById(R.id.rl_receive_not_remind).setOnClickListener(this);
        return rootView;

    }

    @Override
    public void onResumeView() {
        super.onResumeView();
        if (isReusable()) {
            unreadCount = receiveType;
            receiveAndRemindIcon.setVisibility(unreadCount == 0 ? View.VISIBLE : View.GONE);
            receiveNotRemindIcon.setVisibility(unreadCount == 4 ? View.VISIBLE : View.GONE);
            updateReceiveState(unreadCount);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_receive_and_remind:
                receiveType = 0;
                sendReceiveSetting(receiveType);
                setRemindIcons(true);
                updateReceiveState(receiveType);
                break;
            case R.id.rl_receive_not_remind:
                receiveType = 4;
                sendReceiveSetting(receiveType);
                setRemindIcons(false);
                updateReceiveState(receiveType);
                break;
            default:
                break;
        }
    }

    private void setRemindIcons(boolean b) {
        receiveAndRemindIcon.setVisibility(b ? View.VISIBLE : View.GONE);
        receiveNotRemindIcon.setVisibility(b ? View.GONE : View.VISIBLE);
    }

    private void sendReceiveSetting(byte type) {
        // 0 表示当前无网络连接
        if (settingActivity.getMainApp().getNetworkMonitor().getState() == 0) {
            settingActivity.showMessage(settingActivity.getStringRes(R.string.net_error_please_check));
            return;
        }
        FriendSpMessage friendSpMessage = FriendSpMessage.createWithSubCmd(13);
        friendSpMessage.setFriendId(ChatTarget.parseId(chatId));
        friendSpMessage.setFriendIsPush(type);
        settingActivity.addTask(friendSpMessage);
    }

    public void setChatId(String chatId) {
        this.chatId = chatId;
    }

    private void updateReceiveState(int unreadCount) {
        switch (unreadCount) {
            case 0:
                newMsgHintIcon.setVisibility(View.GONE);
                notReadNumText.setVisibility(View.VISIBLE);
                notReadNumHintText.setVisibility(View.GONE);
                break;
            case 4:
                newMsgHintIcon.setVisibility(View.VISIBLE);
                notReadNumText.setVisibility(View.GONE);
                notReadNumHintText.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }
    }

    @Override
    protected void registerCallbacks() {
        registerHandler(7, new CmdRouter.CmdListener() {
            @Override
            public void onMessage(Message msg) {
                ChatRequest request = ChatRequest.fromBundle(msg.getData());
                switch (request.getSubCMD()) {
                    case 15: // 全部未读数
                        getHeadLoader(request.getTotalUnreadNum());
                        break;
                    default:
                        break;
                }
            }
        });
    }

    public void getHeadLoader(int num) {
        if (num <= 0) {
            settingActivity.setTitleRedBgVisible(false);
        } else {
            String numString;
            if (num > 99) {
                numString = "99+";
            } else {
                numString = num + "";
            }
            settingActivity.setTitleRedBgText(numString);
        }
    }
}
