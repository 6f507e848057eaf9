/*
 * Serves the settings screens. Handlers registered for messages 8, 53, 58 and 56 turn each
 * sub-command either into a protocol request to the server or into a ProcessMessage built from
 * local data and sent back to the foreground. Nickname, signature and gender edits are sent only
 * when the new value differs from the stored login user. applySettings writes incoming changes
 * into that user and reports the enterprise view again. A lazily built cache of login devices is
 * kept here, with each new entry placed ahead of the first one with a lower count, and is pushed
 * to the foreground before each fresh device request.
 */
package com.selnotec.main.objmgr.background;

import android.os.Message;
import android.text.TextUtils;

import com.selnotec.main.core.CoService;
import com.selnotec.main.core.NotifyRouter;
import com.selnotec.main.misc.AppLogger;
import com.selnotec.main.misc.EmulatorDetector;
import com.selnotec.main.misc.HashList;
import com.selnotec.main.misc.PasswordStrength;
import com.selnotec.main.objects.GroupDetail;
import com.selnotec.main.objects.NamePair;
import com.selnotec.main.objects.ObjectOptions;
import com.selnotec.main.objects.ItemData;
import com.selnotec.main.objmgr.LsParser;
import com.selnotec.main.objmgr.ObjectManager;
import com.selnotec.main.processPM.ConfigRequest;
import com.selnotec.main.processPM.MonitorSwitchPacket;
import com.selnotec.main.processPM.NetChatPasswordPM;
import com.selnotec.main.processPM.ProcessMessage;
import com.selnotec.main.protocol.DeleteLoginDeviceProtocol;
import com.selnotec.main.protocol.GetLoginDeviceProtocol;
import com.selnotec.main.protocol.CellPhoneProtocol;
import com.selnotec.main.protocol.ChangePasswordProtocol;
import com.selnotec.main.protocol.GetUserInfoProtocol;
import com.selnotec.main.protocol.DeviceVerifyProtocol;
import com.selnotec.main.protocol.ModifyInfoProtocol;
import com.selnotec.main.protocol.ScreenShotSwitchProtocol;
import com.selnotec.main.protocol.UserLimitCheckProtocol;
import com.selnotec.main.protocol.UserSettingProtocol;
import com.selnotec.main.protocol.roam.GetRoamVerifyState;
import com.selnotec.main.protocol.roam.SetRoamState;
import com.selnotec.main.protocol.roam.ValidateRoamPassword;
import com.selnotec.main.task.UploadSelfHeadTask;

public class SettingBg extends BackgroundBase {
    private ObjectManager objMgr;
    /**
     * Keyed by device id and left null until getOrCreateCacheEntry first runs, so every reader
     * checks for null.
     */
    private HashList<String, NamePair> cache = null;	//最近登录设备信息

    public SettingBg(CoService service, ObjectManager objMgr) {
        super(service);
        this.objMgr = objMgr;
    }

    @Override
    public void clean() {
        // The cache object is kept and only emptied, so later calls add to it again.
        clearCache();
    }

