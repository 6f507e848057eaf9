package com.selnotec.main.protocol;

import com.selnotec.main.core.CoService;
import com.selnotec.main.misc.AppLogger;
import com.selnotec.main.net.ReadBuffer;
import com.selnotec.main.net.WriteBuffer;
import com.selnotec.main.processPM.MonitorSwitchPacket;

/**
 * Protocol 1918 sets the account's screenshot notice switch (1 on, 0 off). The reply gives the
 * switch the server keeps, which goes back to the screens as MonitorSwitchPacket sub 0.
 */
public class ScreenShotSwitchProtocol extends BaseProtocol {

    private byte switcher;

    public ScreenShotSwitchProtocol(CoService service) {
        super(1918, service);
    }

    public static void sendSwitch(CoService service, byte switcher) {
        ScreenShotSwitchProtocol protocol = (ScreenShotSwitchProtocol) service.getProtocolHandler().getCCProtocol(1918);
        protocol.switcher = switcher;
        protocol.send();
    }

    @Override
    public boolean onSend(WriteBuffer buffer) {
        buffer.writeByte(switcher);
        return true;
    }

    @Override
    public void onRespond(ReadBuffer buffer) {
        byte result = buffer.readByte();
        byte kept = buffer.readByte();
        AppLogger.logInfo("ScreenShotSwitchProtocol(onRespond): result=" + result + ", switch=" + kept);
        MonitorSwitchPacket packet = MonitorSwitchPacket.create(0);
        packet.setSwitcher(kept);
        m_service.sendPm(packet);
    }
}
