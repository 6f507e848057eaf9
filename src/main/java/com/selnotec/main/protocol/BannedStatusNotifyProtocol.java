/*
 * Handles a server push under command 2369 that reports a user's ban status. Nothing is ever sent,
 * and only a status for the current session's own ID is passed on, as login process message 44.
 */
package com.selnotec.main.protocol;

import com.selnotec.main.core.CoService;
import com.selnotec.main.misc.AppLogger;
import com.selnotec.main.net.ReadBuffer;
import com.selnotec.main.net.WriteBuffer;
import com.selnotec.main.processPM.LoginRequest;

public class BannedStatusNotifyProtocol extends BaseProtocol {

    public BannedStatusNotifyProtocol(CoService coService) {
        super(2369, coService);
    }

    @Override
    protected boolean onSend(WriteBuffer writeBuffer) {
        return false;
    }

    @Override
    public void onRespond(ReadBuffer readBuffer) {
        int uid = readBuffer.readInt();
        byte pust = readBuffer.readByte();
        AppLogger.logTrace("debugTest", "NsBannedStatusNotify onRespond : uid=" + uid + ",punishStatus=" + pust);
        // Pushes for any other user ID are logged and then dropped.
        if ( uid == m_service.getSessionState().msgKey ) {
            LoginRequest process = LoginRequest.create(44);
            process.setProhibitUse(pust);
            m_service.sendPm(process);
        }
    }
}
