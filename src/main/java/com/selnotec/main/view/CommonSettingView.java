/*
 * Common settings screen with a font size label, five on/off switches, a recording-message mode
 * chooser, and links to local recordings, cache clearing and deleting all messages. Switch states
 * are read once from MainApp flags when the view is created, kept in fields as the user toggles
 * them, and sent together only when saveSettings is called. Each resume rereads the font size and
 * queues settings request 10, whose reply on command 25 sets the recording mode. Deleting all
 * messages queues chat request 74, and a command 7 sub-command 76 message reports that it is done.
 */
package com.selnotec.main.view;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.yun.qiao.iminc.R;
import com.selnotec.main.activity.ActivitySwitcher;
import com.selnotec.main.activity.BaseActivity;
import com.selnotec.main.activity.CommonSettingActivity;
import com.selnotec.main.core.CmdRouter;
import com.selnotec.main.core.MainApp;
import com.selnotec.main.misc.AppLogger;
import com.selnotec.main.misc.StatisticsHelper;
import com.selnotec.main.processPM.ChatRequest;
import com.selnotec.main.processPM.SettingsProcessMessage;
import com.selnotec.main.viewData.UserViewData;
import com.selnotec.main.widget.CommonViewRL;
import com.selnotec.main.widget.newDialog.CommonDialog;

import java.util.Arrays;

public class CommonSettingView extends BaseView {

    /**
     * Typed reference set in attachActivity. Attaching an activity that is not a
     * CommonSettingActivity throws ClassCastException on the cast.
     */
    private CommonSettingActivity settingActivity;

    //字体
    private CommonViewRL fontItem = null;
    /**
     * Expected values are -1 to 2, which updateFontText matches to labels.
     */
    private int fontSize = 0;

    //扬声器模式
    private CommonViewRL earphoneModeItem = null;
    /**
     * Each switch field mirrors its row's checked state. The click listeners update it, and
     * saveSettings sends it.
     */
    private boolean earphoneMode = false;

    //图片保存在相册
    private CommonViewRL savePhotoItem = null;
    private boolean savePhotoMode = false;

    //视频保存在相册
    private CommonViewRL saveVideoItem = null;
    private boolean saveVideoMode = false;

    //声音震动反馈
    private CommonViewRL voiceFeedbackItem = null;
    private boolean voiceFeedback = false;

    //视频反馈
    private CommonViewRL videoFeedbackItem = null;
    private boolean videoFeedback = false;

    //查看本地录音
    private CommonViewRL checkLocalRecordItem = null;

    //缓存
    private CommonViewRL clearMemoryItem = null;

    //彻底删除所有消息
    private CommonViewRL deleteAllMsgItem = null;

    //录音消息设置
    private CommonViewRL recordingItem = null;
    /**
     * An index from 0 to 2 into the recording options list. It is set by a dialog selection or by
     * the command 25 reply, and saveSettings sends it as value20.
     */
    private int recordingMsgIndex = 0;

    public CommonSettingView() {
        this.setLayoutRes(R.layout.activity_common_setting);
    }

    public static CommonSettingView create(CommonSettingActivity activity) {
        CommonSettingView view = new CommonSettingView();
        view.attachActivity(activity);
        return view;
    }

    /**
     * Also keeps the activity as a CommonSettingActivity, so the settings code can use it without
     * casting each time.
     */
    @Override
    public void attachActivity(BaseActivity activity) {
        super.attachActivity(activity);
        settingActivity = (CommonSettingActivity) activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        //获取字体视图
        fontItem = (CommonViewRL) rootView.findViewById(R.id.cvFont);
        //获取扬声器模式视图
        earphoneModeItem = (CommonViewRL) rootView.findViewById(R.id.cvEarphoneMode);
        //获取图片保存在相册视图
        savePhotoItem = (CommonViewRL) rootView.findViewById(R.id.cvSavePhotoMode);
        //获取视频保存在相册视图
        saveVideoItem = (CommonViewRL) rootView.findViewById(R.id.cvSaveVideoMode);
        //获取声音震动反馈视图
        voiceFeedbackItem = (CommonViewRL) rootView.findViewById(R.id.cvVoiceFeedback);
        //获取视频反馈视图
        videoFeedbackItem = (CommonViewRL) rootView.findViewById(R.id.cvVideoFeedback);
        //获取查看本地录音视图
        checkLocalRecordItem = (CommonViewRL) rootView.findViewById(R.id.cvCheckMyLocalRecord);
        // 清理缓存视图
        clearMemoryItem = (CommonViewRL) rootView.findViewById(R.id.cvClearMemoryData);
        //彻底删除所有消息视图
        deleteAllMsgItem = (CommonViewRL) rootView.findViewById(R.id.cvDeleteAllMsg);

        // All rows must be found before loadSwitchStates and bindClickListeners run, since both
        // use these fields.
        recordingItem = (CommonViewRL) rootView.findViewById(R.id.recordingCVRL);

        //加载选项设置
        loadSwitchStates();
        //点击事件监听
        bindClickListeners();

        return rootView;
    }

