/*
 * Sends a request to leave an enterprise and, on success, removes that enterprise's data from
 * local state. sendNsLeaveEnterprise stores the enterprise ID and verification code on the
 * registered instance, and onSend writes them as an int followed by a GBK string. The reply
 * carries the enterprise ID, a type byte, a result byte and a text. A non-zero result is passed on
 * as a sub-command 9 message with that text. A zero result clears the enterprise from the current
 * user, state cache, groups, push, share and recent data, sends a sub-command 3 message and
 * requests the unconfirmed counts again.
 */
package com.selnotec.main.protocol;

import com.selnotec.main.core.CoService;
import com.selnotec.main.misc.AppLogger;
import com.selnotec.main.net.ReadBuffer;
import com.selnotec.main.net.WriteBuffer;
import com.selnotec.main.objmgr.StateManager;
import com.selnotec.main.objmgr.ObjectManager;
import com.selnotec.main.objmgr.background.CoGroupListBG;
import com.selnotec.main.objects.ChatTarget;
import com.selnotec.main.processPM.EnterpriseProcess;

import java.util.LinkedList;

public class LeaveEnterpriseProtocol extends BaseProtocol {
    private int enterpriseId;
    private String verifyCode;

    public static void sendNsLeaveEnterprise(CoService coService, int enterpriseId2, String str) {
        AppLogger.logFatal("debugTest", "YGD NsLeaveEnterprise(sendNsLeaveEnterprise) : enterpriseId=" + enterpriseId2);
        LeaveEnterpriseProtocol leaveEnterpriseProtocol = (LeaveEnterpriseProtocol) coService.getProtocolHandler().getCCProtocol(2116);
        leaveEnterpriseProtocol.setParams(enterpriseId2, str);
        leaveEnterpriseProtocol.send();
    }

    public LeaveEnterpriseProtocol(CoService coService) {
        super(2116, coService);
        // sendNsLeaveEnterprise replaces this value with the real ID through setParams before
        // sending.
        this.enterpriseId = 2;
    }

    private void setParams(int i, String str) {
        this.enterpriseId = i;
        this.verifyCode = str;
    }

    @Override
    public boolean onSend(WriteBuffer writeBuffer) {
        writeBuffer.writeInt(this.enterpriseId);
        writeBuffer.writeGbkString(this.verifyCode);
        return true;
    }

    @Override
    public void onRespond(ReadBuffer readBuffer) {
        // Cleanup below uses the enterprise ID from the reply, not the one stored in the field.
        int readInt = readBuffer.readInt();
        byte readByte = readBuffer.readByte();
        byte readByte2 = readBuffer.readByte();
        String readUtf8String = readBuffer.readUtf8String();
        AppLogger.logFatal("debugTest", "YGD NsLeaveEnterprise(onRespond) : enterpriseId=" + readInt + "type=" + ((int) readByte) + " result=" + ((int) readByte2));
        // On failure only the result code and the server's text are reported; no local data is
        // touched.
        if (readByte2 != 0) {
            EnterpriseProcess ofSubCmd = EnterpriseProcess.ofSubCmd(9);
            ofSubCmd.setKind(readByte2);
            ofSubCmd.setReturnString(readUtf8String);
            this.m_service.sendPm(ofSubCmd);
            return;
        }
        ObjectManager objectManager = this.m_service.getObjectManager();
        CoGroupListBG groupBG = objectManager.getGroupBG();
        this.m_service.getCurrentUser().removeUser(readInt);
        StateManager cacheManager = this.m_service.getCacheManager();
        cacheManager.removeObject(readInt);
        LinkedList<String> linkedList = new LinkedList<>();
        // When the state cache holds no enterprise objects any more, the key made from (0, 7) is
        // added to the keys passed to group dissolving and recent clearing.
        if (cacheManager.getObjectMap().size() == 0) {
            linkedList.add(ChatTarget.makeHashKey(0, 7));
        }
        groupBG.dissolveCoGroup(readInt, linkedList);
        objectManager.getPushBG().removeObject(readInt);
        groupBG.removeEnterpriseMembers(readInt);
        groupBG.notifyCoGroupList(1);
        objectManager.getShareBG().removeShareEntry(readInt);
        // The same key list as above is copied into an ArrayList for clearing recents.
        objectManager.getRecentlyBG().clearAllRecent(new java.util.ArrayList<>(linkedList));
        // Only type 2 (the enterprise was dismissed) also drops its stored company record.
        if (readByte == 2) {
            this.m_service.getDataManager().getCompanyDb().deleteCompany(readInt);
        }
        // The message carries the enterprise ID as region and the reply's type byte as level.
        EnterpriseProcess ofSubCmd2 = EnterpriseProcess.ofSubCmd(3);
        ofSubCmd2.setRegion(readInt);
        ofSubCmd2.setLevel(readByte);
        this.m_service.sendPm(ofSubCmd2);
        UnconfirmedMsgCountProtocol.sendUnconfirmedCount(this.m_service, (byte) 5, 6);
    }
}
