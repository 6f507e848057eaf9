/*
 * Handles the server's first-login notification on protocol 1875: it marks the session as a first
 * login, force-sends an empty type-19 process packet and then sends the current group info. onSend
 * writes nothing and returns false.
 */
package com.selnotec.main.protocol;

import com.selnotec.main.core.CoService;
import com.selnotec.main.misc.AppLogger;
import com.selnotec.main.net.ReadBuffer;
import com.selnotec.main.net.WriteBuffer;
import com.selnotec.main.processPM.ProcessPacket;
import com.selnotec.main.processPM.GroupInfoPacket;

public class FirstLoginNotifyProtocol extends BaseProtocol {

    public FirstLoginNotifyProtocol(CoService _svc) {
        super(1875, _svc);
    }

    @Override
    public void onRespond(ReadBuffer receivePacket) {
        {
            AppLogger.logInfo("protocol_info", "0x753, onRespond. first-login notify.");
            m_service.getSessionState().firstLogin = true;
        }

        {
            ProcessPacket packet = ProcessPacket.createRequestTypeOne(19);
            m_service.sendPmForced(packet);
        }
        {
            GroupInfoPacket.sendCurrent(m_service);
        }
    }

    @Override
    public boolean onSend(WriteBuffer sendPacket) {
        return false;
    }
}