    @Override
    public void registerActivityMsgHandlers() {
        // Message 8 is the main settings channel; each case maps one sub-command, and unknown ones
        // are ignored.
        m_service.registerHandler(8,
            new NotifyRouter.NotifyListener() {
                @Override
                public void onMessage(Message msg) {
                    int seq = 0;
                    ProcessMessage pm = ProcessMessage.fromBundle(msg.getData());
                    switch (pm.getSubCMD()) {
                        case 0:
                            // The user and login data are replaced before the login user is read
                            // for the profile reply and the initial-status request.
                            m_service.getObjectManager().replaceUserAndLoginData();
                            sendMyInfo();
                            sendInitialStatus();
                            break;
                        case 1:
                            setNickname(pm.getNickname());
                            break;
                        case 2:
                            setSignature(pm.getSignature());
                            break;
                        case 4:
                            // Sub-commands 4, 5, 9, 29, 31, 33 and 34 take their sequence or group
                            // id from int slot 0, while 6 uses getSeq instead.
                            seq = pm.getIntAt(0);
                            ModifyInfoProtocol.modifyOldPwd(m_service, seq, pm.getOldPwd());
                            break;
                        case 5:
                            seq = pm.getIntAt(0);
                            ModifyInfoProtocol.modifyNewPwd(m_service, seq, pm.getNewPwd());
                            break;
                        case 6:
                            seq = pm.getSeq();
                            String newTel = pm.getNewTel();
                            // The strength score that PasswordStrength computes for the new value
                            // is sent alongside it.
                            ModifyInfoProtocol.modifyTelPwd(m_service, seq, newTel,
                                PasswordStrength.calculateScore(newTel));
                            break;
                        case 7:
                            // The head image upload runs as a task on the task manager rather than
                            // inside this handler.
                            UploadSelfHeadTask task = new UploadSelfHeadTask(m_service, pm.getHeadImage());
                            m_service.getTaskManager().submit(task);
                            break;
                        case 8:
                            setGender(pm.getGender());
                            break;
                        case 9:
                            seq = pm.getIntAt(0);
                            String mail = pm.getMail();
                            ModifyInfoProtocol.modifyMail(seq, mail);
                            break;
                        case 23:
                            DeleteLoginDeviceProtocol.deleteDevice(m_service.getNetConnector(), pm.getDeviceSeqAt(0));
                            break;
                        case 22:
                            // Any cached device list is shown first, then a fresh list is
                            // requested from the server.
                            if (cache != null)
                                pushCache();
                            GetLoginDeviceProtocol.sendRequest(m_service.getProtocolHandler());
                            break;
                        case 24:
                            sendCount();
                            break;
                        case 25:
                            sendGroupLimits();
                            break;
                        case 241:
                            sendCountPrivilege();
                            break;
                        case 30:
                            sendSignState();
                            break;
                        case 31:
                            seq = pm.getIntAt(0);
                            sendUploadPdl(seq);
                            break;
                        case 32:
                            CellPhoneProtocol.requestCellPhone(m_service, m_service.getSessionState().msgKey);
                            break;
                        case 33:
                            seq = pm.getIntAt(0);
                            sendCreateLimit(seq);
                            break;
                        case 34:
                            seq = pm.getIntAt(0);
                            notifyEnterpriseInfo(seq);
                            break;
                        case 29:
                            seq = pm.getIntAt(0);
                            sendStagePrivilege(seq);
                            break;
                        case 40:
                            DeviceVerifyProtocol.sendClientIdList(pm.getArray());
                            break;
                        case 41:
                            DeviceVerifyProtocol.sendVerifySwitch(pm.isSwitchFlag(), pm.getText());
                            break;
                        case 27:
                            sendAllLimits();
                            break;
                        case 39:
                            int uid = pm.getIntValue(0);
                            UserLimitCheckProtocol.checkStrangerLayer(m_service, uid);
                            break;
                        default:
                            break;
                    }
                }
            }
        );
        // The roam password screens (message 53): set, open, close or change it (1), check it (2) or
        // the SMS code instead (3), and ask whether records need it (4).
        m_service.registerHandler(53, new NotifyRouter.NotifyListener() {
            @Override
            public void onMessage(Message msg) {
                NetChatPasswordPM pm = NetChatPasswordPM.fromBundle(msg.getData());
                switch (pm.getSubCMD()) {
                    case 1:
                        SetRoamState.sendSetRoamState(m_service, pm.getPasswdOpenState(), pm.getOperateType(), pm.getPasswd());
                        break;
                    case 2:
                        ValidateRoamPassword.sendPassword(m_service, pm.getPasswd(), pm.getVerifyType());
                        break;
                    case 3:
                        ValidateRoamPassword.sendAnswer(m_service, pm.getVerifyCode(), pm.getVerifyType());
                        break;
                    case 4:
                        GetRoamVerifyState.sendRequest(m_service);
                        break;
                    default:
                        break;
                }
            }
        });
        // The special account's screens (message 58): the days after which messages are cleared, set
        // with the special password (1) and asked (2) through UserSettingProtocol; that password changed (3).
        m_service.registerHandler(58, new NotifyRouter.NotifyListener() {
            @Override
            public void onMessage(Message msg) {
                ConfigRequest pm = ConfigRequest.fromBundle(msg.getData());
                switch (pm.getSubCMD()) {
                    case 1:
                        UserSettingProtocol.sendInfo(m_service, pm.getKind(), pm.getUrl());
                        break;
                    case 2:
                        UserSettingProtocol.sendQuery(m_service);
                        break;
                    case 3:
                        ChangePasswordProtocol.sendChangePassword(m_service, pm.getUrl(), pm.getDescription());
                        break;
                    default:
                        break;
                }
            }
        });
        // The screenshot notice switch (message 56 sub 0) set through ScreenShotSwitchProtocol.
        m_service.registerHandler(56, new NotifyRouter.NotifyListener() {
            @Override
            public void onMessage(Message msg) {
                MonitorSwitchPacket pm = MonitorSwitchPacket.fromBundle(msg.getData());
                if (pm.getSubCMD() == 0) {
                    ScreenShotSwitchProtocol.sendSwitch(m_service, pm.getSwitcher());
                }
            }
        });
    }

