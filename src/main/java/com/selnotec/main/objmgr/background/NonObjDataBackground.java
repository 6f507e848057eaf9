/*
 * Handles traffic that is not chat: it owns the SettingData and a CallOptions instance, keeps one
 * OfflineDataMgr per digit id, and registers listeners 55, 54 and 25 on the service. Listeners 55
 * and 54 only turn a sub-command into a protocol request. Listener 25 applies settings changes,
 * saves SettingData when needed and reports each changed group of options to the server, and it
 * also answers some queries directly with a SettingsProcessMessage. loadSettings fills settings
 * for a digit id, falling back to the last logged-in user, and clean resets settings, helper, the
 * offline managers and OfflineDataStore.
 */
package com.selnotec.main.objmgr.background;

import android.os.Message;

import com.selnotec.main.core.CoService;
import com.selnotec.main.core.NotifyRouter;
import com.selnotec.main.environment.OfflineDataStore;
import com.selnotec.main.misc.AppLogger;
import com.selnotec.main.misc.HashList;
import com.selnotec.main.objects.ChatTarget;
import com.selnotec.main.objects.DepartMember;
import com.selnotec.main.objects.ContactRecord;
import com.selnotec.main.objects.GroupInfo2;
import com.selnotec.main.objmgr.CallOptions;
import com.selnotec.main.objmgr.HistoryLoginUser;
import com.selnotec.main.objmgr.SettingData;
import com.selnotec.main.offline.OfflineDataMgr;
import com.selnotec.main.processPM.GroupInviteMessage;
import com.selnotec.main.processPM.SettingsProcessMessage;
import com.selnotec.main.processPM.UserListMessage;
import com.selnotec.main.protocol.LoginOptionProtocol;
import com.selnotec.main.protocol.NotifySettingProtocol;
import com.selnotec.main.protocol.OfficeDataProtocol;
import com.selnotec.main.protocol.PayServiceProtocol;
import com.selnotec.main.protocol.ReportStateCheckProtocol;
import com.selnotec.main.protocol.ReportViolationProtocol;
import com.selnotec.main.protocol.SdmsgPeriodProtocol;
import com.selnotec.main.protocol.SystemConfigProtocol;
import com.selnotec.main.protocol.UserInfoProtocol;
import com.selnotec.main.serialization.ReportViolationData;

/**
 * 非聊天会话、Session的管理类
 */

public class NonObjDataBackground extends BackgroundBase {

    /**
     * Created once in the constructor and reset in place by clean, so getSettings always returns
     * this same instance.
     */
    private SettingData         settings = null;    // 软件设置
    private CallOptions helper = null;
    /**
     * Stays null until the first getOfflineDataMgr call; clean clears it only when it exists.
     */
    private HashList<String, OfflineDataMgr> offlineDataMgrs = null;

    /**
     * Set to true by loadSettings before the load, whatever its result.
     */
    private boolean hasDataSource = false;


    public NonObjDataBackground(CoService service) {
        super(service);
        // SettingData receives m_service, which the super call has just set.
        settings = new SettingData(m_service);
        helper = new CallOptions();
    }

