package com.selnotec.main.protocol;

import com.selnotec.main.core.CoService;
import com.selnotec.main.net.NodeServerClient;
import com.selnotec.main.net.ReadBuffer;
import com.selnotec.main.net.WriteBuffer;

/**
 * Protocol 0x772: removes one device from the account's login devices (account and security).
 * Request: utf8 device id. Reply: u8 result (0 removed), utf8 device id; the settings background
 * drops a removed device from its cache and tells the screens (message 8, sub-command 23).
 */
public class DeleteLoginDeviceProtocol extends BaseProtocol {

    private String deviceId = "";

    public DeleteLoginDeviceProtocol(CoService service) {
        super(0x772, service);
    }

    public static void deleteDevice(NodeServerClient connector, String deviceId) {
        DeleteLoginDeviceProtocol p = (DeleteLoginDeviceProtocol) connector.getProtocolHandler().getCCProtocol(0x772);
        p.deviceId = deviceId == null ? "" : deviceId;
        p.send();
    }

    @Override
    protected boolean onSend(WriteBuffer wb) {
        wb.writeUtf8String(deviceId);
        return true;
    }

    @Override
    public void onRespond(ReadBuffer rb) {
        boolean removed = rb.readByte() == 0;
        String removedId = rb.readUtf8String();
        m_service.getObjectManager().getCoGroupMemberBG().sendCacheFlag(removedId, removed);
    }
}