    /**
     * The user's own profile as the information screen shows it (sub-command 0): name, digit id,
     * phone, gender, signature and one row per enterprise (id, name, duty, head).
     */
    private void sendMyInfo() {
        GroupDetail g = objMgr.loadLoginUser(m_service.getSessionState().msgKey);
        ProcessMessage pm = ProcessMessage.create(0);
        pm.setName(g.getNickname());
        pm.setZallaRixYunId(g.getDigitId());
        pm.setPhone(g.getPhone());
        pm.setGender(g.getGender());
        pm.setSignature(g.getSignature());
        java.util.LinkedList<ItemData> items = g.getItemList();
        pm.setEnterpriseCount(items.size());
        // Rows follow the order of the login user's item list, with row i holding item i.
        for (int i = 0; i < items.size(); i++) {
            ItemData item = items.get(i);
            pm.setEnterpriseIdAt(i, item.getItemId());
            pm.setEnterpriseNameAt(i, item.getInfoName());
            pm.setDutyAt(i, item.getTitle());
            pm.setEnterpriseHeadAt(i, item.getInfoUrl());
        }
        m_service.sendPm(pm);
    }

    /**
     * 更新签名
     */
    private void setSignature(String modify) {
        // Nothing is sent when the signature is unchanged, and the stored value is not updated
        // here.
        String old = objMgr.loadLoginUser(m_service.getSessionState().msgKey).getSignature();
        if (old.equals(modify))
            return;

        ModifyInfoProtocol.modifySignature(m_service, modify);
    }

    /**
     * 更新性别
     */
    private void setGender(int gender) {
        // An equal gender is only logged at verbose level.
        int old = objMgr.loadLoginUser(m_service.getSessionState().msgKey).getGender();

        if (old == gender) {
            AppLogger.logVerbose("settingBG, newGender is equal oldGender");
            return;
        }

        ModifyInfoProtocol.modifyGender(m_service, gender);
    }

