/*
 * Parses the server's description of the logged-in user, fills that user's profile and
 * per-enterprise items, then finishes the login. onRespond first reads the user's basic fields and
 * an enterprise count. Each enterprise has a block of profile fields and an attribute list, and
 * the user's item list is rebuilt from these blocks, reusing a previous item with the same
 * enterprise ID. A trailing run of flags and numbers follows: some are stored in preferences and a
 * type 39 login message is posted before all of them are copied onto the user object. afterLogin
 * saves the account for auto-login and, once per session, opens the user's data directory and
 * database. It then either posts the login-complete message or exits the service with the error
 * code.
 */
package com.selnotec.main.protocol;

import com.google.gson.Gson;
import com.selnotec.main.core.CoService;
import com.selnotec.main.environment.PhoneNumberPrefs;
import com.selnotec.main.misc.AppLogger;
import com.selnotec.main.misc.HashList;
import com.selnotec.main.misc.TimeUtil;
import com.selnotec.main.misc.config.DebugSettings;
import com.selnotec.main.net.ReadBuffer;
import com.selnotec.main.net.WriteBuffer;
import com.selnotec.main.objects.ContactRecord;
import com.selnotec.main.objects.GroupDetail;
import com.selnotec.main.objects.ItemData;
import com.selnotec.main.objmgr.LsParser;
import com.selnotec.main.objmgr.StateManager;
import com.selnotec.main.processPM.GroupInfoPacket;
import com.selnotec.main.processPM.LoginRequest;

import java.util.ArrayList;

public class SelfInfoProtocol extends BaseProtocol {
    public SelfInfoProtocol(CoService coService) {
        super(517, coService);
    }

