/*
 * Sends the heartbeat of protocol 1037 (0x40d) through the registered instance; onSend adds no
 * body and replies are ignored.
 */
package com.selnotec.main.protocol;

import com.selnotec.main.core.CoService;
import com.selnotec.main.net.ReadBuffer;
import com.selnotec.main.net.WriteBuffer;

public class PingProtocol extends BaseProtocol {

	public PingProtocol(CoService service) {
		super(1037, service);
	}
	
	// 0x40d
	public static void sendHeartbeat(CoService service) {
		((PingProtocol) service.getProtocolHandler().getCCProtocol(1037)).send();
	}
	
	@Override
	public void onRespond(final ReadBuffer buffer) {	
		
	}

	@Override
	public boolean onSend(final WriteBuffer buffer) {
		return true;
	}
}
