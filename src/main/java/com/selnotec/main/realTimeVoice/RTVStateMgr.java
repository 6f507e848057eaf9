/*
 * Tracks a single real-time voice or video call session for the app: its type, state, target chat
 * key, mode, speaking flag and an ordered member list of badges. Activities call checkEnterState
 * or joinRTVChannel to start a session, and handleStateAction or cleanAllData to end it.
 * registerMsgHandlers attaches two command listeners to an activity. They rebuild or patch
 * memberList and tell ListenerHolder listeners through the "notify_rtv_calling_list" event.
 * setRTVState requests audio focus for any state other than -1 and gives it up on -1. closeRtvTime
 * keeps a new session from starting within two seconds of the last cleanup.
 */
package com.selnotec.main.realTimeVoice;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;

import com.zallarix.video.VideoClientManager;
import com.yun.qiao.iminc.R;
import com.selnotec.main.activity.ActivitySwitcher;
import com.selnotec.main.activity.BaseActivity;
import com.selnotec.main.activity.realtimevoice.RTVConferenceCallingActivity;
import com.selnotec.main.activity.realtimevoice.RTVSingleActivity;
import com.selnotec.main.activity.realtimevoice.VideoCallActivity;
import com.selnotec.main.core.CmdRouter;
import com.selnotec.main.core.MainApp;
import com.selnotec.main.misc.AppLogger;
import com.selnotec.main.misc.CommonUtils;
import com.selnotec.main.misc.DeviceConstants;
import com.selnotec.main.misc.FileUtil;
import com.selnotec.main.misc.HashList;
import com.selnotec.main.misc.PhoneHelper;
import com.selnotec.main.misc.TimeUtil;
import com.selnotec.main.objmgr.list.ListenerHolder;
import com.selnotec.main.processPM.ObjectInfoMessage;
import com.selnotec.main.processPM.RealTimeVoicePM;
import com.selnotec.main.serialization.selectMember.CreateRTVConferenceItem;
import com.selnotec.main.viewData.ItemBadge;
import com.selnotec.main.viewData.UserViewData;
import com.selnotec.main.widget.RecordTranslate.engine.AndroidRecordEngine;
import com.selnotec.main.widget.newDialog.CommonDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * 实时语音状态
 */

public class RTVStateMgr extends ListenerHolder {

    /**
     * Used by showRecordPermissionDialog, which passes true when the user picks the settings
     * button and false on cancel.
     */
    public interface PermissionCallback {

        void onResult(boolean showSettings);
    }

    /**
     * Used by checkPermission to report whether a short test recording turned out valid.
     */
    public interface ResultCallback {

        void onCheckResult(boolean isSuccess);
    }

    private MainApp mainApp;
    /**
     * Built only by createRtvParams when sub-command 27 arrives, and set back to null by
     * resetState, so getRtvParams returns null outside that window.
     */
    private VideoClientManager.ClientConfig rtvParams;
    private String channelName = "";        // 用于接收RTV的频道名字
    private boolean inRtv = false;
    /**
     * Starts as null, is set when joinRTVChannel claims a type 0 or type 2 session, and becomes an
     * empty string after resetState; checkEnterState compares against it.
     */
    private String hashKey = null;

    private boolean speaking = false;
    /**
     * -1 means no session; joinRTVChannel sets it to the requested type, and setRTVState
     * overwrites it.
     */
    private int rtvType = -1;             // 实时语音群聊(上带的类型)
    /**
     * -1 means idle; joinRTVChannel sets 0, and handleStateAction treats 0 and 2 differently from
     * 1.
     */
    private int rtvState = -1;             // 实时语音当前状态
    private int mode = 2;
    /**
     * Once resetState or showRecordPermissionDialog sets this, both float-window paths stay silent
     * until setHideAlertWindow(false) is called.
     */
    private boolean hideAlertWindow = false;
    /**
     * Keyed by member hash, so a key appears at most once; insertion position matters because
     * addMemberToList inserts at the front and the loops append at the end.
     */
    private HashList<String, ItemBadge> memberList;

