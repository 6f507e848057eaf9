/*
 * Sends an empty query (command 0x907) and forwards the reply's result and level bytes, unchanged,
 * in a ResultLevelPM with sub-command 0.
 */
package com.selnotec.main.protocol;

import com.selnotec.main.core.CoService;
import com.selnotec.main.net.ReadBuffer;
import com.selnotec.main.net.WriteBuffer;
import com.selnotec.main.processPM.ResultLevelPM;

/**
 * 0x907 2311 消息状态查询
 */
public class StatusQueryProtocol extends BaseProtocol {

	public StatusQueryProtocol(CoService service) {
		super(0x907, service);
	}

	public static void sendRequest(CoService service) {
		StatusQueryProtocol protocol = (StatusQueryProtocol)service.getProtocolHandler().getCCProtocol(0x907);
		protocol.send();
	}

	@Override
	public void onRespond(ReadBuffer buffer) {
		byte result = buffer.readByte();
		byte level = buffer.readByte();
		// No status check is made, so any result value, failing or not, reaches the receivers.
		ResultLevelPM processMessage = ResultLevelPM.forSubCmd(0);
		processMessage.setResult(result);
		processMessage.setLevel(level);
		m_service.sendPm(processMessage);
	}

	@Override
	protected boolean onSend(WriteBuffer buffer) {
		return true;
	}
}