    /**
     * 通知设置中我的企业通讯录视图
     */
    private void notifyEnterpriseInfo(int entId) {
        ProcessMessage pm = ProcessMessage.create(34);
        GroupDetail g = objMgr.loadLoginUser(m_service.getSessionState().msgKey);
        // getItem gives null when the user has no item for entId; then only an error is logged and
        // the foreground gets nothing.
        ItemData m = g.getItem(entId);

        if (null == m) {
            AppLogger.logError("SettingBG(notifyFGMyEnterpriseInformationView): not in enterprise" + entId);
            return;
        }

        // Only row 0 is filled; the staff name, phone and mail come from the item's name, url and
        // path.
        pm.setEnterpriseIdAt(0, entId);
        pm.setEnterpriseNameAt(0, m.getInfoName());
        pm.setDutyAt(0, m.getTitle());
        pm.setEnterpriseStaffName(m.getName());
        pm.setEnterprisePhone(m.getUrl());
        pm.setEnterpriseMail(m.getPath());
        // the departments the user is in there: the item's attributes, keyed by department id
        HashList<Integer, String> attributes = m.getAttributes();
        String[] departments = new String[attributes.size()];
        for (int i = 0; i < departments.length; i++)
            departments[i] = objMgr.getCoGroup(attributes.keyAt(i)).getName();
        pm.setDepartments(departments);
        m_service.sendPm(pm);
    }

    /**
     * 更新昵称
     */
    private void setNickname(String nickname) {
        LsParser ls = m_service.getSessionState();
        String myNickname = objMgr.loadLoginUser(ls.msgKey).getNickname();
        // An unchanged or empty nickname sends nothing.
        if (myNickname.equals(nickname) || nickname.equals(""))
            return;

        ModifyInfoProtocol.modifyNickname(m_service, nickname);
    }

    /**
     * 设置规则变更
     */
    public void applySettings(int groupId, HashList<Byte, Object> changes) {
        // g is the stored login user and m is its item for groupId, which may be null.
        GroupDetail g = m_service.getObjectManager().loadLoginUser(m_service.getSessionState().msgKey);
        ItemData m = g.getItem(groupId);
        Byte key;
        for (int i = 0; i < changes.size(); i++) {
            key = changes.keyAt(i);
            Object value = changes.getAt(i);
            // Keys 0, 1, 4 and 16 change the user itself; keys 8, 9 and 11 change the item and are
            // skipped when there is none; other keys are ignored. Each value is cast to the type
            // its setter takes, so a value of the wrong type throws ClassCastException and stops
            // the loop. Example: changes {0: new name, 9: new title} set the user's nickname and
            // the item's title.
            switch (key) {
                case 0:
                    g.setNickname((String) value);
                    break;
                case 1:
                    g.setDescription((String) value);
                    break;
                case 4:
                    g.setRemark((String) value);
                    break;
                case 16:
                    g.setPosition((Integer) value);
                    break;
                case 8:
                    if (m != null)
                        m.setName((String) value);
                    break;
                case 9:
                    if (m != null)
                        m.setTitle((String) value);
                    break;
                case 11:
                    if (m != null)
                        m.setPath((String) value);
                    break;
            }
        }
        // The edits are saved through replaceUserAndLoginData, and then the enterprise view for
        // groupId is sent again; that step only logs when the user has no item there.
        objMgr.replaceUserAndLoginData();
        notifyEnterpriseInfo(groupId);
    }

    /**
     * 发送初始状态
     */
    private void sendInitialStatus() {
        LsParser ls = m_service.getSessionState();
        // No request goes out while msgKey is -1.
        if (ls.msgKey == -1)
            return;

        int version = 0;
        GetUserInfoProtocol.requestUserInfo(ls.msgKey, version);
    }

    /**
     * Returns the cache entry for deviceId, creating one with count limit. An existing entry is
     * reused only when its count is greater than limit; with a count equal to or below limit it is
     * removed and replaced by a new entry.
     */
    public NamePair getOrCreateCacheEntry(String deviceId, int limit) {
        if (cache == null)
            cache = new HashList<>();

        if (cache.containsKey(deviceId)) {
            NamePair existingDevice = cache.get(deviceId);
            if (existingDevice.getCount() > limit) {
                return existingDevice;
            } else {
                cache.remove(deviceId);
            }
        }

        NamePair newDevice = new NamePair(deviceId);
        newDevice.setCount(limit);
        // Other devices go before the first entry whose count is below limit, so entries with
        // higher counts stay ahead. Example: counts [5, 3, 1] with limit 2 stop at index 2 and
        // give [5, 3, 2, 1]. When no count is below limit, the loop ends with i == n and the entry
        // is appended.
        if (!EmulatorDetector.getDeviceUniqueId(m_service).equals(deviceId)) {
            int i=0;
            int n = cache.size();
            for (; i<n; i++) {
                NamePair nh = cache.getAt(i);
                if (nh.getCount() < limit) {
                    cache.insert(deviceId, i, newDevice);
                    break;
                }
            }

            //追加
            if (i == n) {
                cache.putLast(deviceId, newDevice);
            }
        }
        else {
            // This device's own id always goes to the front.
            cache.putFirst(deviceId, newDevice);
        }
        return newDevice;
    }

