/*
 * Handles the server time reply (command 0x405). The seconds value read from the reply goes to
 * TimeUtil.setElapsedSeconds, then an activity process message goes out and the formatted time is
 * logged. onSend writes no body.
 */
package com.selnotec.main.protocol;

import com.selnotec.main.core.CoService;
import com.selnotec.main.misc.AppLogger;
import com.selnotec.main.misc.TimeUtil;
import com.selnotec.main.net.ReadBuffer;
import com.selnotec.main.net.WriteBuffer;
import com.selnotec.main.processPM.ActivityProcessMessage;

/**
 * 服务器时间获取
 */
public class ServerTimeProtocol extends BaseProtocol {
	public ServerTimeProtocol(CoService service) {
		super(0x405, service);

	}

	@Override
	public void onRespond(ReadBuffer buffer) {
		int serverTime = buffer.readInt();
		applyServerTime(m_service, serverTime);
	}

	private static void applyServerTime(CoService service, int serverTime) {
		TimeUtil.setElapsedSeconds(serverTime);
		ActivityProcessMessage.send(service);
		AppLogger.logDebug("NsGetServerTime, update server time:" + TimeUtil.formatSeconds(serverTime, "yyyy-MM-dd HH:mm:ss"));
	}

	@Override
	public boolean onSend(WriteBuffer buffer) {
		return true;
	}
}
