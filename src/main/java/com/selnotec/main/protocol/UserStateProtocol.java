/*
 * Handles the server's user-state push on protocol 1028: it reads a user id and a state byte,
 * checks whether the id is a known account and only logs the three values. onSend writes nothing
 * and returns false.
 */
package com.selnotec.main.protocol;

import com.selnotec.main.core.CoService;
import com.selnotec.main.misc.AppLogger;
import com.selnotec.main.net.ReadBuffer;
import com.selnotec.main.net.WriteBuffer;

public class UserStateProtocol extends BaseProtocol {

    public UserStateProtocol(CoService _svc) {
        super(1028, _svc);
    }

    @Override
    public void onRespond(ReadBuffer receivePacket) {
        int uid = receivePacket.readInt();
        byte state = receivePacket.readByte();
        boolean containFriend = m_service.getObjectManager().containsAccount(uid);
        AppLogger.logInfo("protocol_info", "0x404, onRespond, uid= " + uid + ", state= " + state + ", isContainFriend= "
                + containFriend);
    }

    @Override
    public boolean onSend(WriteBuffer sendPacket) {
        //do nothing
        return false;
    }
}