    @Override
    public void onResumeView() {
        super.onResumeView();
        // Runs on every resume, so a font change made on the font screen opened from this view
        // shows on return.
        loadSettings();
    }

    private void loadSettings() {
        // The font size comes from the app's user setting flag zero.
        fontSize = settingActivity.getMainApp().getUserSettingFlagZero();
        updateFontText();

        // Settings request 10. The command 25 handler takes its reply and sets the recording mode.
        SettingsProcessMessage pm = SettingsProcessMessage
                .create(10);
        settingActivity.addTask(pm);
    }

    /**
     * Called only from onCreateView, so switch states are not re-read on resume. The fields and
     * the rows start out equal.
     */
    private void loadSwitchStates() {
        MainApp app = settingActivity.getMainApp();
        earphoneMode = app.isUserSettingFlagOne();
        savePhotoMode = app.isUserSettingFlagTwo();
        saveVideoMode = app.isUserSettingFlagThree();
        voiceFeedback = app.isUserSettingFlagFour();
        videoFeedback = app.isUserSettingFlagFive();

        earphoneModeItem.setIsChecked(earphoneMode);
        savePhotoItem.setIsChecked(savePhotoMode);
        saveVideoItem.setIsChecked(saveVideoMode);
        voiceFeedbackItem.setIsChecked(voiceFeedback);
        videoFeedbackItem.setIsChecked(videoFeedback);
    }

