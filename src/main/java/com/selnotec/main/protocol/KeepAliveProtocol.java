/*
 * Sends protocol 2182 with an empty body as a keep-alive. sendKeepAlive gets the shared handler
 * from the CoService singleton, and nothing here handles a reply.
 */
package com.selnotec.main.protocol;

import com.selnotec.main.core.CoService;
import com.selnotec.main.net.WriteBuffer;

public class KeepAliveProtocol extends BaseProtocol {

    public KeepAliveProtocol(CoService service) {
        super(2182,service);
    }

    public static void sendKeepAlive(){
        KeepAliveProtocol protocol = (KeepAliveProtocol) CoService.getInstance().getProtocolHandler().getCCProtocol(2182);
        protocol.send();
    }

    @Override
    public boolean onSend(WriteBuffer wb) {
        return true;
    }
}
