/*
 * Joins a video room under protocol 2169. sendJoin is called by CreateVideoCall after a successful
 * create; it stores the room id and a join type on the registered instance, and onSend writes them
 * as an int and a byte. onRespond ignores the reply while the call manager is in state -1. A zero
 * result records the returned room id, and any other result is forwarded as the code of a voice
 * message with sub-command 30.
 */
package com.selnotec.main.protocol.videocall;

import com.selnotec.main.core.CoService;
import com.selnotec.main.misc.AppLogger;
import com.selnotec.main.net.ReadBuffer;
import com.selnotec.main.net.WriteBuffer;
import com.selnotec.main.processPM.RealTimeVoicePM;
import com.selnotec.main.protocol.BaseProtocol;
import com.selnotec.main.realTimeVoice.RealTimeVoiceMgr;

public class JoinVideoCall extends BaseProtocol {
	private int									roomId;
	private byte								joinType;
	private RealTimeVoiceMgr					voiceChannel	= null;

	public JoinVideoCall(CoService service) {
		super(2169, service);
		voiceChannel = m_service.getRealTimeVoiceMgr();
	}

	public static void sendJoin(int roomId) {
		AppLogger.logInfo("VIDEO_CALL", "NsVideoCallJoin(sendNsVideoCallJoin) : roomId = " + roomId);
		JoinVideoCall lProtocol = (JoinVideoCall) CoService.getInstance().getProtocolHandler()
				.getCCProtocol(2169);
		lProtocol.setRoomId(roomId);
		// Every join sent through sendJoin uses type 3, since no other value is ever set in this
		// class.
		lProtocol.setJoinType((byte) 3);
		lProtocol.send();
	}

	private void setRoomId(int roomId) {
		this.roomId = roomId;
	}

	private void setJoinType(byte joinType) {
		this.joinType = joinType;
	}

	@Override
	public boolean onSend(WriteBuffer aWb) {
		aWb.writeInt(roomId);
		aWb.writeByte(joinType);
		return true;
	}

	@Override
	public void onRespond(ReadBuffer aRb) {
		byte result = aRb.readByte();
		String desc = aRb.readUtf8String();
		int roomId = aRb.readInt();
		AppLogger.logInfo("VIDEO_CALL", "NsVideoCallJoin(onRespond) : result = " + result + " desc = " + desc + " roomId = " + roomId);

		if (voiceChannel.getState() == -1) {
			AppLogger.logInfo("alex_dev", "NsVideoCallJoin:onRespond:70:");
			return;
		}
		if (result == 0) {
			voiceChannel.setRoomId(roomId);
		} else {
			RealTimeVoicePM pm = RealTimeVoicePM.forSubCmd(30);
			pm.setCode(result);
			m_service.sendPm(pm);
		}
	}
}