    private void bindClickListeners() {
        fontItem.setOnClickListener(fontClickListener);
        earphoneModeItem.setOnClickListener(earphoneClickListener);
        savePhotoItem.setOnClickListener(savePhotoClickListener);
        saveVideoItem.setOnClickListener(saveVideoClickListener);
        voiceFeedbackItem.setOnClickListener(voiceFeedbackClickListener);
        videoFeedbackItem.setOnClickListener(videoFeedbackClickListener);
        checkLocalRecordItem.setOnClickListener(checkLocalRecordClickListener);
        clearMemoryItem.setOnClickListener(clearMemoryClickListener);
        deleteAllMsgItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With network state 0 the delete is refused and no statistic is reported.
                if (settingActivity.getMainApp().getNetworkMonitor().getState() == 0) {
                    settingActivity.showMessageRes(R.string.net_error_please_check);
                    return;
                }
                //统计
                StatisticsHelper.reportCount(10005, 0);
                showDeleteAllConfirm();
            }
        });
        recordingItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The option order must match getHeadLoader's cases 0, 1 and 2 and the stored
                // recordingMsgIndex.
                String[] list = { settingActivity.getStringRes(R.string.send_recording_and_text_in_same_time),
                        settingActivity.getStringRes(R.string.only_send_recording),
                        settingActivity.getStringRes(R.string.only_send_text) };

                new CommonDialog.Builder(settingActivity).setCancelType(
                        2).setTitleRes(R.string.recording_msg_setting).setSelectedItem(
                        recordingMsgIndex, list).setSelectionListener(
                        new CommonDialog.SelectionListener() {
                            @Override
                            public void onSelectionChanged(int[] indexArray) {
                                AppLogger.logTrace("debugTest", "CommonSettingView:onListSelection:94:indexArray=" + Arrays.toString(indexArray));
                                // Exactly one selected index is applied. Any other count is logged
                                // and leaves the previous mode in place.
                                if(indexArray.length==1){
                                    getHeadLoader(indexArray[0]);
                                }
                                else{
                                    AppLogger.logError("debugTest", "CommonSettingView:onListSelection:99:indexArray error");
                                }
                            }
                        }).show();
            }
        });
    }

    private View.OnClickListener fontClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ActivitySwitcher.switchToFontSetting(settingActivity);
        }
    };

    private View.OnClickListener savePhotoClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Network state 0 blocks this toggle with a message. The voice and video feedback
            // switches have no such check.
            if (settingActivity.getMainApp().getNetworkMonitor().getState() == 0) {
                settingActivity.showMessage(settingActivity.getStringRes(R.string.net_error_please_check));
                return;
            }
            // The field is read back from the row after toggling, so the two stay equal.
            savePhotoItem.setIsChecked(!savePhotoItem.isChecked());
            savePhotoMode = savePhotoItem.isChecked();
        }
    };

    private View.OnClickListener saveVideoClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // When isNetworkReady is false, the click is dropped without toggling.
            if (!settingActivity.isNetworkReady()) {
                return;
            }
            saveVideoItem.setIsChecked(!saveVideoItem.isChecked());
            saveVideoMode = saveVideoItem.isChecked();
        }
    };

    private View.OnClickListener earphoneClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The same network-state-0 guard as the photo switch.
            if (settingActivity.getMainApp().getNetworkMonitor().getState() == 0) {
                settingActivity.showMessage(settingActivity.getStringRes(R.string.net_error_please_check));
                return;
            }
            earphoneModeItem.setIsChecked(!earphoneModeItem.isChecked());
            earphoneMode = earphoneModeItem.isChecked();
        }
    };

    private View.OnClickListener voiceFeedbackClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Toggles with no network check.
            voiceFeedbackItem.setIsChecked(!voiceFeedbackItem.isChecked());
            voiceFeedback = voiceFeedbackItem.isChecked();
        }
    };

    private View.OnClickListener videoFeedbackClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            videoFeedbackItem.setIsChecked(!videoFeedbackItem.isChecked());
            videoFeedback = videoFeedbackItem.isChecked();
        }
    };

    private View.OnClickListener clearMemoryClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Counts the click, then opens the clear-cache screen.
            StatisticsHelper.reportCount(10006, 0);
            ActivitySwitcher.switchToClearMemoryData(activity);
        }
    };

    private View.OnClickListener checkLocalRecordClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Counts the click, then opens the local recordings screen.
            StatisticsHelper.reportCount(10004,
                                         0);
            ActivitySwitcher.switchToCheckLocalRecord(activity);
        }
    };

    private void updateFontText() {
        // Maps fontSize to its label; for example, 1 shows middle_font. A value outside -1 to 2
        // leaves the previous label.
        switch (fontSize) {
            case -1:
                fontItem.setRightContentText(R.string.default_font);
                return;
            case 0:
                fontItem.setRightContentText(R.string.big_font);
                return;
            case 1:
                fontItem.setRightContentText(R.string.middle_font);
                return;
            case 2:
                fontItem.setRightContentText(R.string.small_font);
                return;
        }
    }

    private void getHeadLoader(int hintRes) {
        int resID = R.string.recording_msg_setting;
        // An unknown index keeps the recording_msg_setting hint but is still stored. For example,
        // 2 shows only_send_text and stores 2.
        switch (hintRes) {
            case 0:
                resID = R.string.send_recording_and_text_in_same_time;
                break;
            case 1:
                resID = R.string.only_send_recording;
                break;
            case 2:
                resID = R.string.only_send_text;
                break;
        }
        recordingMsgIndex = hintRes;
        recordingItem.setRightContentHint(resID);
    }

    private void showDeleteAllConfirm(){
        // The title fills the confirm-delete format string with the all-chat-objects name.
        new CommonDialog.Builder(settingActivity)
                .setCancelType(2)
                .setTitle(String.format(settingActivity.getStringRes(R.string.confirm_delete_chat_object_all_msg),settingActivity.getStringRes(R.string.all_chat_object)))
                .setMessageRes(R.string.delete_hint)
                .setConfirmButtonRes(R.string.delete_all,
                                     new CommonDialog.ButtonClickListener() {
                                         @Override
                                         public boolean onClick(
                                                 CommonDialog dialog) {
                                             // Chat request 74 is queued only on confirm.
                                             // Completion comes back as sub-command 76 on command
                                             // 7.
                                             ChatRequest pm = ChatRequest.newBySubCmd(74);
                                             settingActivity.addTask(pm);
                                             return true;
                                         }
                                     })
                .setCancelButtonRes(R.string.cancel,
                                    new CommonDialog.ButtonClickListener() {
                                        @Override
                                        public boolean onClick(CommonDialog dialog) {
                                            return true;
                                        }
                                    })
                .show();
    }

    /**
     * Sends all switch fields and the recording mode in one settings message 0. Does nothing when
     * there is no user or the user's digit ID is empty.
     */
    public void saveSettings() {
        UserViewData user = settingActivity.getMainApp().getUserViewData();
        if (user == null) {
            return;
        }
        if (TextUtils.isEmpty(user.getDigitId())) {
            return;
        }
        SettingsProcessMessage pm = SettingsProcessMessage.create(0);
        // Sent with the values below as the message's int array.
        int[] index = new int[] { 9, 10, 0, 14, 1, 17 };
        pm.setIntArray(index);
        pm.setOption2(savePhotoMode);
        pm.setOption12(saveVideoMode);
        pm.setOption3(earphoneMode);
        pm.setOption9(voiceFeedback);
        pm.setOption10(videoFeedback);
        pm.setValue20(recordingMsgIndex);
        settingActivity.addTask(pm);
    }

    @Override
    protected void registerCallbacks() {
        registerHandler(7, new CmdRouter.CmdListener() {
            @Override
            public void onMessage(Message msg) {
                ChatRequest message = ChatRequest.fromBundle(msg.getData());
                // Only sub-command 76 shows the cleared message.
                if (message.getSubCMD() == 76) {
                    activity.showMessageRes(R.string.clear_finished);
                }
            }
        });
        registerHandler(25,
                        new CmdRouter.CmdListener() {
                            @Override
                            public void onMessage(Message msg) {
                                SettingsProcessMessage pm = SettingsProcessMessage.fromBundle(msg.getData());
                                // Only the reply to settings request 10 updates the recording mode
                                // row.
                                if (pm.getSubCMD() ==
                                        10) {
                                    recordingMsgIndex = pm.getValue20();
                                    getHeadLoader(recordingMsgIndex);
                                }
                            }
                        });
    }
}
