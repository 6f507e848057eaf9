/*
 * Requests an enterprise staff invitation and passes the returned invite details on to the
 * screens. sendInvite sets the invite type and channel on the shared instance registered under
 * 2066 before sending, and onSend writes them as two ints, channel first. On a zero result code,
 * onRespond reads the enterprise id, link, name, QR deadline and QR file URL, then posts them in a
 * StaffManageMessage with sub-command 7.
 */
package com.selnotec.main.protocol;

import com.selnotec.main.core.CoService;
import com.selnotec.main.misc.AppLogger;
import com.selnotec.main.net.ReadBuffer;
import com.selnotec.main.net.WriteBuffer;
import com.selnotec.main.processPM.StaffManageMessage;

/**
 * 协议0x0812，企业员工邀请<br>
 */

public class NsStaffInviteProtocol extends BaseProtocol {

    private int inviteType;
    /**
     * Starts at 2, but sendInvite overwrites it on every send.
     */
    private int channel = 2;

    public NsStaffInviteProtocol(CoService service) {
        super(2066, service);
    }

    // =============================================================================================
    public static void sendInvite(CoService service, int inviteType, int channel) {
        NsStaffInviteProtocol protocol = (NsStaffInviteProtocol) service.getProtocolHandler().getCCProtocol(2066);
        protocol.setInviteType(inviteType);
        protocol.setChannel(channel);
        protocol.send();
    }

    private void setInviteType(int inviteType) {
        this.inviteType = inviteType;
    }

    private void setChannel(int channel) {
        this.channel = channel;
    }


    @Override
    public boolean onSend(WriteBuffer buffer) {
        buffer.writeInt(channel);
        buffer.writeInt(inviteType);
        return true;
    }

    @Override
    public void onRespond(ReadBuffer buffer) {
        byte result = buffer.readByte();
        if (result == 0) {
            int enterpriseId = buffer.readInt();
            String link = buffer.readGbkString();
            // A second GBK string sits here in the reply and is read only to move past it; the
            // reads must follow the reply's field order.
            buffer.readGbkString();
            String enterpriseName = buffer.readUtf8String();
            int qrCodeEndTime = buffer.readInt();
            String fileUrlStr = buffer.readUtf8String();
            StaffManageMessage message = StaffManageMessage.ofSubCmd(7);
            message.setCompanyId(enterpriseId, 0);
            message.setLinkUrl(link);
            message.setQrUrl(fileUrlStr);
            AppLogger.logVerbose("ysz NsStaffInvite onRespond  qrCodeUrl=" + fileUrlStr);
            message.setCompanyName(enterpriseName, 0);
            message.setQrDeadline(qrCodeEndTime);
            m_service.sendPm(message);
        } else {
            // A non-zero result is only logged, and no further fields are read.
            AppLogger.logError("NsStaffInvite(onRespond): result=" + result);
        }
    }
}
