/*
 * Handles the message under protocol 2172 that names an operator and a room. Whatever those values
 * are, it ends the current call and sends a voice message with sub-command 5.
 */
package com.selnotec.main.protocol.videocall;

import com.selnotec.main.core.CoService;
import com.selnotec.main.misc.AppLogger;
import com.selnotec.main.net.ReadBuffer;
import com.selnotec.main.net.WriteBuffer;
import com.selnotec.main.processPM.RealTimeVoicePM;
import com.selnotec.main.protocol.BaseProtocol;

public class VideoCallOperator extends BaseProtocol {
	public VideoCallOperator(CoService service) {
		super(2172, service);
	}

	@Override
	public boolean onSend(WriteBuffer aWb) {
		return false;
	}

	@Override
	public void onRespond(ReadBuffer aRb) {
		// Here the operator id is a single byte widened to int, while VideoCallDeleteNotify reads
		// its operator id as a four-byte int.
		int operatorId = aRb.readByte();
		int roomId = aRb.readInt();
		AppLogger.logInfo("VIDEO_CALL", "ABC NsVideoCallOperator(onRespond) : operatorId = " + operatorId + " roomId = " + roomId);
		m_service.getRealTimeVoiceMgr().endCall();
		m_service.sendPm(RealTimeVoicePM.forSubCmd((byte) 5));
	}
}