    /**
     * Sends sub-command 22 with one row per cached device, in cache order: each entry's name,
     * value, extra and count go out as its id, nickname, avatar and role. Nothing is sent before
     * the cache exists.
     */
    public void pushCache() {
        if (cache == null)
            return;

        int N = cache.size();
        ProcessMessage pm = ProcessMessage.create(22);
        pm.setDeviceCount(N);
        for (int i = 0; i < N; i++) {
            NamePair n = cache.getAt(i);
            pm.setDeviceId(i, n.getName());
            pm.setDeviceNickname(i, n.getValue());
            pm.setDeviceAvatar(i, n.getExtra());
            pm.setDeviceRole(i, n.getCount());
        }
        m_service.sendPm(pm);
    }

    /**
     * The entry is dropped only when isSelected is true, and the sub-command 23 reply reports
     * devId with that flag either way.
     */
    public void sendCacheFlag(String devId, boolean isSelected) {
        if (isSelected && cache != null)
            cache.remove(devId);

        ProcessMessage pm = ProcessMessage.create(23);
        pm.setDeviceId(0, devId);
        pm.setDeleteResult(0, isSelected);
        m_service.sendPm(pm);
    }

    /**
     * 用于清除用户选择的登录设备
     */
    public void removeFromCache(String devId) {
        // Empty or null ids are ignored.
        if (!TextUtils.isEmpty(devId) && cache != null)
            cache.remove(devId);
    }

    public void clearCache() {
        if (cache != null)
            cache.clear();
    }

    /**
     * 同步PDL等限制选项
     */
    public void sendGroupLimits() {
        // One row per entry of the cache manager's object map, in map order: the group id, PDL
        // limit and upload limit.
        ProcessMessage pm = ProcessMessage.create(25);
        HashList<Integer, ObjectOptions> pendingLimit = m_service.getCacheManager().getObjectMap();
        int N = pendingLimit.size();
        pm.setCount(N);
        for (int i=0; i<N; ++i) {
            ObjectOptions ol = pendingLimit.getAt(i);
            pm.setId(i, ol.getGroupId());//groupID
            pm.setOptionAt(i, ol.getPdlLimit());
            pm.setFlagAt(i, ol.getUploadLimit());
        }
        m_service.sendPm(pm);
    }

    /**
     * 同步上传限制
     */
    public void sendAllLimits() {
        // One row per entry of the same object map: the group id, send limit and send limit type.
        ProcessMessage pm = ProcessMessage.create(27);
        HashList<Integer, ObjectOptions> pendingLimit = m_service.getCacheManager().getObjectMap();
        int N = pendingLimit.size();
        pm.setCount(N);
        for (int i = 0; i < N; ++i) {
            ObjectOptions ol = pendingLimit.getAt(i);
            pm.setId(i, ol.getGroupId());//groupID
            pm.setNumberAt(i, ol.getSendLimit());
            pm.setTextAt(i, ol.getSendLimitType());
        }
        m_service.sendPm(pm);
    }

    /**
     * 更新简信计数
     */
    public void sendCount() {
        // The count sits under key 1 of the session's keyMap; nothing is sent if the map or that
        // key is missing.
        ProcessMessage pm = ProcessMessage.create(24);
        LsParser ls = m_service.getSessionState();
        HashList<Integer, Integer> counts = ls.keyMap;
        if (counts == null)
            return;
        
        Integer c = counts.get(1);
        if (c == null)
            return;
        
        pm.setCodeCount(c);
        m_service.sendPm(pm);
    }