    /**
     *  注册消息
     */
    @Override
    public void registerActivityMsgHandlers() {

        // Close friends (SecurityDetailWayView's count, SetCloseFriendView's list, CloseFriendAdapter's remove,
        // AddCloseFriendItem's add): 1 the count, 2 the list, 3 remove one, 4 add; UserInfoProtocol (1126) answers
        // its subcommands 0, 1, 3 and 2 as 1, 2, 3 and 4.
        m_service.registerHandler(55, new NotifyRouter.NotifyListener() {
            @Override
            public void onMessage(Message msg) {
                UserListMessage pm = UserListMessage.fromBundle(msg.getData());
                switch (pm.getSubCMD()) {
                    case 1:
                        UserInfoProtocol.requestInfo(m_service);
                        break;
                    case 2:
                        UserInfoProtocol.requestUpdate(m_service);
                        break;
                    case 3:
                        // Only the uid in slot 0 is used, even if the message holds more.
                        UserInfoProtocol.sendSubjectId(m_service, pm.getUid(0));
                        break;
                    case 4: {
                        // The array is sized from getLength and filled by index, so a length of 0
                        // sends an empty array.
                        int[] uids = new int[pm.getLength()];
                        for (int i = 0; i < uids.length; i++) {
                            uids[i] = pm.getUid(i);
                        }
                        UserInfoProtocol.sendUids(m_service, uids);
                        break;
                    }
                }
            }
        });

        // The group invitations screen (GroupInviteView, GroupInviteDetailView): 3 the list, 4 agree to one,
        // 5 delete one (group id, message id); OfficeDataProtocol (1157) answers them as 3, 4 and 5.
        m_service.registerHandler(54, new NotifyRouter.NotifyListener() {
            @Override
            public void onMessage(Message msg) {
                GroupInviteMessage pm = GroupInviteMessage.fromBundle(msg.getData());
                switch (pm.getSubCMD()) {
                    case 3:
                        OfficeDataProtocol.requestList(m_service);
                        break;
                    case 4:
                        // Both agree (4) and delete (5) act only on the group id and message id in
                        // slot 0.
                        OfficeDataProtocol.requestUpdate(m_service, pm.getGroupId(0), pm.getMessageId(0));
                        break;
                    case 5:
                        OfficeDataProtocol.requestSave(m_service, pm.getGroupId(0), pm.getMessageId(0));
                        break;
                }
            }
        });

        m_service.registerHandler(25, new NotifyRouter.NotifyListener() {
            @Override
            public void onMessage(Message msg) {
                // Sub-commands 0, 3 and 6 to 12 are handled; any other value falls through without
                // action.
                SettingsProcessMessage pm = SettingsProcessMessage.fromBundle(msg.getData());
                int subCmdId = pm.getSubCMD();
                switch (subCmdId) {
                    case 0:
                        // SettingsActivity更改了设置项
                        boolean changeImageBackup = settings.imageBackup;
                        // Each change local starts from the current setting, so a grouped server
                        // update below resends the unchanged members of its group with their
                        // present values.
                        boolean changeHeadsetMode = settings.earphoneMode;
                        boolean changeRememberPwd = settings.rememberPsd;
                        boolean changeAutoLogin = settings.autoLogin;
                        boolean changeMsgTone =  settings.msgVoice;
                        boolean changeMsgVibration = settings.msgVibrate;
                        int personalVerifyTypeBack = settings.friendVerifyMode;
                        // The four group flags pick which server updates are sent; needSave only
                        // tracks whether SettingData itself was modified.
                        boolean loginOptionsChanged = false;
                        boolean displayOptionsChanged = false;
                        boolean verifyModeChanged = false;
                        boolean sdmsgOptionsChanged = false;
                        boolean needSave = false;
                        // Only the option ids listed in the array are examined; each case acts
                        // only on a real change, and an id with no case is ignored.
                        int[] sourceList = pm.getIntArray();
                        for (int optionId : sourceList) {
                            switch (optionId) {
                                case 0:
                                    // Image backup and earphone mode are not written into settings
                                    // here; the new values reach the server only through
                                    // sendDisplayOptions.
                                    boolean imageBackup = pm.isOption2();
                                    if (settings.imageBackup != imageBackup) {
                                        changeImageBackup = imageBackup;
                                        displayOptionsChanged = true;
                                    }
                                    break;
                                case 1:
                                    boolean earphonemode = pm.isOption3();
                                    if (settings.earphoneMode != earphonemode) {
                                        changeHeadsetMode = earphonemode;
                                        displayOptionsChanged = true;
                                    }
                                    break;
                                case 2:
                                    int newFontSize = pm.getValue4();
                                    if (settings.fontSize != newFontSize) {
                                        settings.setFontSize(newFontSize);
                                        needSave = true;
                                    }
                                    break;
                                case 3:
                                    boolean rememberPwd = pm.isRememberPassword();
                                    // Remember-password and auto-login likewise go only to
                                    // LoginOptionProtocol and do not set needSave.
                                    if (settings.rememberPsd != rememberPwd) {
                                        changeRememberPwd = rememberPwd;
                                        loginOptionsChanged = true;
                                    }
                                    break;
                                case 4:
                                    boolean autoLogin = pm.isAutoLogin();
                                    if (settings.autoLogin != autoLogin) {
                                        changeAutoLogin = autoLogin;
                                        loginOptionsChanged = true;
                                    }
                                    break;
                                case 5:
                                    boolean showMsgDetail = pm.isOption5();
                                    if (settings.displayMsgDetail != showMsgDetail) {
                                        // Besides the saved setting, the chat message manager is
                                        // switched at once, so the display follows the new mode.
                                        settings.setDisplayMsgDetail(showMsgDetail);
                                        m_service.getChatMsgManager().setDetailMode(showMsgDetail);
                                        needSave = true;
                                    }
                                    break;
                                case 6:
                                    boolean msgVibration = pm.isOption6();
                                    if (settings.msgVibrate != msgVibration) {
                                        // Vibration and tone are saved and are also reported
                                        // together, each with the other's current value, through
                                        // sendSettings.
                                        settings.setMsgVibrate(msgVibration);
                                        changeMsgVibration = msgVibration;
                                        needSave = true;
                                        sdmsgOptionsChanged = true;
                                    }
                                    break;
                                case 7:
                                    boolean msgtone = pm.isOption7();
                                    if (settings.msgVoice != msgtone) {
                                        settings.setMsgVoice(msgtone);
                                        changeMsgTone = msgtone;
                                        needSave = true;
                                        sdmsgOptionsChanged = true;
                                    }
                                    break;
                                case 9:
                                    boolean videoBackup = pm.isOption9();
                                    if (settings.videoBackup != videoBackup) {
                                        settings.setVideoBackup(videoBackup);
                                        needSave = true;
                                    }
                                    break;
                                case 10:
                                    boolean voiceBackup = pm.isOption10();
                                    if (settings.videoFeedback != voiceBackup) {
                                        settings.setVoiceFeedback(voiceBackup);
                                        needSave = true;
                                    }
                                    break;
                                case 14:
                                    boolean actorVibration = pm.isOption12();
                                    if (settings.videoBackup != actorVibration) {
                                        settings.videoBackup = (actorVibration);
                                        needSave = true;
                                    }

                                    break;

                                case 16:
                                    int personalVerifyType = pm.getValue13();
                                    // This case does not set needSave; the change is reported
                                    // through SystemConfigProtocol.
                                    if (settings.friendVerifyMode != personalVerifyType) {
                                        settings.setFriendVerifyMode(personalVerifyType);
                                        personalVerifyTypeBack = personalVerifyType;

                                        verifyModeChanged = true;
                                    }

                                    break;
                                case 17:
                                    int json = pm.getValue20();
                                    if (settings.recordMsgSetting != json) {
                                        settings.setRecordMsgSetting(json);
                                        needSave = true;
                                    }
                                    break;
                            }
                        }

                        // Saving happens once, after all options are applied, however many of them
                        // changed.
                        if (needSave) {
                            settings.save();
                        }
                        if (loginOptionsChanged) {
                            LoginOptionProtocol.setLoginOptions(m_service, changeRememberPwd, changeAutoLogin);
                        }

                        if (verifyModeChanged) {
                            AppLogger.logTrace("debugTest","CCNonObjDataBG:onActivityMsg "+ personalVerifyTypeBack);
                            String personalVerifyJson = SystemConfigProtocol.buildJson(String.valueOf(3),personalVerifyTypeBack);
                            SystemConfigProtocol.sendConfig(personalVerifyJson);
                        }

                        if (displayOptionsChanged) {
                            LoginOptionProtocol.sendDisplayOptions(m_service, changeImageBackup, changeHeadsetMode);
                        }

                        if(sdmsgOptionsChanged){
                           // Tone and vibration are sent together even when only one changed,
                           // using the values gathered above.
                           NotifySettingProtocol.sendSettings(m_service,changeMsgTone,changeMsgVibration,true);
                        }
                        break;

                    case 3:
                        int timeInterval = pm.getValue11();
                        SdmsgPeriodProtocol.sendSdmsgPeriod(timeInterval);
                        break;

                    case 6:
                        boolean val = pm.isOption14();
                        String password = pm.getText15();
                        PayServiceProtocol.sendPaySetting(m_service, val, password);
                        break;

                    case 7:
                        boolean option = pm.isOption17();
                        // The settings are fetched through the background manager rather than the
                        // settings field; a null result ends handling with nothing saved.
                        SettingData settingData = m_service.getBackgroundManager().getSettings();
                        if(settingData==null){
                            return;
                        }
                        settingData.setOpenFingerprintVerify(option);
                        settingData.save();
                        break;
                    case 8:
                        PayServiceProtocol.requestPayInfo();
                        break;
                    case 9:  // 查询会话目标名称
                        // The target string is parsed into a type and an id; types other than 1
                        // and 3 leave the name empty, and the reply still echoes the target with
                        // that name.
                        String target = pm.getText19();
                        String name = "";
                        switch (ChatTarget.parseType(target)) {
                            case 1:
                                GroupInfo2 group = m_service.getObjectManager().getNorGroup(ChatTarget.parseId(target));
                                // For type 1 the name is built from the group's sort order and
                                // display name.
                                name =   group.buildCodeString(group.getSortOrder(),group.getDisplayName());
                                break;
                            case 3:
                                DepartMember depart = m_service.getObjectManager().getCoGroup(ChatTarget.parseId(target));
                                // The value returned by clearUnreadCount is used as the enterprise
                                // id for the lookups that follow.
                                int did = depart.clearUnreadCount();
                                ContactRecord record = m_service.getObjectManager().getEnterprise(did);
                                // waterFlag stays -1 unless the enterprise has its watermark open,
                                // in which case the enterprise's own flag is passed on.
                                int waterFlag= -1;
                                if(record.isWatermarkOpen()){
                                    waterFlag = record.getWatermarkFlag();
                                }
                                AppLogger.logTrace("mirror_zh","CCNonObjDataBG:onActivityMsg:281:isOpen="+record.isWatermarkOpen()+",waterFlag="+waterFlag);
                                name =   depart.buildCodeString(waterFlag,CoService.getInstance().getCurrentUser().getItemNameOrDefault(did));
                                break;
                        }
                        SettingsProcessMessage sendPm = SettingsProcessMessage.create(9);
                        sendPm.setText19(target);
                        sendPm.setText18(name);
                        m_service.sendPm(sendPm);
                        break;

                    case 10: //消息记录查询转发相关信息
                        // Answered from the stored recordMsgSetting; no server request is made.
                        SettingsProcessMessage sendPm1 = SettingsProcessMessage.create(10);
                        sendPm1.setValue20(settings.recordMsgSetting);
                        m_service.sendPm(sendPm1);
                        break;

                    case 11:
                        //举报违规
                        ReportViolationData data = (ReportViolationData)pm.getSerializable(ReportViolationData.class.getSimpleName());
                        ReportViolationProtocol.sendReportViolation(data);
                        break;
                    case 12:
                        //状态查询
                        ReportStateCheckProtocol.sendReportState(pm.getText19());
                        break;
                }
            }
        });
    }
    /**
     * 重置
     */
    @Override
    public void clean() {
        // settings and helper are reset in place, not replaced, so references returned earlier by
        // getSettings and getHelper stay valid.
        settings.reset();
        helper.reset();
        // The map only exists after a getOfflineDataMgr call, so it is checked before clearing.
        if(offlineDataMgrs!=null) {
            offlineDataMgrs.clear();
        }
        OfflineDataStore.reset();
    }

