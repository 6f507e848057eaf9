/*
 * Lets the user switch three message prompt options (message detail, voice and vibration) and
 * opens the group message settings. On each resume of a reusable view, loadSettings reads the
 * stored values into the three CommonViewRL switches. Each toggle calls saveSettings, which sends
 * all three current values as one SettingsProcessMessage task through the activity. When system
 * notifications are off, a dialog offers to open the notification settings, both on resume and
 * whenever message detail is turned on.
 */
package com.selnotec.main.view;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.yun.qiao.iminc.R;
import com.selnotec.main.activity.ActivitySwitcher;
import com.selnotec.main.activity.BaseActivity;
import com.selnotec.main.activity.MsgPromptSettingActivity;
import com.selnotec.main.environment.CcSettingPrefs;
import com.selnotec.main.misc.AppFlags;
import com.selnotec.main.utils.DeviceNotifyStatus;
import com.selnotec.main.objmgr.HistoryLoginUser;
import com.selnotec.main.processPM.SettingsProcessMessage;
import com.selnotec.main.widget.CommonViewRL;
import com.selnotec.main.widget.newDialog.CommonDialog;

public class MsgPromptSettingView extends BaseView {

    private MsgPromptSettingActivity promptActivity = null;
    private CommonViewRL msgDetailItem = null;
    private CommonViewRL voiceItem = null;
    private CommonViewRL vibrateItem = null;
    private CommonViewRL groupItem = null;

    {
        setLayoutRes(R.layout.msg_prompt_setting);
    }

    public MsgPromptSettingView() {
    }

    public static MsgPromptSettingView newInstance(MsgPromptSettingActivity activity) {
        MsgPromptSettingView view = new MsgPromptSettingView();
        view.attachActivity(activity);
        return view;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        msgDetailItem = (CommonViewRL) rootView.findViewById(R.id.cvMsgDetail);
        voiceItem = (CommonViewRL) rootView.findViewById(R.id.cvVoicePrompt);
        vibrateItem = (CommonViewRL) rootView.findViewById(R.id.cvVibratePrompt);
        groupItem = (CommonViewRL) rootView.findViewById(R.id.cvGroupMsgSetting);
        bindClickListeners();
        return rootView;
    }

    @Override
    public void attachActivity(BaseActivity activity) {
        // Repeated attaches with the same activity return early; any other activity must be a
        // MsgPromptSettingActivity or the cast fails.
        if (promptActivity == activity) {
            return;
        }
        super.attachActivity(activity);
        promptActivity = (MsgPromptSettingActivity) activity;
    }

    private void bindClickListeners() {
        msgDetailItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This switch flips even without a network, unlike voice and vibration; turning it
                // on also checks system notifications before the save.
                msgDetailItem.setIsChecked(!msgDetailItem.isChecked());
                if (msgDetailItem.isChecked()) {
                    showNotificationTurnOnDialog();
                }
                saveSettings();
            }
        });
        voiceItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no network ready the click is ignored: the switch keeps its state and
                // nothing is sent.
                if (promptActivity.isNetworkReady()) {
                    voiceItem.setIsChecked(!voiceItem.isChecked());
                    saveSettings();
                }
            }
        });
        vibrateItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (promptActivity.isNetworkReady()) {
                    vibrateItem.setIsChecked(!vibrateItem.isChecked());
                    saveSettings();
                }
            }
        });
        groupItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivitySwitcher.switchToGroupsMsgSetting(promptActivity);
            }
        });
    }

    private void loadSettings() {
        HistoryLoginUser user = promptActivity.getMainApp().getHistoryUserData();
        // Every option starts as on and stays on when there is no history user or no prefs; true
        // is also passed to each prefs getter.
        boolean msgDetail = true, voiceEnabled = true, vibrateEnabled = true;
        if (user != null) {
            CcSettingPrefs prefs = CcSettingPrefs.getInstance(promptActivity.getMainApp(), user.getDigitId(), false);
            if (prefs != null) {
                msgDetail = prefs.isDisplayMsgDetail(true);
                voiceEnabled = prefs.isMsgVoice(true);
                vibrateEnabled = prefs.isMsgVibrate(true);
            }
        }
        msgDetailItem.setIsChecked(msgDetail);
        voiceItem.setIsChecked(voiceEnabled);
        vibrateItem.setIsChecked(vibrateEnabled);
    }

    /**
     * Sends every option, not only the one that changed, so the three switch states are always
     * written together.
     */
    public void saveSettings() {
        boolean msgDetail = msgDetailItem.isChecked();
        boolean voiceEnabled = voiceItem.isChecked();
        boolean vibrateEnabled = vibrateItem.isChecked();

        SettingsProcessMessage cmd = SettingsProcessMessage.create(0);
        // Each type number matches the setOptionN call that carries its value: 5 with message
        // detail, 7 with voice, 6 with vibration.
        int[] itemTypes = new int[] { 5, 7, 6 };
        cmd.setIntArray(itemTypes);
        cmd.setOption5(msgDetail);
        cmd.setOption7(voiceEnabled);
        cmd.setOption6(vibrateEnabled);

        promptActivity.addTask(cmd);
    }

    @Override
    public void onResumeView() {
        // A non-reusable view returns before loading settings or showing the dialog.
        if (!isReusable()) {
            return;
        }
        loadSettings();
        // The notification check runs on every resume, so the dialog comes back for as long as
        // notifications stay off.
        showNotificationTurnOnDialog();
    }

    private void showNotificationTurnOnDialog() {
        // Returns at once when system notifications are enabled, so the dialog appears only when
        // they are off.
        if (DeviceNotifyStatus.getInstance(activity).areNotificationsEnabled(activity)) {
            return;
        }
        // 提示打开系统通知：确认则打开系统通知设置页面，取消则关闭提示框
        new CommonDialog.Builder(activity).setCancelType(1)
                .setTitle(activity.getStringRes(R.string.turn_on_notification))
                .setMessageText(activity.getStringRes(R.string.turn_on_notification_describe))
                .setConfirmButtonRes(R.string.turn_on, new CommonDialog.ButtonClickListener() {
                    // The confirm button opens the system notification settings, while the cancel
                    // button does nothing more; both listeners return true.
                    @Override
                    public boolean onClick(CommonDialog dialog) {
                        AppFlags.openNotificationSettings(activity);
                        return true;
                    }
                }).setCancelButtonRes(R.string.letter, new CommonDialog.ButtonClickListener() {
            @Override
            public boolean onClick(CommonDialog dialog) {
                return true;
            }
        }).show();
    }
}