    /**
     * Elapsed-clock milliseconds of the last cleanAllData call; zero until the first cleanup.
     */
    private long closeRtvTime = 0;

    public RTVStateMgr(MainApp mainApp) {

        this.mainApp = mainApp;
        memberList = new HashList<>();
    }

    /**
     * 通知实时语音成员列表是否有成员
     */
    private void updateCallingList() {

        // The listener is told whether the list has any entry.
        notifyDataChanged("notify_rtv_calling_list", memberList.size() > 0);
    }

    /**
     * Carries the key of one member whose details were just filled in, under the same event name
     * that updateCallingList uses with a boolean.
     */
    private void notifyCallingList(String chatHashKey) {

        notifyWithText("notify_rtv_calling_list", chatHashKey);
    }

    /**
     * 设置实时语音类型和状态
     *
     * @param type  实时语音类型
     * @param state 实时语音状态
     */
    public void setRTVState(int type, int state) {

        AppLogger.logFatal("realTimeVoice ", "测试 RTVStateMgr(setRTVState) : type=" + type + ",state=" + state);
        this.rtvType = type;
        this.rtvState = state;
        // State -1 is the idle case: mode, inRtv and speaking go back to their defaults and audio
        // focus is released. Any other state asks for focus again on every call.
        if (rtvState == -1) {
            mode = 2;
            mainApp.getAudioFocusHelper().abandonFocus();
            inRtv = false;
            speaking = false;
        } else {
            mainApp.getAudioFocusHelper().requestFocus();
        }
    }

    /**
     * 获取实时语音当前状态
     */
    public int getRtvState() {

        return rtvState;
    }

    public void setChatHashKey(String chatHashKey) {
        // Logs the caller stack with each change, so every write of the session key can be traced.
        AppLogger.logFatal("debugTest", "QRX RTVStateMgr(setChatHashKey) : _hashKey="+chatHashKey);
        AppLogger.logCallerStack();
        this.hashKey = chatHashKey;
    }

    public String getChatHashKey() {
        return hashKey;
    }

    public void setInRtv(boolean isInRtv) {
        inRtv = isInRtv;
    }