    /**
     * 更新特权计数
     */
    public void sendCountPrivilege() {
        // Same as sendCount, but reads key 3 of keyMap.
        ProcessMessage pm = ProcessMessage.create(241);
        LsParser ls = m_service.getSessionState();
        HashList<Integer, Integer> counts = ls.keyMap;
        if (counts == null)
            return;
        
        Integer c = counts.get(3);
        if (c == null)
            return;
        
        pm.setPrivilegeCount(c);
        m_service.sendPm(pm);
    }

    /**
     * 更新签名
     */
    public void sendSignState() {
        ProcessMessage pm = ProcessMessage.create(30);
        // the operate right holds once the login has finished loading (FinishLoginState sets it active)
        pm.setData(com.selnotec.main.widget.ccenum.BooleanExtended.getBooleanExtended(m_service.getCacheManager().isActive()));
        m_service.sendPm(pm);
    }

    /**
     * 更新是否在上传通讯录
     */
    public void sendUploadPdl(int groupId) {
        // When no options are stored for groupId, only a debug line is logged and nothing is sent.
        ObjectOptions l = m_service.getCacheManager().getObject(groupId);
        if (l == null) {
            AppLogger.logDebug("sign~", "SignBG(updateIsUploadPDLToFG) : " + groupId);
            return;
        }

        ProcessMessage pm = ProcessMessage.create(31);
        pm.setId(0, groupId);
        pm.setOptionAt(0, l.getUploadPdlFlag());
        m_service.sendPm(pm);
    }

    /**
     * 更新创建讨论组数目限制
     */
    private void sendCreateLimit(int groupId) {
        // A missing options entry is logged and nothing is sent.
        ObjectOptions l = m_service.getCacheManager().getObject(groupId);
        if (l == null) {
            AppLogger.logDebug("settingInfo", "updateCreateNorGroupLimitToFG limit null : " + groupId);
            return;
        }

        ProcessMessage pm = ProcessMessage.create(33);
        pm.setCount(1);
        pm.setId(0, groupId);
        // A single row holds the group id and its normal-group limit.
        pm.setLimitAt(0, l.getNorGroupLimit());
        m_service.sendPm(pm);
    }

    /**
     * 更新是否在上传通讯录
     */
    public void sendUploadFlag(int groupId) {
        // A missing options entry is logged as an error and nothing is sent.
        ObjectOptions l = m_service.getCacheManager().getObject(groupId);
        if (l == null) {
            AppLogger.logError("snapChat", "updateIsUploadPDLToFG : " + groupId);
            return;
        }

        ProcessMessage pm = ProcessMessage.create(38);
        pm.setId(0, groupId);
        pm.setFlagAt(0, l.getUploadFlag());
        m_service.sendPm(pm);
    }

    /**
     * 更新上传多项数据权限
     */
    public void sendStagePrivilege(int groupId) {
        // Without stored options for groupId, only an error is logged.
        ObjectOptions l = m_service.getCacheManager().getObject(groupId);
        if (l == null) {
            AppLogger.logError("crm~", "SettingBG(notifyFGStagePrivilege) : limit data is null: " + groupId);
            return;
        }

        ProcessMessage pm = ProcessMessage.create(29);
        pm.setTargetId(0, groupId);
        pm.setRange(groupId, l.getViewPrivilege());
        // The status flag is true when the options are either selected or enabled.
        pm.setStatusFlag(groupId, l.isSelected() || l.isEnabled());
        pm.setTextAt(groupId, l.getEditPrivilege());
        pm.setOptionAt(groupId, l.getDeletePrivilege());
        pm.setFlagAt(groupId, l.getAddPrivilege());
        pm.setLimitValue(groupId, l.getExportPrivilege());
        m_service.sendPm(pm);
    }
}
