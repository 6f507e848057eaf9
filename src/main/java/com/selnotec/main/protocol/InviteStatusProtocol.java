/*
 * Sends an invite status change under command 2056 and turns the reply into a staff management
 * message with sub command 9. sendInviteStatus first fills the mode, type and state fields on the
 * registered protocol instance and then calls send(). onSend writes them in a fixed order.
 */
package com.selnotec.main.protocol;

import com.selnotec.main.core.CoService;
import com.selnotec.main.misc.AppLogger;
import com.selnotec.main.net.ReadBuffer;
import com.selnotec.main.net.WriteBuffer;
import com.selnotec.main.processPM.StaffManageMessage;

public class InviteStatusProtocol extends BaseProtocol {

    public InviteStatusProtocol(CoService svr) {
        super(2056, svr);
    }

    private int mode = -1;
    private int type = 0;
    private int state = -1;

    private void setParams(int t, int s) {
        type = t;
        state = s;
    }

    public static void sendInviteStatus(CoService svr, int mode, int type, int state) {
        InviteStatusProtocol s = (InviteStatusProtocol) svr
                .getProtocolHandler().getCCProtocol(
                        2056);
        // The fields live on the shared instance, so they must be set before send() serialises
        // them.
        s.mode = mode;
        s.setParams(type, state);
        s.send();
    }

    @Override
    public boolean onSend(WriteBuffer wb) {
        // The wire order is type, state, mode; the receiving side expects exactly this sequence.
        wb.writeInt(type);
        // Only the low byte of state is sent, so 300 would go out as 44.
        wb.writeByte((byte) state);
        wb.writeInt(mode);

        return true;
    }


    @Override
    public boolean onRespond(int cmd, ReadBuffer rb) {
        // The reply fields are read in a fixed order: result byte, int, status byte, int.
        byte result = rb.readByte();
        int companyId = rb.readInt();
        byte userStatus = rb.readByte();
        int inviteId = rb.readInt();

        StaffManageMessage staffManage = StaffManageMessage.ofSubCmd(9);

        staffManage.setApplyId(companyId,0);
        staffManage.setCompanyId(inviteId,0);
        // Any non-zero result byte counts as failure.
        staffManage.setStatusResult(result == 0);
        staffManage.setStaffStatus(userStatus,0);

        AppLogger.logError("NsSetInviteStatus(onRespond): result=" + userStatus);

        m_service.sendPm(staffManage);
        return true;
    }
}