    @Override
    public boolean onRespond(int i, ReadBuffer readBuffer) {
        // Every read below follows the reply's fixed layout; reads whose values are discarded must
        // stay so that later fields line up.
        LsParser sessionState = this.m_service.getSessionState();
        GroupDetail loadLoginUser = this.m_service.getObjectManager().loadLoginUser(sessionState.msgKey);
        String readGbkString = readBuffer.readGbkString();
        String readUtf8String = readBuffer.readUtf8String();
        String readUtf8String2 = readBuffer.readUtf8String();
        byte readByte = readBuffer.readByte();
        byte[] readBytes = readBuffer.readBytes(2);
        String readGbkString2 = readBuffer.readGbkString();
        int readInt = readBuffer.readInt();
        readBuffer.readGbkString();
        // Masked to 0..255, so a count byte of 0xC8 gives 200 rather than -56.
        int enterpriseCount = readBuffer.readByte() & 0xFF;
        StateManager cacheManager = this.m_service.getCacheManager();
        // Taken before clearItems; lookups below use it to reuse an existing ItemData by
        // enterprise ID, and a new one is made only when none is found.
        HashList<Integer, ItemData> userMap = loadLoginUser.getItems();
        loadLoginUser.clearItems();
        AppLogger.logFatal("debugTest", "YGD NsLoginSelfInfo(onRespond) : enterpriseNum=" + enterpriseCount);
        PhoneNumberPrefs instance = PhoneNumberPrefs.getInstance(this.m_service);
        ArrayList arrayList = new ArrayList();
        int enterpriseIndex = 0;
        while (enterpriseIndex < enterpriseCount) {
            int enterpriseId = readBuffer.readInt();
            arrayList.add(Integer.valueOf(enterpriseId));
            AppLogger.logFatal("debugTest", "YGD NsLoginSelfInfo(onRespond) : enterpriseId=" + enterpriseId);
            ItemData itemData = userMap.get(Integer.valueOf(enterpriseId));
            if (itemData == null) {
                itemData = new ItemData(sessionState.msgKey, enterpriseId);
            }
            // For each enterprise a state cache object is ensured and a privilege query is sent
            // before the enterprise's own fields are read.
            cacheManager.getOrCreateObject(enterpriseId);
            BackStagePrivilegeProtocol.sendPrivilegeQuery(this.m_service, enterpriseId);
            String readUtf8String3 = readBuffer.readUtf8String();
            String readUtf8String4 = readBuffer.readUtf8String();
            int readInt3 = readBuffer.readInt();
            int readInt4 = readBuffer.readInt();
            int readInt5 = readBuffer.readInt();
            String readUtf8String5 = readBuffer.readUtf8String();
            int readShort = readBuffer.readShort();
            // Each attribute is an int ID stored with an empty string value.
            for (int j = 0; j < readShort; j++) {
                itemData.putAttribute(readBuffer.readInt(), "");
            }
            byte readByte3 = readBuffer.readByte();
            byte readByte4 = readBuffer.readByte();
            byte readByte5 = readBuffer.readByte();
            ContactRecord info = itemData.getInfo();
            // The sort key is the enterprise's position in the reply, so items keep the server's
            // order.
            itemData.setSortKey(enterpriseIndex);
            itemData.setState(readInt5);
            itemData.setTypeFlag(readByte3);
            itemData.setName(readUtf8String5);
            itemData.setExtFlag(readByte5);
            info.setName(readUtf8String3);
            info.setSignature(readUtf8String4);
            info.setAge(readInt3);
            info.setState(readInt4);
            info.setSex(readByte4);
            // readInt4 is logged as the admin UID; the cache object is enabled only when it equals
            // the session's msgKey.
            cacheManager.getObject(enterpriseId).setEnabled(readInt4 == sessionState.msgKey);
            AppLogger.logFatal("debugTest", "YGD NsLoginSelfInfo(onRespond) : adminUid=" + readInt4);
            loadLoginUser.addItem(itemData);
            enterpriseIndex++;
        }
        // The previous items are dropped once every enterprise in the reply has been rebuilt.
        userMap.clear();
        String readGbkString4 = readBuffer.readGbkString();
        int readInt6 = readBuffer.readInt();
        String readGbkString5 = readBuffer.readGbkString();
        readBuffer.readByte();
        readBuffer.readByte();
        byte readByte6 = readBuffer.readByte();
        byte readByte7 = readBuffer.readByte();
        byte readByte8 = readBuffer.readByte();
        byte weakFlag = 0;
        // The byte is always consumed; it becomes the weak flag only when the debug setting is on,
        // otherwise the flag stays 0.
        if (DebugSettings.returnWeakAccountFlag) {
            weakFlag = readBuffer.readByte();
        } else {
            readBuffer.readByte();
        }
        byte readByte9 = readBuffer.readByte();
        readBuffer.readByte();
        byte readByte10 = readBuffer.readByte();
        int readInt7 = readBuffer.readInt();
        byte readByte11 = readBuffer.readByte();
        // These two flags are true only for a byte of exactly 1.
        boolean pending = readBuffer.readByte() == 1;
        boolean enabled = readBuffer.readByte() == 1;
        int readShort2 = readBuffer.readShort();
        readBuffer.readByte();
        readBuffer.readByte();
        byte readByte12 = readBuffer.readByte();
        AppLogger.logInfo("0x205 22  watch_colleague_phone:" + ((int) readByte12));
        // Only a value of exactly 1 turns seeing colleagues' phone numbers on.
        instance.setSeePhone(readByte12 == 1);
        // The enterprise IDs in reply order, saved as a JSON array, e.g. [101,205].
        instance.setEnterpriseId(new Gson().toJson(arrayList));
        AppLogger.logInfo("mirror_zh", "NsLoginSelfInfo:onRespond:137:allBan=" + ((int) readByte7) + ",gmFlag=" + ((int) readByte8) + ",weakFlag=" + ((int) weakFlag) + ", pronJudge=" + ((int) readByte11));
        loadLoginUser.setVisible(readByte11 == 1);
        // Kept per user for the next start, when the user's data is built before this reply comes (ObjectCache).
        this.m_service.getUserInfoManager().getUserDataPrefs().putInt3("watch_flag" + loadLoginUser.getId(), readByte10);
        // Like the watch flag, the score is kept under a key suffixed with the user's ID.
        this.m_service.getUserInfoManager().getUserDataPrefs().putInt3("score" + loadLoginUser.getId(), readInt7);
        // This forced message is posted before the user object is updated below; reserved5 is true
        // only when the byte is 1.
        LoginRequest loginRequest = LoginRequest.create(39);
        loginRequest.setReserved5(readByte7 == 1);
        loginRequest.setDigitId(readGbkString);
        loginRequest.setReserved7(loadLoginUser.getId());
        this.m_service.sendPmForced(loginRequest);
        // maxLength gets the int read right after the signature at the start of the reply.
        sessionState.maxLength = readInt;
        sessionState.nameB = readGbkString5;
        sessionState.nameA = readGbkString;
        loadLoginUser.setSubscribed(readByte7 == 1);
        loadLoginUser.setAccountName(readGbkString5);
        loadLoginUser.setDigitId(readGbkString);
        loadLoginUser.setRoleType(readByte);
        loadLoginUser.setDisplayName(readUtf8String);
        // The same UTF-8 string is used for display name, nickname and name.
        loadLoginUser.setNickname(readUtf8String);
        loadLoginUser.setName(readUtf8String);
        loadLoginUser.setAvatarFromBytes(readBytes);
        loadLoginUser.setSignature(readGbkString2);
        loadLoginUser.setEmail(readUtf8String2);
        loadLoginUser.setAvatarPath(readGbkString4);
        loadLoginUser.setOwnerId(readInt6);
        loadLoginUser.setRoleA(readByte6);
        loadLoginUser.setRoleB(readByte8);
        loadLoginUser.setRoleC(weakFlag);
        loadLoginUser.setSilent(readByte9 == 1);
        loadLoginUser.setCount(readByte10);
        loadLoginUser.setSequence(readInt7);
        loadLoginUser.setLoaded(true);
        loadLoginUser.setPending(pending);
        loadLoginUser.setEnabled(enabled);
        loadLoginUser.setLimit(readShort2);
        // Runs only after every field is set, because it saves the account name, digit ID and
        // group name from the user.
        afterLogin(loadLoginUser);
        this.m_service.setLoginTime(TimeUtil.getElapsedSeconds());
        GroupInfoPacket.sendGroupInfo(loadLoginUser, this.m_service);
        return true;
    }

