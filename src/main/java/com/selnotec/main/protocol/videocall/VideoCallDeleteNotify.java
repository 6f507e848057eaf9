/*
 * Handles the notice under protocol 2168 that a video room was deleted. It reads the room,
 * operator and reason. For reasons 1 to 4 it ends the call and sends a voice message whose
 * sub-command is the reason byte itself.
 */
package com.selnotec.main.protocol.videocall;

import com.selnotec.main.core.CoService;
import com.selnotec.main.misc.AppLogger;
import com.selnotec.main.net.ReadBuffer;
import com.selnotec.main.net.WriteBuffer;
import com.selnotec.main.processPM.RealTimeVoicePM;
import com.selnotec.main.protocol.BaseProtocol;

public class VideoCallDeleteNotify extends BaseProtocol {
	public VideoCallDeleteNotify(CoService service) {
		super(2168, service);
	}

	@Override
	public boolean onSend(WriteBuffer aWb) {
		return false;
	}

	@Override
	public void onRespond(ReadBuffer aRb) {
		int roomid = aRb.readInt();
		int operatorId = aRb.readInt();
		byte reason = aRb.readByte();
		AppLogger.logInfo("VIDEO_CALL", "NsVideoCallDeleteNotify(onRespond) : roomId = " + roomid + " operatorId = " + operatorId
				+ " type = " + reason);

		switch (reason) {
		case 1:
		case 2:
		case 3:
			// ignored when the operator is the current user
			if (operatorId == m_service.getSessionState().msgKey) {
				return;
			}
		case 4:
			endCall(reason);
			break;
		default:
			break;
		}
	}

	private void endCall(byte reason) {
		m_service.getRealTimeVoiceMgr().endCall();
		m_service.sendPm(RealTimeVoicePM.forSubCmd(reason));
	}
}
