/*
 * Builds and sends friend-verification commands under command number 1840, and turns the server's
 * replies into process messages or toast text for the UI. Each static sender looks up the
 * registered 1840 protocol object, stores its arguments in that object's fields and calls
 * sendCommand with a sub-command. writeCommandBody later reads those fields back to write the body
 * for that sub-command. onRespond reads a sub-ID byte and dispatches on it: 1 for accept, 2 for a
 * verify message and 3 for cancel.
 */
package com.selnotec.main.protocol;

import com.yun.qiao.iminc.R;
import com.selnotec.main.core.CoService;
import com.selnotec.main.misc.AppLogger;
import com.selnotec.main.net.ReadBuffer;
import com.selnotec.main.net.WriteBuffer;
import com.selnotec.main.objects.FriendEntry;
import com.selnotec.main.processPM.GroupSettingProcess;

public class AddFriendVerifyProtocol2 extends RequestProtocol {

    /**
     * These request fields are shared between the senders and writeCommandBody. They keep the last
     * values set, since no sender resets the fields it does not use.
     */
    private int uid = -1;
    private int gid = -1;
    private byte verifyType = -1;
    private String verifyMsg = "";
    private int applyId = -1;

    public AddFriendVerifyProtocol2(CoService coService) {
        super(1840, coService);
    }

    /**
     * This is sub-command 1. The verify type is always set to 2 here, so writeCommandBody also
     * writes the group ID and the apply ID.
     */
    public static void sendFriendVerifyAccept(CoService coService, int uid, int gid, int apply_id) {
        AddFriendVerifyProtocol2 ns = (AddFriendVerifyProtocol2)
                coService.getProtocolHandler().getCCProtocol(1840);
        ns.setUid(uid);
        ns.setVerifyType((byte) 2);
        ns.setGid(gid);
        ns.setApplyId(apply_id);
        ns.sendCommand(1);
    }

    /**
     * This is sub-command 2, which carries the apply ID, the target user ID and a UTF-8
     * verification message.
     */
    public static void sendFriendVerifyRequest(CoService coService,
                                              int applyId,
                                              int uid, String verifyMsg) {
        AddFriendVerifyProtocol2 ns = (AddFriendVerifyProtocol2)
                coService.getProtocolHandler().getCCProtocol(1840);
        ns.setApplyId(applyId);
        ns.setUid(uid);
        ns.setVerifyMsg(verifyMsg);
        ns.sendCommand(2);
    }

    /**
     * This is sub-command 3, which carries only the apply ID and the user ID.
     */
    public static void sendFriendVerifyCancel(CoService coService, int uid, int applyId) {
        AddFriendVerifyProtocol2 ns = (AddFriendVerifyProtocol2)
                coService.getProtocolHandler().getCCProtocol(1840);
        ns.setUid(uid);
        ns.setApplyId(applyId);
        ns.sendCommand(3);
    }

    private void setUid(int uid) {
        this.uid = uid;
    }

    private void setGid(int gid) {
        this.gid = gid;
    }

    private void setVerifyType(byte verifyType) {
        this.verifyType = verifyType;
    }

    private void setApplyId(int applyId) {
        this.applyId = applyId;
    }

    private void setVerifyMsg(String verifyMsg) {
        this.verifyMsg = verifyMsg;
    }

    @Override
    public boolean writeCommandBody(int sub_cmd, WriteBuffer writeBuffer) {
        AppLogger.logTrace("mirror_zh", "NsAddFriendVerify:onSend:83:subCMD="+sub_cmd);
        switch (sub_cmd) {
            case 1:
                writeBuffer.writeInt(uid);
                writeBuffer.writeByte(verifyType);
                // The group ID and apply ID follow only for verify type 2; for any other type the
                // body ends after the type byte. For example, uid 5 with type 2, gid 9 and apply
                // ID 3 writes int 5, byte 2, int 9, int 3.
                if ( verifyType == 2 ) {
                    writeBuffer.writeInt(gid);
                    writeBuffer.writeInt(applyId);
                }
                break;
            case 2:
                // Unlike sub-command 1, the apply ID comes before the user ID here and in
                // sub-command 3.
                writeBuffer.writeInt(applyId);
                writeBuffer.writeInt(uid);
                writeBuffer.writeUtf8String(verifyMsg);
                break;
            case 3:
                writeBuffer.writeInt(applyId);
                writeBuffer.writeInt(uid);
                break;
            // An unknown sub-command writes an empty body but still returns true.
            default:
                break;
        }

        return true;
    }