    public boolean isInRtv() {
        return inRtv;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public int getMode() {
        return mode;
    }

    /**
     * Replaces any earlier config: ip goes to address, user to userId and rc to targetId.
     */
    private void createRtvParams(String ip, int port, int user, int rc) {
        rtvParams = new VideoClientManager.ClientConfig();
        rtvParams.address = ip;
        rtvParams.targetId = rc;
        rtvParams.userId = user;
    }

    public VideoClientManager.ClientConfig getRtvParams() {

        return rtvParams;
    }

    public void setHideAlertWindow(boolean hideAlertWindow) {

        this.hideAlertWindow = hideAlertWindow;
    }

    /**
     * 显示实时语音 / 视频通话浮窗
     * @param type  实时语音 视频通话
     */
    public void showFloatWindow(int type) {

        // Shown only when not suppressed, the screen is interactive, a session is active and
        // the requested type matches the current one.
        if (!hideAlertWindow && mainApp.getProximityWakeUtil().isInteractive()
                && rtvState != -1 && type == rtvType) {
            // The float window is requested from whichever activity is on top of the app's stack;
            // if the stack has none, nothing is shown.
            BaseActivity activity = mainApp.getActivityStackManager().getTopActivity();
            if (activity == null) {
                AppLogger.logInfo("realTimeVoice ", "RTVStateMgr(showFloatWindow) : activity is null");
                return;
            }
            if (checkFloatPermission(activity)) {
                // Type 2 queues sub-command 25 and every other type queues 23, matching
                // sendFloatMessage.
                activity.addTask(RealTimeVoicePM.forSubCmd(type == 2 ? 25 : 23));
            }
        }
    }

    /**
     * 是否有浮窗权限
     */
    private boolean checkFloatPermission(final BaseActivity activity) {


        // Permission counts as missing for one named manufacturer from API 23 up, or for any
        // device above API 24, whenever overlay drawing is not allowed. Other makers on API 23 or
        // 24 pass without a check.
        if (Build.MANUFACTURER.equalsIgnoreCase("XiaoMi") && Build.VERSION.SDK_INT >= 23 && !Settings.canDrawOverlays(activity)
                || Build.VERSION.SDK_INT > 24 && !Settings.canDrawOverlays(activity)) {
            AppLogger.logFatal("debugTest", "QRX RTVStateMgr(checkFloatPermission) : ");
            // The dialog text switches to the video wording when rtvType is 2. Its confirm button
            // opens the overlay-permission screen for this app's package and flags the activity as
            // waiting for a permission result.
            new CommonDialog.Builder(activity).setCancelType(2)
                    .setTitleRes(R.string.float_permission_failed).setMessageRes(rtvType == 2 ?
                    R.string.video_permission_failed_content : R.string.float_permission_failed_content)
                    .setConfirmButtonRes(R.string.open_float_permission, new CommonDialog.ButtonClickListener() {

                        @Override
                        public boolean onClick(CommonDialog dialog) {

                            AppLogger.logFatal("debugTest", "QRX RTVStateMgr(onClick) : ");
                            Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                                    Uri.parse("package:" + mainApp.getPackageName()));
                            activity.startActivity(intent);
                            activity.setWaitingForPermission(true);
                            return true;
                        }
                    })
                    .show();
            // Returning false stops showFloatWindow from queuing the window command.
            return false;
        }
        return true;
    }

