/*
 * A protocol registered under 0x581 whose send writes no body and whose response handler reads
 * nothing and does nothing.
 */
package com.selnotec.main.protocol;

import com.selnotec.main.core.CoService;
import com.selnotec.main.net.ReadBuffer;
import com.selnotec.main.net.WriteBuffer;

public class NullReplyProtocol extends BaseProtocol {

	public NullReplyProtocol(CoService svc) {
		super(0x581, svc);
	}

	@Override
	public boolean onSend(WriteBuffer b) {
		return true;
	}

	@Override
	public void onRespond(ReadBuffer b) {

	}

}
