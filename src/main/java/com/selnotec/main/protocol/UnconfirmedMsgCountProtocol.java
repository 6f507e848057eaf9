package com.selnotec.main.protocol;

import com.selnotec.main.core.CoService;
import com.selnotec.main.net.ReadBuffer;
import com.selnotec.main.net.WriteBuffer;

/**
 * Asks the server to recount the unconfirmed messages of one kind (LeaveEnterpriseProtocol asks
 * for kind 5 after an enterprise is left). Request: i8 kind, i32 sub kind; the reply carries no
 * body. The first commit names no command id for it: 0x847, beside GetNotifyCountProtocol.
 */
public class UnconfirmedMsgCountProtocol extends BaseProtocol {

    private byte kind;
    private int subKind;

    public UnconfirmedMsgCountProtocol(CoService coService) {
        super(0x847, coService);
    }

    @Override
    public boolean onSend(WriteBuffer writeBuffer) {
        writeBuffer.writeByte(kind);
        writeBuffer.writeInt(subKind);
        return true;
    }

    @Override
    public void onRespond(ReadBuffer readBuffer) {
    }

    public static void sendUnconfirmedCount(CoService coService, byte kind, int subKind) {
        UnconfirmedMsgCountProtocol protocol =
                (UnconfirmedMsgCountProtocol) coService.getProtocolHandler().getCCProtocol(0x847);
        protocol.kind = kind;
        protocol.subKind = subKind;
        protocol.send();
    }
}
