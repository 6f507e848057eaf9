package com.selnotec.main.protocol;

import com.selnotec.main.core.CoService;
import com.selnotec.main.misc.AppLogger;
import com.selnotec.main.net.ReadBuffer;
import com.selnotec.main.net.WriteBuffer;
import com.selnotec.main.objects.GroupDetail;
import com.selnotec.main.processPM.GroupInfoPacket;
import com.selnotec.main.processPM.ProcessMessage;

/**
 * Request protocol 0x74F: changes the user's own profile (SettingBg and the head upload).
 * Sub-commands: 1 nickname, 2 signature, 3 gender, 4 old password, 5 new password, 6 phone (with
 * its password strength score), 7 mail, 8 head photo (url and key). Each request body is the
 * request sequence (0 where the caller has none) and the new value.
 * The reply is the sub-command, a result byte (0 success), the server's message and the value it
 * now holds; on success the user's detail takes the value, is saved and goes to the screens
 * (message 0, and the user's object as message 2 sub 3). Every reply goes to the screens as
 * message 8, sub-command 37.
 */
public class ModifyInfoProtocol extends RequestProtocol {

    public static final int PROTOCOL_ID = 0x74F;

    private int seq = 0;
    private String value = "";
    private String extra = "";
    private int number = 0;

    public ModifyInfoProtocol(CoService service) {
        super(PROTOCOL_ID, service);
    }

    private static void send(CoService service, int subCmd, int seq, String value, String extra, int number) {
        ModifyInfoProtocol p = (ModifyInfoProtocol) service.getProtocolHandler().getCCProtocol(PROTOCOL_ID);
        p.seq = seq;
        p.value = value == null ? "" : value;
        p.extra = extra == null ? "" : extra;
        p.number = number;
        p.sendCommand(subCmd);
    }

    public static void modifyNickname(CoService service, String nickname) {
        send(service, 1, 0, nickname, null, 0);
    }

    public static void modifySignature(CoService service, String signature) {
        send(service, 2, 0, signature, null, 0);
    }

    public static void modifyGender(CoService service, int gender) {
        send(service, 3, 0, null, null, gender);
    }

    public static void modifyOldPwd(CoService service, int seq, String password) {
        send(service, 4, seq, password, null, 0);
    }

    public static void modifyNewPwd(CoService service, int seq, String password) {
        send(service, 5, seq, password, null, 0);
    }

    public static void modifyTelPwd(CoService service, int seq, String tel, int score) {
        send(service, 6, seq, tel, null, score);
    }

    public static void modifyMail(int seq, String mail) {
        send(CoService.getInstance(), 7, seq, mail, null, 0);
    }

    public static void modifyAvatarInfo(CoService service, String url, String key) {
        send(service, 8, 0, url, key, 0);
    }

    @Override
    protected boolean writeCommandBody(int subCommand, WriteBuffer wb) {
        wb.writeInt(seq);
        wb.writeUtf8String(value);
        wb.writeUtf8String(extra);
        wb.writeInt(number);
        return true;
    }

    @Override
    public void onRespond(ReadBuffer rb) {
        int subCmd = rb.readByte();
        boolean success = rb.readByte() == 0;
        String message = rb.readUtf8String();
        String newValue = rb.readUtf8String();
        int newNumber = rb.readInt();
        AppLogger.logInfo("ModifyInfoProtocol, sub=" + subCmd + ", success=" + success + ", " + message);
        if (success) {
            GroupDetail user = m_service.getObjectManager().loadLoginUser(m_service.getSessionState().msgKey);
            switch (subCmd) {
                case 1:
                    user.setNickname(newValue);
                    break;
                case 2:
                    user.setSignature(newValue);
                    break;
                case 3:
                    user.setGender(newNumber);
                    break;
                case 8:
                    user.setAvatarPath(newValue);
                    break;
                default:
                    break;
            }
            m_service.getObjectManager().replaceUserAndLoginData();
            // the screens' copy of the user's own data (its name, message 0)
            GroupInfoPacket.sendCurrent(m_service);
            // the user's own object (message 2 sub 3: its head's address, which my information takes)
            m_service.sendPm(user);
        }
        ProcessMessage pm = ProcessMessage.create(37);
        pm.setModifyInfoSuccess(success);
        pm.setModifyInfoMessage(message);
        m_service.sendPm(pm);
    }
}
