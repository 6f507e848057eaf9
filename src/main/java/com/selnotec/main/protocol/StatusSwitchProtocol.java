/*
 * Sends a single-byte state value over command 1155 and posts the reply's state and type bytes as
 * a GroupInviteMessage with sub-command 2. requestState stores the value in the field before send,
 * so onSend can write it.
 */
package com.selnotec.main.protocol;

import com.selnotec.main.core.CoService;
import com.selnotec.main.net.ReadBuffer;
import com.selnotec.main.net.WriteBuffer;
import com.selnotec.main.processPM.GroupInviteMessage;

public class StatusSwitchProtocol extends BaseProtocol {
    private int state;

    public StatusSwitchProtocol(CoService instance) {
        super(1155, instance);
    }

    public static void requestState(CoService CoService, int state) {
        StatusSwitchProtocol proto = (StatusSwitchProtocol)CoService.getProtocolHandler().getCCProtocol(1155);
        proto.setState(state);
        proto.send();
    }
    private void setState(int state) {
        this.state = state;
    }

    @Override
    protected boolean onSend(WriteBuffer buffer) {
        // Only the low 8 bits reach the server; for example, 256 is sent as 0.
        buffer.writeByte((byte)state);
        return true;
    }

    @Override
    public void onRespond(ReadBuffer buffer) {
        byte state = buffer.readByte();
        byte type = buffer.readByte();
        GroupInviteMessage message = GroupInviteMessage.createWithSubCmd(2);
        message.setState(state);
        message.setType(type);
        m_service.sendPm(message);
    }
}