    /**
     * 获取 设置项
     * @return 设置项
     */
    public SettingData getSettings() {
        return settings;
    }

    /**
     *  获取CallOptions
     * @return CallOptions
     */
    public CallOptions getHelper() {
        return helper;
    }

    /**
     * 加载设置, digitId为空时使用最近登录用户
     */
    public boolean loadSettings(final String digitId) {
        // 获取当前用户的基本信息
        String key = digitId;
        // A null or empty digitId falls back to the digit id stored for the last login under MISC;
        // if nothing can be loaded, key keeps the given value.
        if(key == null || key.length() == 0) {
            String historyItems = m_service.getSettingsStore().getValue("MISC");
            HistoryLoginUser load = HistoryLoginUser.load(historyItems);
            if(load != null) {
                key = load.getDigitId();
            }
        }
        // The flag is set before the load is attempted, so it is true even when settings.load
        // fails.
        hasDataSource = true;
        return settings.load(key);
    }

    /**
     * 获得OfflineDataMgr, 不存在则创建
     */
    public OfflineDataMgr getOfflineDataMgr(final String digitId) {
        // The map is created on first use.
        if (offlineDataMgrs == null) {
            offlineDataMgrs = new HashList<>();
        }
        OfflineDataMgr mgr = offlineDataMgrs.get(digitId);
        if(mgr == null) {
            // A created manager is appended and reused on later calls with the same digitId; when
            // create returns null, a fatal log is written, null is returned and the next call
            // tries again.
            mgr = OfflineDataMgr.create(m_service, digitId);
            if (mgr != null) {
                offlineDataMgrs.putLast(digitId, mgr);
            } else {
                AppLogger.logFatal("debugTest", "CCNonObjDataBG(getOfflineDataMgr)" + "key is error: " + digitId);
            }
        }

        return mgr;
    }
}