    @Override
    public void onRespond(ReadBuffer readBuffer) {
        byte res = 0;
        byte subId = readBuffer.readByte();
        AppLogger.logTrace("mirror_zh","NsAddFriendVerify:onRespond:110:subID="+subId);
        String remark = "";
        switch (subId) {
            case 1:
                // Every field is read in wire order, including the ones that are dropped, because
                // each read advances the buffer and later fields only line up if earlier ones are
                // consumed.
                int nickId = readBuffer.readInt();
                res = readBuffer.readByte();
                remark = readBuffer.readUtf8String();
                String fri_nick = readBuffer.readUtf8String();
                // An int and a byte are discarded, and the avatar is the next two bytes.
                readBuffer.readInt();
                readBuffer.readByte();
                byte[] avatar = readBuffer.readBytes(2);
                String desc = readBuffer.readUtf8String();
                String nick2 = readBuffer.readUtf8String();
                // Two trailing strings are consumed and dropped.
                readBuffer.readUtf8String();
                readBuffer.readUtf8String();
                // Results 1 and 2 both count as success. The cached friend entry is updated with
                // the received profile, and the result is reset to 0 so the UI message carries 0.
                // Any other result is passed on unchanged, without touching the entry.
                if ( res == 1 || res == 2 ) {
                    res = 0;
                    FriendEntry frEntry = m_service.getObjectManager().getAccount(nickId);
                    frEntry.setRemark(remark);
                    frEntry.setNickname(fri_nick);
                    frEntry.setAvatarFromBytes(avatar);
                    frEntry.setSignature(desc);
                    frEntry.setNickname2(nick2);
                }
                // This message is sent for every result, whether or not it succeeded.
                GroupSettingProcess subProcess = GroupSettingProcess.ofSubCmd(4);
                subProcess.setFid(0, nickId);
                subProcess.setResult(res);
                m_service.sendPm(subProcess);
                break;

            case 2:
                int relateId = readBuffer.readInt();
                nickId = readBuffer.readInt();
                res = readBuffer.readByte();
                remark = readBuffer.readUtf8String();
                // Only result 0 forwards the message, as process sub-command 16. Results 1, 2, and
                // 3 or 4 each show their own text, and any other result is dropped silently.
                if(res == 0){
                    GroupSettingProcess subProcess2 = GroupSettingProcess.ofSubCmd(16);
                    subProcess2.setValueOne(0, relateId);
                    subProcess2.setFid(0, nickId);
                    subProcess2.setTextFourteen(0, remark);
                    m_service.sendPm(subProcess2);
                }else if(res==1){
                    m_service.sendTextToUi(m_service.getString(R.string.opp_already_refuse_your_msg));
                }else if(res ==2){
                    m_service.sendTextToUi(m_service.getString(R.string.send_msg_too_busy));
                }else if(res == 3 || res == 4){
                    m_service.sendTextToUi(m_service.getString(R.string.reply_msg_fail));
                }
                break;

            case 3:
                relateId = readBuffer.readInt();
                nickId = readBuffer.readInt();
                res = readBuffer.readByte();
                // Only a result of 0 is forwarded, using the same sub-command 4 as accept replies
                // but with the related ID also set. Failures produce no message.
                if(res == 0){
                    GroupSettingProcess subProcess3 = GroupSettingProcess.ofSubCmd(4);
                    subProcess3.setFid(0, nickId);
                    subProcess3.setValueOne(0, relateId);
                    subProcess3.setResult((byte) 0);
                    m_service.sendPm(subProcess3);
                }
                break;

            default:
                break;
        }
    }
}
