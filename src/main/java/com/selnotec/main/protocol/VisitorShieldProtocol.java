package com.selnotec.main.protocol;

import com.selnotec.main.core.CoService;
import com.selnotec.main.misc.AppLogger;
import com.selnotec.main.net.ReadBuffer;
import com.selnotec.main.net.WriteBuffer;

/**
 * Shields (or unshields) one web visitor (FriendListBackground, channel 26 sub-command 1, one
 * request per visitor uid with its shield type). Request: i32 uid, i32 shield type; the reply is
 * only logged.
 * The first commit names no command id for it: 0x73E, beside WebVisitorProtocol (0x73F), which
 * lists the visitors.
 */
public class VisitorShieldProtocol extends BaseProtocol {

    private int uid;
    private int shieldType;

    public VisitorShieldProtocol(CoService service) {
        super(0x73E, service);
    }

    public static void sendVisitorShield(CoService service, int uid, int opt) {
        VisitorShieldProtocol protocol = (VisitorShieldProtocol) service.getProtocolHandler().getCCProtocol(0x73E);
        protocol.uid = uid;
        protocol.shieldType = opt;
        protocol.send();
    }

    @Override
    public boolean onSend(WriteBuffer buffer) {
        buffer.writeInt(uid);
        buffer.writeInt(shieldType);
        return true;
    }

    @Override
    public void onRespond(ReadBuffer buffer) {
        AppLogger.logInfo("webVisitor", "0x73e, onRespond, uid=" + uid + ", shieldType=" + shieldType);
    }
}
