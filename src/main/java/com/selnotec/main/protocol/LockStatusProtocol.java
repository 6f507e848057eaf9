/*
 * Reads a server-pushed lock state into the session state; onSend returns false, so nothing is
 * sent.
 */
package com.selnotec.main.protocol;

import com.selnotec.main.core.CoService;
import com.selnotec.main.misc.AppLogger;
import com.selnotec.main.net.ReadBuffer;
import com.selnotec.main.net.WriteBuffer;

public class LockStatusProtocol extends BaseProtocol {
    public LockStatusProtocol(CoService coService) {
        super(1942, coService);
    }

    @Override
    public void onRespond(ReadBuffer readBuffer) {
        boolean z = false;
        // Only a first byte of 1 is handled; otherwise accountLocked keeps its previous value.
        if (readBuffer.readByte() == 1) {
            byte readByte = readBuffer.readByte();
            // A state of 0 means locked and any other value unlocked, e.g. state 2 gives
            // accountLocked=false.
            if (readByte == 0) {
                z = true;
            }
            AppLogger.logInfo("protocol_info", "0x796, respond, state=" + ((int) readByte) + ", isLock=" + z);
            this.m_service.getSessionState().accountLocked = z;
        }
    }

    @Override
    public boolean onSend(WriteBuffer writeBuffer) {
        return false;
    }
}
