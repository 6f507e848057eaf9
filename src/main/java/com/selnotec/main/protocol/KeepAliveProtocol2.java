/*
 * Sends a keep-alive request with no body through the shared instance registered under 1035, and
 * accepts replies without reading them.
 */
package com.selnotec.main.protocol;

import com.selnotec.main.core.CoService;
import com.selnotec.main.net.ReadBuffer;
import com.selnotec.main.net.WriteBuffer;

/**
 * 0x040b，心跳协议
 */

public class KeepAliveProtocol2 extends BaseProtocol {

	public static void sendKeepAlive(CoService service) {
		KeepAliveProtocol2 protocol2 = (KeepAliveProtocol2) service.getProtocolHandler().getCCProtocol(1035);
		protocol2.send();
	}

	public KeepAliveProtocol2(CoService service) {
		super(1035, service);
	}

	@Override
	public void onRespond(ReadBuffer buffer) {

	}

	@Override
	public boolean onSend(WriteBuffer buf) {
		return true;
	}

}