    private void afterLogin(GroupDetail groupDetail) {
        if (groupDetail != null) {
            this.m_service.getUserInfoManager().getUserAccountPrefs().saveAccount(String.valueOf(groupDetail.getId()), groupDetail.getAccountName(), groupDetail.getDigitId(), groupDetail.getGroupName());
            this.m_service.getBackgroundManager().getSettings().autoLogin = true;
            this.m_service.getBackgroundManager().getSettings().save();
            this.m_service.getUserInfoManager().getUserDataPrefs().putInt3("uid" + groupDetail.getAccountName(), groupDetail.getId());
            LsParser sessionState = this.m_service.getSessionState();
            this.m_service.getProtocolHandler().setIsFinishLogin(true);
            int i = 0;
            // Only the first completed login in a session sets up the user path and opens the
            // database; later logins keep i at 0 and go straight to the success branch.
            if (!sessionState.enabled) {
                sessionState.enabled = true;
                i = this.m_service.getSettingsStore().initUserPath(groupDetail.getDigitId());
                // The database is opened only when initUserPath returned 0; a non-zero code from
                // either step is passed to exitService.
                if (i == 0) {
                    i = this.m_service.getObjectManager().openDatabase(this.m_service.getSettingsStore().getDirPath("U_DATA"), sessionState.locked);
                }
            }
            if (i == 0) {
                LoginRequest loginRequest = LoginRequest.create(0);
                loginRequest.setUserName(groupDetail.getDisplayName());
                loginRequest.setDigitId(groupDetail.getDigitId());
                loginRequest.setPhone(groupDetail.getGroupName());
                loginRequest.setUserName(sessionState.nameB);
                loginRequest.setEnableLoginJump(true);
                this.m_service.sendPmForced(loginRequest);
                // The user's own data is in: the login is finished.
                this.m_service.getHandlerRegistry().switchState(3);
            } else {
                this.m_service.exitService(i);
            }
            // These two calls run both after the success branch and after exitService.
            groupDetail.refreshUsers();
            IdListQuery.sendQuery(this.m_service);
        }
    }

    @Override
    public boolean onSend(WriteBuffer writeBuffer) {
        return false;
    }
}