    /**
     * 发送消息到后台界面框（浮窗）
     */
    @TargetApi(Build.VERSION_CODES.M)
    public void sendFloatMessage(BaseActivity activity) {
        // Unlike showFloatWindow, this does not check the screen, the session state or the type.
        // Below API 23, or without overlay permission, it does nothing and shows no dialog.
        AppLogger.logFatal("debugTest", "QRX RTVStateMgr(sendFloatPM) : mIsHideAlertWindow=" + hideAlertWindow);
        if (hideAlertWindow) {
            return;
        }
        // 检测是否有悬浮窗权限
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && Settings.canDrawOverlays(activity)) {
            activity.addTask(RealTimeVoicePM.forSubCmd(rtvType == 2 ? 25 : 23));
        }
    }

    /**
     * 更新成员列表
     *
     * @param names 成员hashKey
     */
    public void updateMemberList(List<String> names) {

        //添加自己到第一个
        addMemberToList(mainApp.getUserViewData().getKey());

        // Names already in the list, including the user's own key, are skipped, so duplicates in
        // the input add nothing.
        for (String hashKey : names) {
            if (!memberList.containsKey(hashKey)) {
                memberList.putLast(hashKey, new ItemBadge(hashKey));
            }
        }

        // Pads with the device key while there are fewer than 9 entries. For example, self plus 3
        // new names gives 4, so the device key is put at the front, ahead of the user's own key.
        if (memberList.size() < 9) {
            addMemberToList(DeviceConstants.DEVICE_KEY);
        }
    }

    public HashList<String, ItemBadge> getMemberList() {

        return memberList;
    }

    /**
     * 处理VIEW上的按钮的改变,建立/断开实时语音时
     *
     * @param activity 对应视图的父类,
     */
    public void handleStateAction(BaseActivity activity) {

        // States 0 and 2 send sub-command 5 with mode 2, state 1 sends it with mode 3, and other
        // states send nothing. cleanAllData runs in every case.
        if (rtvState == 2 || rtvState == 0) {
            RealTimeVoicePM pm = RealTimeVoicePM.forSubCmd(5);
            pm.setMode((byte) 2);
            activity.addTask(pm);
        } else if (rtvState == 1) {
            RealTimeVoicePM pm = RealTimeVoicePM.forSubCmd(5);
            pm.setMode((byte) 3);
            activity.addTask(pm);
        }
        cleanAllData();
    }

    public void sendMemberOpCmd(BaseActivity activity, int opt, int count, ArrayList<String> memList) {

        // opt travels as the message priority and count as its index alongside the name list.
        RealTimeVoicePM pm = RealTimeVoicePM.forSubCmd(8);
        pm.setPriority(opt);
        pm.setIndex(count);
        pm.setNameList(memList);
        activity.addTask(pm);
    }


    /**
     * 根据上带参数来判断是进入实时语音聊天，还是直接进入群聊实时语音
     * 检查实时语音状态
     *
     * @param activity 实时语音发起方所在的FRAGMENT，界面
     * @param hashKey  要进入的实时语音群的HashKey
     */
    public int checkEnterState(BaseActivity activity, String hashKey, int chatType) {

        // Return codes: -2 for missing activity or key, -5 within two seconds of a close, -4
        // during a phone call, 0 when free, 1 when already in this same session, 2 when busy, and
        // -1 for an unknown state. Only 0, 1 and 2 lead to action in joinRTVChannel.
        if (activity == null) {
            return -2;
        }
        // Only type 0 needs a target key; the conference type 1 may pass null.
        if (chatType == 0) {
            if (hashKey == null || hashKey.equals("")) {
                return -2;
            }
        }

        // Example: a close at 10000 ms and a retry at 11500 ms give 1500, which is under 2000, so
        // the result is -5.
        if (TimeUtil.updateElapsedMillis() - closeRtvTime < 2000) {
            AppLogger.logError("amber_qt", "RTVStateMgr:checkEnterRes:287: mCloseRtvTime=" + closeRtvTime);
            return -5;
        }

        int res;
        // Call state 2 is the platform's off-hook value, meaning a phone call is active, so the
        // user is told and entry is refused.
        if (PhoneHelper.getCallState(activity) == 2) {
            activity.showMessage(activity.getString(R.string.rtv_opp_gsm_offhook));
            return -4;
        }

        if (rtvType == -1) {
            res = 0;
        } else {
            switch (rtvState) {
                // A type left over with an idle state is cleared here, so the session counts as
                // free.
                case -1:
                    rtvType = -1;
                    res = 0;
                    break;
                case 0:
                case 1:
                case 2:
                    // For types 0 and 2, the same key returns 1 (resume) and a different or null
                    // stored key returns 2. Any other type returns 2 even for the same group.
                    if (CommonUtils.containsValue(rtvType, new int[]{0, 2})) {
                        if (this.hashKey == null || !this.hashKey.equals(hashKey)) {
                            res = 2;
                        } else {
                            res = 1;
                        }
                    } else {
                        res = 2;
                    }
                    break;
                default:
                    res = -1;
                    break;
            }
        }
        return res;
    }


    /**
     * 加入实时语音群
     * 发送请求创建一个新的实时语音群,新的实时语音群,类型:单人实时语音/视频通话/多人实时语音
     *
     * @param activity 实时语音发起方所在的FRAGMENT，界面
     * @param hashKey  多人语音中的上带参数,为实时语音群HashKey,为单人实时语音/视频通话中的上带参数,为聊天用户的HashKey
     * @param type     实时语音类型
     */
    public void joinRTVChannel(BaseActivity activity, String hashKey, int type) {

        // Network state 0 stops the join before any session state is touched.
        if (activity.getMainApp().getNetworkMonitor().getState() == 0) {
            activity.showMessage(activity.getStringRes(R.string.net_error_please_check));
            return;
        }

        UserViewData mViewData = activity.getMainApp().getUserViewData();
        if (mViewData == null) {
            return;
        }

        if (mViewData.isBanSpeak()) {
            activity.showMessageRes(R.string.you_already_ban_speak);
            return;
        }

        // The requested type is passed as chatType, so only type 0 joins need a non-empty key.
        int enterRes = checkEnterState(activity, hashKey, type);
        AppLogger.logInfo("realTimeVoice ", "RTVStateMgr(joinRTVChannel) :m_curRTVType=" + rtvType
                + ",m_curRTVState=" + rtvState
                + ",_enterType=" + enterRes);
        switch (enterRes) {
            case 0:
                // Types 0 and 2 claim the session at once by setting type, state 0 and key before
                // switching screens. Type 1 only opens member selection and leaves the state
                // unchanged.
                switch (type) {
                    case 0:
                        rtvType = type;
                        rtvState = 0;
                        this.hashKey = hashKey;
                        ActivitySwitcher.switchToRTVSingle(activity);
                        break;

                    case 1:
                        ActivitySwitcher.switchToSelectMember(activity,
                                new CreateRTVConferenceItem());
                        break;

                    case 2:
                        rtvType = type;
                        rtvState = 0;
                        this.hashKey = hashKey;
                        ActivitySwitcher.switchToVideoCall(activity, hashKey);
                        break;

                    default:
                        break;
                }
                break;
            case 1:


                // Resuming reopens the screen only for single voice; a matching video session gets
                // no action here.
                if (type == 0) {
                    ActivitySwitcher.switchToRTVSingle(activity);
                }
                break;
            case 2:
                activity.showMessage(activity.getStringRes(R.string.rtv_is_busy));
                break;
            default:
                break;
        }
    }

    public void showRecordPermissionDialog(final BaseActivity activity, final PermissionCallback callback) {


        // The dialog appears only when the caller is one of the three call screens; any other
        // activity, or null, returns quietly.
        if (activity == null || (!(activity instanceof RTVConferenceCallingActivity)
                && !(activity instanceof RTVSingleActivity) && !(activity instanceof VideoCallActivity))) {
            return;
        }
        // Keeps the float window from popping up while the user is sent away to settings.
        hideAlertWindow = true;
        new CommonDialog.Builder(activity).setCancelType(0)
                .setMessageRes(R.string.has_no_permission_to_record)
                .setConfirmButtonRes(R.string.settings, new CommonDialog.ButtonClickListener() {

                    @Override
                    public boolean onClick(CommonDialog dialog) {
                        // The callback runs before the general system settings screen is opened.
                        callback.onResult(true);

                        Intent settingsIntent = new Intent(Settings.ACTION_SETTINGS);

                        activity.startActivity(settingsIntent);

                        return true;
                    }
                })
                .setCancelButtonRes(R.string.cancel, new CommonDialog.ButtonClickListener() {

                    @Override
                    public boolean onClick(CommonDialog dialog) {
                        callback.onResult(false);
                        return true;
                    }
                })
                .show();
    }

    /**
     * 录音权限是否开启
     */
    @SuppressLint("HandlerLeak")
    public void checkPermission(BaseActivity activity, final ResultCallback callback) {

        // The test recording goes to a temp file in the U_AUD directory and is deleted once the
        // check is done.
        final String path = activity.getMainApp().getPathConfig().getDirPath("U_AUD") + "temp.amr";
        final AndroidRecordEngine engine = new AndroidRecordEngine();
        // A no-argument Handler binds to the calling thread's Looper, so this method must run on a
        // thread that has one, such as the main thread.
        final Handler handler = new Handler() {

            // Overriding dispatchMessage handles the single delayed message: it stops recording,
            // reads validity, reports it, and then removes the temp file.
            @Override
            public void dispatchMessage(Message msg) {
                engine.stop();
                boolean success = engine.isRecordValid();
                AppLogger.logDebug("realTimeVoice checkPermission = success =" + success);
                callback.onCheckResult(success);
                FileUtil.deleteFile(path);
            }
        };
        try {

            AppLogger.logDebug("realTimeVoice checkPermission start 0");
            engine.start(path);
            AppLogger.logInfo("realTimeVoice ", "测试 RTVStateMgr(checkPermission) :" +
                    "start 1 ");
            // The engine records for 500 ms before the result is judged.
            handler.sendEmptyMessageDelayed(0, 500);
            AppLogger.logInfo("realTimeVoice ", "测试 RTVStateMgr(checkPermission) :" +
                    "start 2 ");

        } catch (Exception e) {

            // If start throws, the message is never posted, so the caller is told the check failed.
            AppLogger.logErrorWithThrowable("realTimeVoice ", e);
            callback.onCheckResult(false);
        }
    }

    public void resetState() {

        // Goes through setRTVState so audio focus is given up and mode, inRtv and speaking
        // are reset as well.
        setRTVState(-1, -1);
        // After this reset, checkEnterState compares new keys against an empty string rather than
        // null.
        hashKey = "";
        inRtv = false;
        mode = 2;
        hideAlertWindow = true;
        rtvParams = null;
        memberList.clear();
        speaking = false;
        hideAlertWindow = true;
    }

    /**
     * Inserts at the front with badge 1 and does nothing if the key already exists.
     */
    private void addMemberToList(String key) {

        if (!memberList.containsKey(key)) {
            ItemBadge item = new ItemBadge(key);
            item.setBadge((byte) 1);
            memberList.putFirst(key, item);
        }
    }

    public void cleanAllData() {
        AppLogger.logFatal("debugTest", "QRX RTVStateMgr(cleanAllData) : ");
        // Stamped before anything is reset so the two-second guard in checkEnterState counts from
        // this cleanup.
        closeRtvTime = TimeUtil.updateElapsedMillis();
        super.release();
        resetState();
    }

    /**
     * Command 14 carries RealTimeVoicePM session updates and command 2 carries ObjectInfoMessage
     * details; both act on the shared memberList.
     */
    public void registerMsgHandlers(final BaseActivity activity) {

        activity.registerHandler(14, new CmdRouter.CmdListener() {

            @Override
            public void onMessage(Message msg) {
                final RealTimeVoicePM pm = RealTimeVoicePM.fromBundle(msg.getData());
                int cmd = pm.getSubCMD();
                int level;
                StringBuilder sb = new StringBuilder("realTimeVoice RTVStateMgr(onBackGroundMsg) cmd=" + cmd);
                switch (cmd) {
                    // Full replace: the list is cleared, self is added, and each received hash is
                    // appended with its own badge byte. The device key is added when the received
                    // count is below 9; for example 8 items pad and 9 do not. Listeners are always
                    // notified.
                    case 11:

                        int size = pm.getCount();

                        memberList.clear();

                        UserViewData viewData = mainApp.getUserViewData();
                        if (viewData != null) {
                            addMemberToList(viewData.getKey());
                        } else {
                            AppLogger.logError("amber_qt", "RTVStateMgr:onBackGroundMsg:502: viewData = null");
                        }

                        for (int i = 0; i < size; i++) {

                            String hash = pm.getItemText(i);

                            ItemBadge item = new ItemBadge(hash);
                            item.setBadge(pm.getItemByte(i));
                            memberList.putLast(hash, item);
                        }

                        if (size < 9) {
                            addMemberToList(DeviceConstants.DEVICE_KEY);
                        }
                        updateCallingList();
                        break;

                    case 12:           // 说话队列变化

                        // opt 0 adds, 1 removes and 2 updates badges. level counts real changes,
                        // and listeners are told only when it is non-zero.
                        byte opt = pm.getMode();
                        level = 0;
                        size = pm.getCount();
                        sb.append(",size=").append(size);
                        sb.append(",opt=").append(opt);
                        sb.append("[");
                        switch (opt) {
                            case 0:
                                // The device key is dropped first so new members come before it is
                                // re-added at the front if room remains.
                                memberList.remove(DeviceConstants.DEVICE_KEY);
                                for (int i = 0; i < size; i++) {

                                    String name = pm.getItemText(i);
                                    sb.append(",hashKey=").append(name);
                                    if (!memberList.containsKey(name)) {
                                        ItemBadge item = new ItemBadge(name);
                                        sb.append(",mRTVMemList.size()=").append(size).append(",size=").append(size);
                                        item.setBadge((byte) 0);
                                        memberList.putLast(name, item);
                                        level++;
                                    }
                                }

                                if (memberList.size() < 9) {
                                    addMemberToList(DeviceConstants.DEVICE_KEY);
                                }
                                sb.append("]");

                                break;

                            case 1:      // 删除成员

                                for (int i = 0; i < size; i++) {
                                    String name = pm.getItemText(i);
                                    if (memberList.containsKey(name)) {
                                        memberList.remove(name);
                                        // Removing members can open room again, so the device key
                                        // is restored once the list falls below 9.
                                        if (!memberList.containsKey(DeviceConstants.DEVICE_KEY) && memberList.size() < 9) {
                                            addMemberToList(DeviceConstants.DEVICE_KEY);
                                        }
                                        level++;
                                    }
                                }
                                break;

                            case 2:  // 更新成员状态

                                for (int i = 0; i < size; i++) {
                                    String name = pm.getItemText(i);
                                    byte state = pm.getItemByte(i);
                                    if (memberList.containsKey(name)) {
                                        memberList.get(name).setBadge(state);
                                        sb.append(",hashKey=").append(name).append(",state=").append(state);
                                        level++;
                                    }
                                }
                                break;


                        }

                        if (level != 0) {        // 有变化才更新
                            updateCallingList();
                        }
                        break;

                    case 27:
                        AppLogger.logInfo("VIDEO_CALL", "VideoCallView(onBackGroundMsg) : SUB_VC_PARAMS");

                        // Address, port and target come from the message bundle, and the user id
                        // comes from the user's own view data index.
                        createRtvParams(pm.getString("18/"),
                                pm.getInt("19/"), mainApp.getUserViewData().getIndex(),
                                pm.getInt("20/"));
                        break;

                    case 28:
                        // A non-zero kind unregisters the proximity wake helper and runs the
                        // cache's resume hook for this activity.
                        if (pm.getKind() != 0) {
                            mainApp.getProximityWakeUtil().unregister();
                            mainApp.getMiscCache().onActivityResume(activity);
                        }
                        break;
                }
                AppLogger.logDebug(sb.toString());
            }
        });

        activity.registerHandler(2, new CmdRouter.CmdListener() {

            @Override
            public void onMessage(Message msg) {

                ObjectInfoMessage vm = ObjectInfoMessage.fromBundle(msg.getData());
                int size = vm.getLevel();
                // The loop stops at the first key found in memberList, whatever the sub-command
                // is. With keys [a, b] and a present, b is never looked at.
                for (int i = 0; i < size; i++) {
                    String key = vm.getText(i);
                    if (memberList.containsKey(key)) {
                        if (vm.getSubCMD() == 3) {

                            // Sub-command 3 fills every display field and marks the badge loaded,
                            // then tells listeners which key changed.
                            ItemBadge item = memberList.get(key);
                            item.setLabel(vm.getTitle(i));
                            item.setCustomText(vm.getRemark(i));
                            item.setUrl(vm.getUrl(i));
                            item.setTitle(vm.getImageUrl(i));
                            item.setMemo(vm.getIconUrl(i));
                            item.setOrder(vm.getOrder(i));
                            item.setLabel2(vm.getName(i));
                            item.setLoaded(true);

                            notifyCallingList(key);
                        }
                        break;
                    }
                }
            }
        });
    }

    public void setChannelName(String name) {

        channelName = name;
    }

    public String getChannelName() {

        return channelName;
    }

    public boolean isSpeaking() {

        return speaking;
    }

    public void setSpeaking(boolean speaking) {

        this.speaking = speaking;
    }
}
