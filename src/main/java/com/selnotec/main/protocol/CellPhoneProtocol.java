/*
 * Requests the phone number of one user by uid (command 0x752) and applies the reply. The user's
 * GroupDetail gets the phone and an open flag. When the reply is for the session's own uid
 * (msgKey), the parse mode, the saved account and a process message are updated too.
 * requestCellPhone must set uid before send, because onSend writes that field.
 */
package com.selnotec.main.protocol;

import android.text.TextUtils;

import com.selnotec.main.core.CoService;
import com.selnotec.main.environment.UserAccountPrefs;
import com.selnotec.main.misc.AppLogger;
import com.selnotec.main.net.ReadBuffer;
import com.selnotec.main.net.WriteBuffer;
import com.selnotec.main.objects.GroupDetail;
import com.selnotec.main.objmgr.LsParser;
import com.selnotec.main.processPM.ProcessMessage;

/**
 * 获取联系人手机号
 */
public class CellPhoneProtocol extends BaseProtocol {

    /**
     * Holds -1 until requestCellPhone sets it; the shared protocol instance keeps the last uid
     * sent.
     */
    private int uid = -1;

    // 获取联系人手机号请求 0x752
    public CellPhoneProtocol(CoService service) {
        super(0x752, service);

    }

    public static void requestCellPhone(CoService service, int uid) {
        CellPhoneProtocol protocol = (CellPhoneProtocol)service.getProtocolHandler().getCCProtocol(0x752);
        protocol.uid = uid;
        protocol.send();
    }

    @Override
    public boolean onSend(WriteBuffer buffer) {
        buffer.writeInt(uid);

        return true;
    }

    @Override
    public void onRespond(ReadBuffer buffer) {
        // The reply carries its own uid, and every update below uses it rather than the uid field.
        int localUid = buffer.readInt();
        String cellPhone = buffer.readGbkString();
        int results = buffer.readByte();
        // A result byte of 0 means open; any other value, such as 1, gives false.
        boolean open = (results == 0);
        AppLogger.logInfo("debugTest", "NsGetUserCellPhone,onRespond,"+TextUtils.isEmpty(cellPhone)+","+open+"uid="+localUid);

        GroupDetail groupDetail = m_service.getObjectManager().loadLoginUser(localUid);
        groupDetail.setPhone(cellPhone);
        groupDetail.setOpen(open);

        LsParser parser = m_service.getSessionState();
        boolean uidOk = (localUid == parser.msgKey);
        if(uidOk) {
            // Mode 3 drops to 2 when the own user's phone comes back null or empty.
            if (parser.parseMode == 3
                    && TextUtils.isEmpty(cellPhone)) {
                parser.parseMode = 2;
            }

            UserAccountPrefs prefs = m_service.getUserInfoManager().getUserAccountPrefs();
            String suid = String.valueOf(localUid);
            String[] account = prefs.getAccount(suid);
            // 手机号有变化
            if (account != null && !account[3].equals(cellPhone)) {
                prefs.saveAccount(suid, account[1], account[2], cellPhone);
            }

            ProcessMessage processMessage = ProcessMessage.create(32);
            processMessage.setUserId(localUid);
            processMessage.setPhone(cellPhone);
            m_service.sendPm(processMessage);
        }

    }
}
